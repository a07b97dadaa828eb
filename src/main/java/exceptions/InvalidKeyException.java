/*
 * Message-only CryptoException subtype, unrelated to java.security.InvalidKeyException despite the
 * shared simple name.
 */
package exceptions;

public class InvalidKeyException extends CryptoException {

    public InvalidKeyException(String message) {
        super(message);
    }
}
