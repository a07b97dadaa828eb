/*
 * Message-only unchecked CryptoException subtype; getMessage returns exactly the constructor text.
 */
package exceptions;

public class SecureMessagingException extends CryptoException {

    public SecureMessagingException(String message) {
        super(message);
    }
}
