package exceptions;

/** The library's unchecked error: transport failures, disabled features and rejected card answers. */
public class CryptoException extends RuntimeException {

    public CryptoException(String message) {
        super(message);
    }

    /**
     * The only constructor that keeps a cause. The IsoDep and NfcA readers use it.
     */
    public CryptoException(Throwable cause, String message) {
        super(message, cause);
    }
}
