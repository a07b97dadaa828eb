package crypto;

/** A block cipher in one mode, with padding and AES-CMAC. */
public interface BlockMode {

    enum PaddingMethod {
        METHOD1, METHOD2
    }

    /**
     * The caller supplies the IV on every call; keys come from createKey.
     */
    byte[] encrypt(AuthKey key, byte[] iv, byte[] data);

    byte[] decrypt(AuthKey key, byte[] iv, byte[] data);

    int getBlockSize();

    byte[] pad(byte[] data, PaddingMethod padding, int offset);

    AuthKey createKey(byte[] raw);

    /** The 2-argument MAC (AES-CMAC with a zero IV in CmacCipher). */
    byte[] macDefault(AuthKey key, byte[] data);

    /**
     * Unlike macDefault, the IV here is the caller's.
     */
    byte[] computeMac(AuthKey key, byte[] data, byte[] iv);

    /**
     * Returns bytes, not a boolean; the caller must check the result.
     */
    byte[] verifyMac(AuthKey key, byte[] data, byte[] mac);

    /** The name the secure-messaging callers use for the 2-argument MAC. */
    default byte[] encryptBlock(AuthKey key, byte[] data) {
        return macDefault(key, data);
    }
}
