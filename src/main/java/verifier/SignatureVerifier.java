package verifier;

/** Checks a card's originality signature over its data with a public key. */
public interface SignatureVerifier {

    /**
     * The key comes as hex text; the signature and the signed data come as raw bytes.
     */
    boolean verify(String publicKeyHex, byte[] signature, byte[] data);
}
