/*
 * Message-only CryptoException subtype, unchecked because CryptoException extends
 * RuntimeException.
 */
package exceptions;

public class InvalidInputException extends CryptoException {

    public InvalidInputException(String message) {
        super(message);
    }
}
