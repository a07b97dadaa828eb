/*
 * Message-only CryptoException subtype that adds no length field, only descriptive text.
 */
package exceptions;

public class SignatureLengthException extends CryptoException {

    public SignatureLengthException(String message) {
        super(message);
    }
}
