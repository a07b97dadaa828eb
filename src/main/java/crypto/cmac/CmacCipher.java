/*
 * Wraps one javax.crypto Cipher for a given block mode and computes a CMAC tag over data,
 * alongside plain encrypt, decrypt, key creation and padding. The constructor builds the
 * transformation name from decoded strings around the mode name. encrypt, decrypt and computeMac
 * each re-initialize the one shared cipher, so calls on one instance must not overlap. computeMac
 * encrypts a zero block, shifts it into subkey K1 and derives K2 from K1. It masks the last block
 * with one of them, then chains all blocks through encryption from the given IV. Keys must come
 * from createKey, because every operation casts them back to KeyHandle.
 */
package crypto.cmac;

import app.update.ParcelUtils;
import crypto.AesCrypto.CipherMode;
import crypto.AuthKey;
import crypto.BlockHelper;
import crypto.BlockMode;
import crypto.BlockMode.PaddingMethod;
import exceptions.CipherException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CmacCipher implements BlockMode {

    // shared counters whose parity selects the branch taken in several methods
    public static int tempCounter;
    public static int lastValue = 1;
    /**
     * Created once here and re-initialized by encrypt, decrypt and computeMac, so no cipher state
     * carries over between those calls.
     */
    public Cipher cipher = null;
    /**
     * Must be a ByteUtils at run time, because computeMac casts it for bit shifts and XOR.
     */
    public BlockHelper helper = null;
    public CipherMode mode = null;

    public CmacCipher(CipherMode mode, BlockHelper helper){
        this.helper = helper;
        this.mode = mode;

        try {
            // The transformation is a decoded prefix, then the mode name, then a decoded suffix.
            // Provider failures surface as the unchecked CipherException.
            cipher = Cipher.getInstance(new StringBuilder().append(decodeString("").intern())
                    .append(mode.toString())
                    .append(decodeString("").intern())
                    .toString());
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException(e.getMessage());
        } catch (NoSuchPaddingException e) {
            throw new CipherException(e.getMessage());
        }
    }

    /**
     * Runs each pair of chars through ParcelUtils.decipher with fixed key chars. The input length
     * must be even, since each step reads index+1.
     */
    public static String decodeString(String wrongString) {
        int counter = tempCounter + 41;
        lastValue = counter % 128;
        // With tempCounter at its initial 0, counter is 41, which is odd, so decoding runs.
        if (counter % 2 != 0) {
            char[] charArray = wrongString.toCharArray();
            char[] newArray = new char[charArray.length];
            char[] pair = new char[2];
            int index = 0;
            while (index < charArray.length) {
                pair[0] = charArray[index];
                pair[1] = charArray[index + 1];
                ParcelUtils.decipher(pair, '\ud2ba', '\u9fcb', '\u9df8', '\u8ad6');
                newArray[index] = pair[0];
                newArray[index + 1] = pair[1];
                index += 2;
                int step = tempCounter + 91;
                lastValue = step % 128;
            }
            // the first decoded char holds the length of the result
            return new String(newArray, 1, newArray[0]);
        }
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public byte[] computeMac(AuthKey key, byte[] data, byte[] iv) {
        // Throws ClassCastException for any AuthKey that createKey did not produce.
        Key akey = ((KeyHandle)key).key;

        // A null IV starts chaining from a zero block of the cipher's block size; both branches
        // build the same array.
        if (iv == null) {
            int counter = tempCounter + 115;
            lastValue = counter % 128;
            if (counter % 2 == 0) {
                iv = new byte[cipher.getBlockSize()];
                Arrays.fill(iv, (byte)0);
            }
            else {
                iv = new byte[cipher.getBlockSize()];
                Arrays.fill(iv, (byte)0);
            }
        }
        // Zero-fills data up to a whole number of blocks; data must not be null. pad hands back an
        // empty array unchanged, which the next line replaces.
        byte[] paddingChain = pad(data, PaddingMethod.METHOD1, 0);
        // An empty message is one incomplete block: 80 00 .. 00 with K2
        if (paddingChain.length == 0) paddingChain = new byte[cipher.getBlockSize()];
        // K1 and K2 buffers. The fixed 16-byte copies below require a 16-byte block size.
        byte[] completeBuffer = new byte[16];
        byte[] partialBuffer = new byte[16];

        try {
            if (mode == CipherMode.CBC) {
                // A zero IV makes each later single-block doFinal a raw block encryption, because
                // the cipher resets to this IV after every doFinal. The chaining is therefore done
                // by hand below.
                cipher.init(Cipher.ENCRYPT_MODE, akey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, akey);
            }
            int blockSize = cipher.getBlockSize();

            // L = E(K, zero block) is the base for both subkeys.
            byte[] result = cipher.doFinal(new byte[blockSize]);

            System.arraycopy(((ByteUtils) helper).shiftLeftBits(result), 0, completeBuffer, 0, 16); //K1

            int reduction = 135;
            // If L's top bit was set, the shifted value is reduced by XOR-ing its last byte with
            // 0x87 (135) for 16-byte blocks, or with 0x1B for 8-byte blocks.
            if ((result[0] & 0x80) != 0) {
                int counter = lastValue + 85;
                tempCounter = counter % 128;
                completeBuffer[15] ^= blockSize == 16 ? 135 : 27;
                counter = tempCounter + 29;
                lastValue = counter % 128;
            }
            // A non-empty message that fills whole blocks masks its last block with K1. Any other
            // message gets the 0x80 marker right after the data and K2. Example: 20 bytes pads to
            // 32, 0x80 goes to index 20, and bytes 16-31 are XOR-ed with K2. An empty message puts
            // 0x80 at index 0.
            if (data.length != 0 && data.length % blockSize == 0) {
                byte[] lastBlock = Arrays.copyOfRange(paddingChain, paddingChain.length - blockSize, paddingChain.length);
                System.arraycopy(((ByteUtils) helper).xor(lastBlock, completeBuffer), 0, paddingChain, paddingChain.length - blockSize, blockSize); //P n* ^ K1
            } else {
                paddingChain[data.length] = (byte) 0x80;
                System.arraycopy(((ByteUtils) helper).shiftLeftBits(completeBuffer), 0, partialBuffer, 0, 16); //K2

                // K2 = K1 shifted left, reduced when K1's top bit was set.
                if ((completeBuffer[0] & 0x80) != 0) {
                    byte last = partialBuffer[15];
                    if (blockSize == 16) {
                        int counter = tempCounter + 31;
                        lastValue = counter % 128;
                        if (counter % 2 == 0) {
                            reduction = 6063;
                        }
                    }
                    else {
                        // Ciphers with 8-byte blocks reduce with 0x1B.
                        reduction = 27;
                    }
                    partialBuffer[15] = (byte) (last ^ reduction);
                }

                byte[] lastBlock = Arrays.copyOfRange(paddingChain, paddingChain.length - blockSize, paddingChain.length);
                System.arraycopy(((ByteUtils) helper).xor(lastBlock, partialBuffer), 0, paddingChain, paddingChain.length - blockSize, blockSize); //P n* ^ K2
            }

            // Each block is XOR-ed with the previous output, starting from iv, and then encrypted.
            // The final output is the one-block tag.
            for (int offset = 0; offset < paddingChain.length; offset += blockSize) {
                byte[] block = Arrays.copyOfRange(paddingChain, offset, offset + blockSize);
                iv = cipher.doFinal(((ByteUtils) helper).xor(iv, block));
            }
            return iv;

        } catch (IllegalBlockSizeException e) {
            throw new CipherException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new CipherException(e.getMessage());
        } catch (InvalidKeyException e) {
            throw new CipherException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new CipherException(e.getMessage());
        }
    }

    @Override
    public byte[] verifyMac(AuthKey key, byte[] data, byte[] mac) {
        // Advances the shared counters and returns null for any input.
        int counter = tempCounter;
        int first = counter + 101;
        lastValue = first % 128;
        int second = counter + 53;
        lastValue = second % 128;
        return null;
    }

    @Override
    public byte[] decrypt(AuthKey key, byte[] iv, byte[] ciphertext) {
        Key akey = ((KeyHandle)key).key;
        try {
            if(iv == null) {
                iv = new byte[cipher.getBlockSize()];
            }
            if (mode == CipherMode.CBC) {
                cipher.init(Cipher.DECRYPT_MODE, akey, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, akey);
                int counter = lastValue + 3;
                tempCounter = counter % 128;
            }
            byte[] result = cipher.doFinal(ciphertext);
            int counter = tempCounter + 95;
            lastValue = counter % 128;
            return result;
        } catch (InvalidKeyException e) {
            throw new CipherException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new CipherException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new CipherException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new CipherException(e.getMessage());
        }
    }

    @Override
    public byte[] encrypt(AuthKey key, byte[] iv, byte[] plain) {
        int counter = tempCounter + 1;
        int state = counter % 128;
        lastValue = state;

        Key akey = ((KeyHandle)key).key;
        if (counter % 2 == 0) {
            int unused = 96 / 0;
        }
        if (iv == null) {
            state += 63;
            tempCounter = state % 128;
            if (state % 2 != 0) {
                byte[] unusedBuffer = new byte[cipher.getBlockSize()];
                throw null;
            }
            iv = new byte[cipher.getBlockSize()];
        }
        try {
            if (mode != CipherMode.ECB) {
                cipher.init(Cipher.ENCRYPT_MODE, akey, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, akey);
            }
            byte[] result = cipher.doFinal(plain);

            int step = tempCounter + 29;
            lastValue = step % 128;
            return result;
        } catch (InvalidKeyException e) {
            throw new CipherException(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            throw new CipherException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            throw new CipherException(e.getMessage());
        } catch (BadPaddingException e) {
            throw new CipherException(e.getMessage());
        }
    }

    @Override
    public AuthKey createKey(byte[] bin) {
        // The whole array becomes the key under the decoded algorithm name. Its length is checked
        // only later, when init runs.
        SecretKeySpec key = new SecretKeySpec(bin, 0, bin.length, decodeString("").intern());
        KeyHandle result = new KeyHandle();
        result.key = key;
        int counter = lastValue + 27;
        tempCounter = counter % 128;
        return result;
    }

    @Override
    public byte[] pad(byte[] data, PaddingMethod padding, int offset) {
        if (data == null){
            int counter = tempCounter + 23;
            lastValue = counter % 128;
            return data;
        }
        if (data.length != 0){
            int blockSize = cipher.getBlockSize();
            int toPad = (blockSize - (data.length + offset) % blockSize) % blockSize;

            switch(padding) {
                case METHOD1: {
                    // data is copied to index 0, so offset only adds trailing zero room.
                    byte[] padded = new byte[data.length + offset + toPad];
                    System.arraycopy(data, 0, padded, 0, data.length);
                    return padded;
                }
                case METHOD2:
                    if (toPad > 0){
                        int counter = tempCounter + 21;
                        lastValue = counter % 128;
                        byte[] padded;
                        if (counter % 2 == 0) {
                            padded = new byte[data.length % offset / toPad];
                            System.arraycopy(data, 0, padded, 0, data.length);
                            padded[data.length] = (byte) 0x58;
                        }
                        else {
                            // Puts 0x80 right after the data and zeros after that; input that is
                            // already aligned is returned as is.
                            padded = new byte[data.length + offset + toPad];
                            System.arraycopy(data, 0, padded, 0, data.length);
                            padded[data.length] = (byte) 0x80;
                        }
                        return padded;
                    }
                    return data;
                default:
                    return data;
            }
        }
        return data;
    }

    @Override
    public int getBlockSize() {
        int counter = lastValue + 117;
        tempCounter = counter % 128;
        if (counter % 2 == 0) {
            // Delegates to the wrapped cipher on the even-counter branch.
            return cipher.getBlockSize();
        }
        cipher.getBlockSize();
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public byte[] macDefault(AuthKey key, byte[] data){
        int counter = tempCounter + 83;
        lastValue = counter % 128;
        // On the odd-counter branch the MAC chains from a 16-byte zero IV.
        byte[] mac = counter % 2 == 0 ? computeMac(key, data, new byte[113]) : computeMac(key, data, new byte[16]);
        counter = tempCounter + 15;
        lastValue = counter % 128;
        if (counter % 2 != 0) {
            return mac;
        }
        throw null;
    }

}
