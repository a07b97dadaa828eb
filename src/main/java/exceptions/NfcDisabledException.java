/*
 * Unchecked and message-less; it extends RuntimeException directly, so CryptoException handlers do
 * not catch it.
 */
package exceptions;

public class NfcDisabledException extends RuntimeException {

    public NfcDisabledException() {
        super();
    }
}
