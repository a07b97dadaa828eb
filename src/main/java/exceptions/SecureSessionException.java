/*
 * Message-only CryptoException subtype; it is built from a message alone, with no wrapped cause.
 */
package exceptions;

public class SecureSessionException extends CryptoException {

    public SecureSessionException(String message) {
        super(message);
    }
}
