/*
 * Unchecked CryptoException subtype carrying only a message; it adds no state.
 */
package exceptions;

public class ApduException extends CryptoException {

    public ApduException(String message) {
        super(message);
    }
}
