/*
 * Message-only unchecked subtype of CryptoException, with no extra fields or behaviour.
 */
package exceptions;

public class CardException extends CryptoException {

    public CardException(String message) {
        super(message);
    }
}
