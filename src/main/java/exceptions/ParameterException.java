/*
 * Message-only CryptoException subtype with no constructor taking a cause, unlike CryptoException
 * itself.
 */
package exceptions;

public class ParameterException extends CryptoException {

    public ParameterException(String message) {
        super(message);
    }
}
