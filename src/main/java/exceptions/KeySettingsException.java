/*
 * Message-only CryptoException subtype that carries no cause, only the given text.
 */
package exceptions;

public class KeySettingsException extends CryptoException {

    public KeySettingsException(String message) {
        super(message);
    }
}
