/*
 * Message-only CryptoException subtype; a catch of CryptoException handles it too.
 */
package exceptions;

public class UsageException extends CryptoException {

    public UsageException(String message) {
        super(message);
    }
}
