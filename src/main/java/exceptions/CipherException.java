package exceptions;

/** A failure of the Java cryptography provider (algorithm, padding, key or block), rethrown unchecked. */
public class CipherException extends CryptoException {

    /**
     * Message only: the provider's original exception is not kept as a cause.
     */
    public CipherException(String message) {
        super(message);
    }
}
