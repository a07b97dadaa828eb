/*
 * Message-only CryptoException subtype, unrelated to java.net.ProtocolException of the same simple
 * name.
 */
package exceptions;

public class ProtocolException extends CryptoException {

    public ProtocolException(String message) {
        super(message);
    }
}
