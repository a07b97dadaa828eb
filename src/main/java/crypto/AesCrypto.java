package crypto;

/** The AES provider (implemented by crypto.cmac.AesCryptoImpl). */
public interface AesCrypto {

    /**
     * Picks the mode for AesCryptoImpl.getBlockMode.
     */
    enum CipherMode {
        ECB, CBC
    }
}
