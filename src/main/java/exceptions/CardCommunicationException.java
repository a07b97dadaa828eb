/*
 * Message-only CryptoException subtype, so callers that catch CryptoException also catch this.
 */
package exceptions;

public class CardCommunicationException extends CryptoException {

    public CardCommunicationException(String message) {
        super(message);
    }
}
