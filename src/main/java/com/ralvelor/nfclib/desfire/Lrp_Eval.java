/*
 * Derives a table of secret blocks from a key and evaluates inputs against it nibble by nibble,
 * using the cipher held in one shared Cipher object. generateSecretPlaintexts fills table slots
 * 0–15 by chaining cipher calls from the key and puts an updated key into slot 16. doEval starts
 * from slot 16 and, for each input nibble, encrypts the table entry that nibble selects under the
 * value so far. setCheckpoint and rewindUpdatedKey overwrite slot 16, so they change where the
 * next doEval starts. Static counters shared by every instance are stepped modulo 128 by most
 * methods, and their parity selects between branches.
 */
package com.ralvelor.nfclib.desfire;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import nfc.card.ServiceLocator;
import crypto.cmac.AppLogger;
import api.ILogger;
import app.update.ParcelUtils;

class Lrp_Eval {
    private static char keyB = 0xbbe0;
    private static char xorKeyA = 0xff3b;
    private static char keyD = 0xa16c;
    private static char keyC = 0xbfc1;
    /**
     * Shared by all instances; each step adds a constant and reduces the sum modulo 128.
     */
    private static int counterA = 0;
    private static int counterB = 1;
    private static final String TAG = "";
    /**
     * 2^4 = 16 table entries, one per possible nibble value, plus one extra slot at index 16 for
     * the updated key.
     */
    private final int nibbleBits = 4;
    /**
     * Obtained once in the constructor and re-initialised by every aesOperation call, so calls on
     * one instance must not overlap.
     */
    private Cipher cipher;
    private byte[] key;
    public ServiceLocator modulesObj;
    private byte[][] secretPlaintexts;

    /**
     * Copies the key first; the table stays unallocated until generateSecretPlaintexts runs.
     */
    public Lrp_Eval(byte[] key) {
        setKey(key);
        try {
            this.cipher = Cipher.getInstance(decodeString("").intern());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            ((AppLogger) this.modulesObj.source).log(ILogger.LogLevel.DEBUG, decodeString("").intern(), e.getMessage());
        }
    }

    /**
     * Encrypts one 16-byte block filled with 0x55 when part is 0, or with 0xAA for any other part,
     * under the given key. Callers use the part 0 output as the next chain key and the part 1
     * output as a stored value.
     */
    private byte[] getPRG(byte[] key, int part) {
        int i = counterA + 35;
        counterB = i % 128;
        if (i % 2 != 0) {
            byte fill;
            if (part == 0) {
                int i2 = counterB + 121;
                counterA = i2 % 128;
                fill = 85;
            } else {
                fill = (byte) -86;
            }
            byte[] iv = new byte[16];
            Arrays.fill(iv, fill);
            return aesOperation(key, iv, true);
        }
        throw new NullPointerException();
    }

    /**
     * Starts a second chain from the base key and runs it updatesCount + 1 times, because the loop
     * bound is inclusive. Each pass writes its 0xAA-block output into slot 16 and advances the
     * chain key, so only the last pass's value remains; with updatesCount 0 the slot gets the
     * first pass's output.
     */
    private void generateUpdatedKey(int updatesCount) {
        int i = counterB + 91;
        counterA = i % 128;
        byte[] updatedKey;
        if (i % 2 == 0) {
            updatedKey = getPRG(this.key, 1);
        } else {
            updatedKey = getPRG(this.key, 0);
        }
        for (int i2 = 0; i2 <= updatesCount; i2++) {
            int i3 = counterB + 121;
            counterA = i3 % 128;
            this.secretPlaintexts[(int) Math.pow(2.0d, this.nibbleBits)] = getPRG(updatedKey, 1);
            updatedKey = getPRG(updatedKey, 0);
            int i4 = counterA + 25;
            counterB = i4 % 128;
        }
    }

    /**
     * Must run before doEval or setCheckpoint, because it allocates the table. The chain key
     * starts as the 0x55-block encryption under the base key, and each of the 16 steps stores one
     * output and then advances the key, so entry i depends on every step before it.
     */
    public void generateSecretPlaintexts(int rounds) {
        int i = counterB + 107;
        counterA = i % 128;
        byte[] prg = getPRG(this.key, 0);
        // 2^4 + 1 = 17 slots: indexes 0–15 for nibble values and 16 for the updated key.
        this.secretPlaintexts = new byte[(int) (Math.pow(2.0d, this.nibbleBits) + 1.0d)][];
        for (int i2 = 0; i2 < this.secretPlaintexts.length - 1; i2++) {
            int i3 = counterA + 9;
            counterB = i3 % 128;
            this.secretPlaintexts[i2] = getPRG(prg, 1);
            prg = getPRG(prg, 0);
        }
        generateUpdatedKey(rounds);
        int i4 = counterA + 3;
        counterB = i4 % 128;
        if (i4 % 2 == 0) {
            throw new NullPointerException();
        }
    }

    /**
     * Rebuilds slot 16 from the base key, replacing any checkpoint stored there.
     */
    public void rewindUpdatedKey(int updatesCount) {
        int i = counterB + 21;
        counterA = i % 128;
        generateUpdatedKey(updatesCount);
        int i2 = counterA + 65;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    // Extracts the 4-bit value starting at the given bit position.
    private int getNibbleValue(byte[] data, int nibblePos) {
        int nibble;
        int i = counterA + 79;
        counterB = i % 128;
        if (i % 2 != 0) {
            int byteNum = nibblePos / 8;
            int nibbleNum = nibblePos % 8;
            // Positions from doEval are multiples of 4, so nibbleNum is 0 or 4. Position 0 masks
            // data[0] with 0xF0 and shifts right 4, giving the high nibble; position 12 gives byte
            // 1, mask 0x0F and shift 0, giving the low nibble of data[1].
            nibble = (data[byteNum] & (240 >> nibbleNum)) >> (4 - nibbleNum);
        } else {
            int byteNum2 = nibblePos / 85;
            nibble = (data[byteNum2] & (18215 / (nibblePos >> 71))) % (2 / (nibblePos % 41));
        }
        int i2 = counterB + 41;
        counterA = i2 % 128;
        return nibble;
    }

    /**
     * Initialises the shared cipher with the given key in Cipher mode 1 (encrypt) or 2 (decrypt),
     * then runs doFinal over the whole input in one call. Table entries and chain values are
     * passed in here as keys.
     */
    public byte[] aesOperation(byte[] key, byte[] input, boolean enc) {
        byte[] result = null;
        SecretKeySpec aesKey = new SecretKeySpec(key, decodeString("").intern());
        try {
            if (enc) {
                int i = counterA + 117;
                counterB = i % 128;
                if (i % 2 == 0) {
                    this.cipher.init(0, aesKey);
                } else {
                    this.cipher.init(1, aesKey);
                }
            } else {
                this.cipher.init(2, aesKey);
                int i2 = counterB + 17;
                counterA = i2 % 128;
            }
        } catch (InvalidKeyException e) {
            ((AppLogger) this.modulesObj.source).log(ILogger.LogLevel.ERROR, decodeString("").intern(), e.getMessage());
        }
        try {
            result = this.cipher.doFinal(input);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            ((AppLogger) this.modulesObj.source).log(ILogger.LogLevel.ERROR, decodeString("").intern(), e.getMessage());
        }
        // Stays null, after logging, when doFinal throws one of the caught exceptions.
        return result;
    }

    /**
     * Encrypts an all-zero block under v, so the returned value is a cipher output under v rather
     * than v itself.
     */
    private byte[] whitenOutput(byte[] v) {
        byte[] result;
        int i = counterB + 121;
        counterA = i % 128;
        if (i % 2 == 0) {
            result = aesOperation(v, new byte[16], true);
        } else {
            result = aesOperation(v, new byte[124], true);
        }
        int i2 = counterB + 29;
        counterA = i2 % 128;
        if (i2 % 2 == 0) {
            return result;
        }
        throw new NullPointerException();
    }

    /**
     * Runs lNibbles steps, reading vt's nibbles from the high nibble of vt[0] onward. With
     * lNibbles 3 it uses bit positions 0, 4 and 8, that is both nibbles of vt[0] and then the high
     * nibble of vt[1]. Each step encrypts the selected table entry under the current value, and
     * that ciphertext becomes the key for the next step. With lNibbles 0 it returns the starting
     * value, whitened if isFinal is set.
     */
    public byte[] doEval(byte[] vt, int lNibbles, boolean isFinal) {
        byte[][] plaintexts = this.secretPlaintexts;
        int i = counterA + 27;
        counterB = i % 128;
        // The clone keeps the returned array, when no step runs, from being the same array as slot
        // 16.
        byte[] tempV = (byte[]) (i % 2 == 0 ? plaintexts[plaintexts.length % 0] : plaintexts[plaintexts.length - 1]).clone();
        for (int i2 = 0; i2 < (lNibbles << 2); i2 += this.nibbleBits) {
            tempV = aesOperation(tempV, this.secretPlaintexts[getNibbleValue(vt, i2)], true);
        }
        if (isFinal) {
            tempV = whitenOutput(tempV);
            int i3 = counterB + 101;
            counterA = i3 % 128;
        }
        return tempV;
    }

    /**
     * Later doEval calls start from this copy instead of the generated updated key, until
     * rewindUpdatedKey replaces it.
     */
    public void setCheckpoint(byte[] checkpoint) {
        int i = counterB + 69;
        counterA = i % 128;
        if (i % 2 != 0) {
            this.secretPlaintexts[(int) Math.pow(2.0d, this.nibbleBits)] = (byte[]) checkpoint.clone();
            throw new ArithmeticException("/ by zero");
        } else {
            this.secretPlaintexts[(int) Math.pow(2.0d, this.nibbleBits)] = (byte[]) checkpoint.clone();
        }
    }

    /**
     * Stores a copy, so later changes to the caller's array do not alter the base key; the table
     * is not rebuilt here.
     */
    public void setKey(byte[] key) {
        int i = counterB + 15;
        counterA = i % 128;
        byte[] keyCopy = (byte[]) key.clone();
        this.key = keyCopy;
        if (i % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        int i2 = counterB + 21;
        counterA = i2 % 128;
    }

    // Decodes an obfuscated string literal two characters at a time.
    private static String decodeString(String str) {
        char[] chars = null;
        int i = counterA + 111;
        counterB = i % 128;
        if (i % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        if (str != null) {
            chars = str.toCharArray();
        }
        char[] out = new char[chars.length];
        char[] pair = new char[2];
        int pos = 0;
        while (pos < chars.length) {
            int i2 = counterB + 65;
            counterA = i2 % 128;
            pair[0] = chars[pos];
            // Characters are read in pairs, so the input length must be even.
            pair[1] = chars[pos + 1];
            ParcelUtils.decipher(pair, keyB, keyC, xorKeyA, keyD);
            out[pos] = pair[0];
            out[pos + 1] = pair[1];
            pos += 2;
        }
        // The first decoded char gives the length of the result, which is taken from the chars
        // after it.
        String result = new String(out, 1, out[0]);
        int i3 = counterB + 115;
        counterA = i3 % 128;
        if (i3 % 2 != 0) {
            throw new NullPointerException();
        }
        return result;
    }
}
