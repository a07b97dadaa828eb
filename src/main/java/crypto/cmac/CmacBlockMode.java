/*
 * Implements block-cipher operations and message authentication codes on top of a JCE Cipher
 * chosen by the constructor's mode. encrypt and decrypt wrap single Cipher calls, macDefault
 * computes a zero-padded CBC-MAC, and computeMac computes a CMAC with subkeys derived from
 * encrypting a zero block. Keys must come from createKey, because every keyed method casts the
 * AuthKey back to KeyHandle. Each keyed method re-inits the shared cipher before using it, and
 * byte XORs and shifts go through the BlockHelper, which must be a ByteUtils.
 */
package crypto.cmac;

import crypto.AesCrypto;
import crypto.AuthKey;
import crypto.BlockHelper;
import crypto.BlockMode;

import exceptions.CryptoException;
import exceptions.UnsupportedCipherException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CmacBlockMode implements BlockMode {

    /**
     * Masked character table read by decodeString; algorithm names and messages here are slices of
     * it, chosen by offset and length.
     */
    public static char[] encodedChars = {};

    /**
     * Set only by the constructor for ECB or CBC; the default case leaves it null, and every
     * method here reads it.
     */
    public Cipher cipher = null;
    public AesCrypto.CipherMode mode;
    public BlockHelper blockHelper = null;

    /**
     * Lookup failures are rethrown as unchecked CryptoException carrying only the message.
     */
    public CmacBlockMode(AesCrypto.CipherMode mode, BlockHelper blockHelper) {
        this.blockHelper = blockHelper;

        this.mode = mode;
        switch (mode){
            case ECB:
                try {
                    cipher = Cipher.getInstance(decodeString(20, 20, '\0').intern());
                } catch (NoSuchAlgorithmException e) {
                    throw new CryptoException(e.getMessage());
                } catch (NoSuchPaddingException e) {
                    throw new CryptoException(e.getMessage());
                }
                break;
            case CBC:
                try {
                    cipher = Cipher.getInstance(decodeString(0, 20, '\0').intern());
                } catch (NoSuchAlgorithmException e) {
                    throw new CryptoException(e.getMessage());
                } catch (NoSuchPaddingException e) {
                    throw new CryptoException(e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    // Decodes a string stored in encodedChars, XOR-masked per character index.
    public static String decodeString(int offset, int length, char key) {
        char[] out = new char[length];
        for (int index = 0; index < length; index++) {
            // Each stored char is XORed with index times a fixed 64-bit constant and with key; the
            // casts keep only the low 16 bits of that long. offset + length must not exceed
            // encodedChars.length.
            out[index] = (char) (int) (encodedChars[offset + index] ^ index * -7569533695695377442L ^ key);
        }
        return new String(out);
    }

    @Override
    public byte[] verifyMac(AuthKey authKey, byte[] iv, byte[] data) {
        // Verification is not supported by this mode; every call throws.
        throw new UnsupportedCipherException(decodeString(40, 63, '\0').intern());
    }

    @Override
    public byte[] decrypt(AuthKey authKey, byte[] iv, byte[] data) {
        Key key = ((KeyHandle)authKey).key;
        byte[] ivBytes = null;
        // A null IV becomes a zero block of the cipher's block size, e.g. 16 zero bytes for a
        // 16-byte block.
        if (iv == null){
            ivBytes = new byte[cipher.getBlockSize()];
        } else {
            ivBytes = iv;
        }
        AlgorithmParameterSpec derivedParams = new IvParameterSpec(ivBytes);
        try {
            // Only CBC takes the IV; ECB is initialised without parameters, so any IV is ignored
            // there.
            if (this.mode == AesCrypto.CipherMode.CBC){
                cipher.init(Cipher.DECRYPT_MODE, key, derivedParams);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key);
            }
        } catch (InvalidKeyException e) {
            throw new CryptoException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException(e.getMessage());
        }
        try {
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    @Override
    public byte[] encrypt(AuthKey authKey, byte[] iv, byte[] data) {
        Key key = ((KeyHandle)authKey).key;
        // Same IV rule as decrypt: null means an all-zero block, and only CBC uses it.
        byte[] ivBytes = (iv == null ? new byte[cipher.getBlockSize()] : iv);
        AlgorithmParameterSpec derivedParams = new IvParameterSpec(ivBytes);
        try {
            if (mode == AesCrypto.CipherMode.CBC){
                cipher.init(Cipher.ENCRYPT_MODE, key, derivedParams);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
        } catch (InvalidKeyException e) {
            throw new CryptoException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException(e.getMessage());
        }
        try {
            return cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    @Override
    public AuthKey createKey(byte[] raw) {
        // Wraps the raw bytes in a KeyHandle, the only AuthKey type the other methods accept.
        Key key = new SecretKeySpec(raw, decodeString(103, 6, '\0').intern());
        KeyHandle keyHandle = new KeyHandle();
        keyHandle.key = key;
        return keyHandle;
    }

    @Override
    public byte[] pad(byte[] data, PaddingMethod method, int offset) {
        if (data == null) return data;
        if (data.length == 0) return data;
        byte[] out = data;
        int actualBlockSize = cipher.getBlockSize();
        // Counts the bytes up to the next block boundary, including offset; the outer modulo turns
        // a full block into zero. For block 16, length 20, offset 0: (16 - 4) % 16 = 12; for
        // length 32: (16 - 0) % 16 = 0.
        int paddingSize = (actualBlockSize - (data.length + offset) % actualBlockSize) % actualBlockSize;
        switch (method){
            case METHOD1:
                // METHOD1 always allocates a new zero-filled array, even when paddingSize is 0, so
                // callers can change the result without touching data.
                out = new byte[data.length + offset + paddingSize];
                System.arraycopy(data, 0, out, 0, data.length);
                break;
            case METHOD2:
                // An already aligned input is returned as the same array, with no 0x80 marker.
                if (paddingSize > 0){
                    out = new byte[data.length + offset + paddingSize];
                    System.arraycopy(data, 0, out, 0, data.length);
                    out[data.length] = (byte)0x80;
                }
                break;
            default:
                break;
        }
        return out;
    }

    @Override
    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    @Override
    public byte[] macDefault(AuthKey authKey, byte[] data) {
        Key key = ((KeyHandle)authKey).key;
        byte[] ivBytes = new byte[cipher.getBlockSize()];
        AlgorithmParameterSpec derivedParams = new IvParameterSpec(ivBytes);
        try {
            if (mode == AesCrypto.CipherMode.CBC){
                cipher.init(Cipher.ENCRYPT_MODE, key, derivedParams);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
        } catch (InvalidKeyException e) {
            throw new CryptoException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException(e.getMessage());
        }
        int blockLength = cipher.getBlockSize();
        byte[] mac = new byte[blockLength];
        // Zero padding with no marker or subkeys; an empty input stays empty, the loop never runs
        // and the result is the zero block.
        byte[] pdvData = pad(data, PaddingMethod.METHOD1, 0);
        int msgIndex = 0;
        byte[] block;
        while(msgIndex < pdvData.length){
            try {
                // In CBC mode doFinal resets the cipher to its zero IV after each call, so each
                // block is encrypted alone and chaining comes from XORing in the previous result
                // here.
                block = cipher.doFinal(((ByteUtils) blockHelper).xor(mac, Arrays.copyOfRange(pdvData, msgIndex, msgIndex+blockLength)));
                mac = block;
            } catch (IllegalBlockSizeException e) {
                throw new CryptoException(e.getMessage());
            } catch (BadPaddingException e) {
                throw new CryptoException(e.getMessage());
            }
            msgIndex+=blockLength;
        }
        return mac;
    }

    @Override
    public byte[] computeMac(AuthKey authKey, byte[] data, byte[] mac) {
        Key key = ((KeyHandle)authKey).key;
        int blockSize = cipher.getBlockSize();
        // mac is the starting chaining value; null means a zero block.
        if (mac == null){
            mac = new byte[cipher.getBlockSize()];
            Arrays.fill(mac, (byte)0);
        }

        // METHOD1 returns a fresh array, so the XORs and the 0x80 marker below write into a copy,
        // not the caller's data.
        byte[] pdvData = pad(data, PaddingMethod.METHOD1, 0);
        // An empty message is one incomplete block: 80 00 .. 00 with K2
        if (pdvData.length == 0) pdvData = new byte[blockSize];
        byte[] k1 = new byte[blockSize];
        byte[] k2 = new byte[blockSize];

        byte[] ek0 = null;
        try{
            if (this.mode == AesCrypto.CipherMode.CBC){
                // A zero IV plus the reset after each doFinal makes CBC act as single-block
                // encryption, the same as ECB for every call here.
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[blockSize]));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            // L = E(K, 0^n), from which both subkeys are derived.
            ek0 = cipher.doFinal(new byte[blockSize]);

            // Subkeys: shift left by one bit, then XOR the reduction constant if the top bit was set
            System.arraycopy(((ByteUtils) blockHelper).shiftLeftBits(ek0), 0, k1, 0, blockSize);
            if ((ek0[0] & 0x80) != 0)
                k1[blockSize - 1] ^= (blockSize == 16) ? (byte) 0x87 : (byte) 0x1b;
            byte[] block = null;
            // Only a non-empty message whose length is a multiple of the block size uses K1: 32
            // bytes with block 16 keeps pdvData at 32 and XORs K1 into bytes 16..31.
            if (data.length != 0 && (data.length % blockSize) == 0){
                byte[] lastBlock = Arrays.copyOfRange(pdvData, pdvData.length - blockSize, pdvData.length);
                System.arraycopy(((ByteUtils) blockHelper).xor(lastBlock, k1), 0, pdvData, pdvData.length - blockSize, blockSize);
            } else {
                // In this branch data ends before pdvData does, so index data.length always lies
                // inside it. For 20 bytes and block 16, pdvData is 32, byte 20 becomes 0x80 and
                // bytes 16..31 are XORed with K2.
                pdvData[data.length] = (byte)0x80;
                System.arraycopy(((ByteUtils) blockHelper).shiftLeftBits(k1), 0, k2, 0, blockSize);
                // K2 comes from K1 the same way K1 came from L.
                if ((k1[0] & 0x80) != 0)
                    k2[blockSize - 1] ^= (blockSize == 16) ? (byte) 0x87 : (byte) 0x1b;
                byte[] lastBlock = Arrays.copyOfRange(pdvData, pdvData.length - blockSize, pdvData.length);
                System.arraycopy(((ByteUtils) blockHelper).xor(lastBlock, k2), 0, pdvData, pdvData.length - blockSize, blockSize);
            }
            int msgIndex = 0;
            while(msgIndex < pdvData.length){

                // Each step encrypts the chaining value XOR the next block; after the last block,
                // mac holds the blockSize-byte tag.
                block = cipher.doFinal(((ByteUtils) blockHelper).xor(mac, Arrays.copyOfRange(pdvData, msgIndex, msgIndex+blockSize)));
                mac = block;

                msgIndex += blockSize;
            }
        } catch (InvalidKeyException e) {
            throw new CryptoException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new CryptoException(e.getMessage());
        }
        return mac;
    }
}
