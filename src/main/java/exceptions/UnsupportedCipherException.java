/*
 * Message-only CryptoException subtype, unchecked through CryptoException's RuntimeException
 * parent.
 */
package exceptions;

public class UnsupportedCipherException extends CryptoException {

    public UnsupportedCipherException(String message) {
        super(message);
    }
}
