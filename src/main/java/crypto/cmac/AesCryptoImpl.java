package crypto.cmac;

import crypto.AesCrypto;
import crypto.BlockMode;

import java.security.SecureRandom;

import nfc.card.ServiceLocator;

/** The AES provider: hands out AES-CMAC capable ciphers, built only when asked for. */
public class AesCryptoImpl implements AesCrypto {

    /**
     * One generator shared by every randomBytes call.
     */
    public final SecureRandom random = new SecureRandom();

    public BlockMode getBlockMode(CipherMode mode) {
        // A new cipher on every call; none is cached.
        return new CmacCipher(mode, ServiceLocator.getProvider());
    }

    public byte[] randomBytes(int length) {
        // Length 0 gives an empty array; a negative length throws NegativeArraySizeException.
        byte[] result = new byte[length];
        random.nextBytes(result);
        return result;
    }
}
