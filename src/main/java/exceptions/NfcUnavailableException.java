/*
 * No message and not a CryptoException, so it must be caught separately from the library's other
 * errors.
 */
package exceptions;

public class NfcUnavailableException extends RuntimeException {

    public NfcUnavailableException() {
        super();
    }
}
