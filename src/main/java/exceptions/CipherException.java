package exceptions;

public class CryptoException2 extends CryptoException {

    public CryptoException2(String message) {
        super(message);
    }
}
