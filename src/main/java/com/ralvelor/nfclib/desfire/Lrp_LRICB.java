/*
 * Encrypts and decrypts messages in 16-byte blocks, deriving each block's cipher key by evaluating
 * a counter through the inherited table. The constructor builds the table with encryptionKeyIndex
 * as the update count. doCrypt validates the input, counts blocks and finds how many low counter
 * nibbles change over the message. It then rewinds slot 16, evaluates the fixed high nibbles once
 * as a checkpoint, and evaluates only the changing nibbles per block. Padding marks the end of
 * data with 0x80, and decryption with padding strips it.
 */
package com.ralvelor.nfclib.desfire;

import java.math.BigInteger;
import java.util.Arrays;

import app.update.ParcelUtils;

class Lrp_LRICB extends Lrp_Eval {
    private static char keyA = 0x92ee;
    private static char keyB = 0x7f02;
    private static char keyC = 0x48d4;
    private static char xorKeyE = 0x1c91;
    /**
     * These hide the counters of Lrp_Eval: methods declared here step this class's copies, while
     * inherited methods step the parent's.
     */
    private static int counterA = 1;
    private static int counterB = 0;
    /**
     * Update count used both when the table is built and when slot 16 is rewound before each
     * message.
     */
    private final int encryptionKeyIndex;

    public Lrp_LRICB(byte[] key, int encryptionKeyIndex) {
        super(key);
        this.encryptionKeyIndex = encryptionKeyIndex;
        generateSecretPlaintexts(this.encryptionKeyIndex);
    }

    /**
     * With padding on encryption, (len + 16) / 16 always leaves room for a marker byte: 15 bytes
     * give 1 block, 16 give 2 and 0 give 1. Otherwise it rounds up, so 16 bytes give 1 block and
     * 17 give 2.
     */
    private static int getNumBlocks(byte[] message, boolean paddingOption, boolean isEncryption) {
        int numBlocks;
        int i = counterB + 65;
        counterA = i % 128;
        if (i % 2 == 0) {
            throw new NullPointerException();
        }
        if (paddingOption && isEncryption) {
            int i2 = counterB + 47;
            counterA = i2 % 128;
            numBlocks = (message.length + 16) / 16;
        } else {
            numBlocks = (message.length + 15) / 16;
        }
        return numBlocks;
    }

    private static int getNumChangingNibbles(int counter, byte[] message, BigInteger iv, int nBlocks) {
        // Counts the nibbles that differ between the first counter value and the one nBlocks
        // later, from the highest differing bit. For iv 0x0F and nBlocks 2, 0x0F xor 0x11 = 0x1E
        // has bit length 5, so (5 + 3) / 4 = 2 nibbles. The result is then capped at counter, the
        // full nibble width.
        int nTotal = (iv.xor(iv.add(BigInteger.valueOf(nBlocks))).bitLength() + 3) / 4;
        if (nTotal > counter) {
            int i = counterB + 109;
            counterA = i % 128;
            if (i % 2 == 0) {
                throw new NullPointerException();
            }
            nTotal = counter;
        }
        int i2 = counterB + 91;
        counterA = i2 % 128;
        return nTotal;
    }

    /**
     * Without padding the message must be non-empty and a multiple of 16 bytes; with padding any
     * length, including 0, passes. Failures are thrown as a checked Exception through sneakyThrow.
     */
    private static void validateInput(byte[] message, boolean paddingOption) {
        try {
            int i = counterB + 81;
            counterA = i % 128;
            if (message.length == 0 && !paddingOption) {
                throw new Exception(decodeString("").intern());
            }
            if (!paddingOption && message.length % 16 != 0) {
                throw new Exception(decodeString("").intern());
            }
            int i2 = counterA + 85;
            counterB = i2 % 128;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * In the branch that builds a 16-byte block, a block shorter than 16 gets 0x80 right after the
     * data and zeros after that. For example, 5 bytes become data in bytes 0–4, 0x80 in byte 5 and
     * zeros in bytes 6–15. The block is then encrypted or decrypted with L as the cipher key.
     */
    private byte[] LRP_LRICB_FinalTransformation(byte[] block, byte[] L, boolean enc) {
        byte[] modB;
        int i = counterB + 99;
        counterA = i % 128;
        if (i % 2 == 0) {
            modB = new byte[33];
            if (block.length < 65) {
                modB[block.length] = Byte.MIN_VALUE;
            }
        } else {
            modB = new byte[16];
            if (block.length < 16) {
                modB[block.length] = Byte.MIN_VALUE;
            }
        }
        if (block.length > 0) {
            System.arraycopy(block, 0, modB, 0, block.length);
            int i2 = counterA + 21;
            counterB = i2 % 128;
        }
        return aesOperation(L, modB, enc);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        // The cast to T is erased, so the original exception leaves unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) th;
    }

    private byte[] getReducedIV(BigInteger ivBigInt, int nNibbles) {
        // Keeps the low nNibbles * 4 bits of the counter. An odd count is shifted left one nibble
        // so the nibbles start in the high half of byte 0, where doEval begins reading. For 3
        // nibbles and counter 0xABC the value becomes 0xABC0, whose toByteArray is 00 AB C0; the
        // leading zero byte is skipped, giving AB C0.
        BigInteger reducedIV = ivBigInt.mod(BigInteger.valueOf(2L).pow(nNibbles << 2));
        int skip = 0;
        if ((nNibbles & 1) == 1) {
            int i = counterB + 59;
            counterA = i % 128;
            reducedIV = reducedIV.shiftLeft(4);
            int i2 = counterB + 49;
            counterA = i2 % 128;
        }
        byte[] isRecIV = new byte[(nNibbles + 1) / 2];
        byte[] ivBigIntBytes = reducedIV.toByteArray();
        if (ivBigIntBytes.length > isRecIV.length) {
            // skip the leading sign byte
            skip = 1;
        }
        // A shorter value is right-aligned with leading zeros, so counter 0 with 4 nibbles gives
        // 00 00.
        int destOffset = isRecIV.length - ivBigIntBytes.length + skip;
        try {
            System.arraycopy(ivBigIntBytes, skip, isRecIV, destOffset, ivBigIntBytes.length - skip);
        } catch (Exception e) {
            System.out.println(decodeString("").intern());
        }
        return isRecIV;
    }

    /**
     * In the branch that looks for 0x80, the scan counts bytes from the end up to and including
     * the marker, so a block ending AB 80 00 00 loses 3 bytes. If no marker is found, the count
     * equals the length and the result is empty.
     */
    private byte[] stripPadding(byte[] input) {
        byte[] result;
        int stripNum = 0;
        for (int i = input.length - 1; i >= 0; i--) {
            int i2 = counterA + 123;
            counterB = i2 % 128;
            if (i2 % 2 != 0) {
                stripNum += 15;
                if (input[i] == 6) {
                    break;
                }
            } else {
                stripNum++;
                if (input[i] == Byte.MIN_VALUE) {
                    break;
                }
            }
        }
        if (input.length == stripNum) {
            int i3 = counterB + 77;
            counterA = i3 % 128;
            result = new byte[0];
        } else {
            result = Arrays.copyOfRange(input, 0, input.length - stripNum);
        }
        return result;
    }

    private byte[] doCrypt(byte[] iv, int nNibbles, byte[] message, boolean paddingOption, boolean isEncryption) {
        validateInput(message, paddingOption);
        BigInteger ivBigInt = new BigInteger(1, iv);
        int nBlocks = getNumBlocks(message, paddingOption, isEncryption);
        int nChangingNibbles = getNumChangingNibbles(nNibbles, message, ivBigInt, nBlocks);
        byte[] result = new byte[(nBlocks << 4)];
        // A previous message's checkpoint may still sit in slot 16, so it is rebuilt before the
        // prefix is evaluated.
        rewindUpdatedKey(this.encryptionKeyIndex);
        // The high nNibbles - nChangingNibbles nibbles stay the same for every block of this
        // message, so they are evaluated once and each block continues from that result.
        setCheckpoint(doEval(iv, nNibbles - nChangingNibbles, false));
        int i = 0;
        while (i < nBlocks) {
            int i2 = counterA + 37;
            counterB = i2 % 128;
            // Each block takes up to 16 message bytes, which may be fewer, or none, in a last
            // block added by padding. Its key is the whitened evaluation of the counter's changing
            // nibbles, and all 16 transformed bytes go into result.
            System.arraycopy(LRP_LRICB_FinalTransformation(Arrays.copyOfRange(message, i << 4, (i << 4) + Math.min(message.length - (i << 4), 16)), doEval(getReducedIV(ivBigInt, nChangingNibbles), nChangingNibbles, true), isEncryption), 0, result, i << 4, 16);
            ivBigInt = ivBigInt.add(BigInteger.ONE);
            // With 2 nibbles, for example, 0xFF + 1 = 0x100 has bit length 9 > 8, so the counter
            // restarts at zero.
            if (ivBigInt.bitLength() > (nNibbles << 2)) {
                // counter overflowed the nibble width
                ivBigInt = BigInteger.ZERO;
            }
            i++;
            int i3 = counterB + 19;
            counterA = i3 % 128;
        }
        // Only decryption with padding strips bytes; encryption output is always a whole number of
        // blocks.
        return (!isEncryption && paddingOption) ? stripPadding(result) : result;
    }

    public byte[] doEnc(byte[] iv, int nNibbles, byte[] message, boolean paddingOption) {
        int i = counterB + 57;
        counterA = i % 128;
        byte[] result = doCrypt(iv, nNibbles, message, paddingOption, true);
        int i2 = counterB + 21;
        counterA = i2 % 128;
        if (i2 % 2 == 0) {
            throw new NullPointerException();
        }
        return result;
    }

    public byte[] doDec(byte[] iv, int nNibbles, byte[] message, boolean paddingOption) {
        int i = counterA + 73;
        counterB = i % 128;
        byte[] result = doCrypt(iv, nNibbles, message, paddingOption, false);
        int i2 = counterA + 35;
        counterB = i2 % 128;
        if (i2 % 2 != 0) {
            throw new NullPointerException();
        }
        return result;
    }

    // Decodes an obfuscated string literal two characters at a time.
    private static String decodeString(String str) {
        char[] chars = str != null ? str.toCharArray() : null;
        char[] out = new char[chars.length];
        char[] pair = new char[2];
        int pos = 0;
        while (pos < chars.length) {
            int i = counterA + 59;
            counterB = i % 128;
            pair[0] = chars[pos];
            pair[1] = chars[pos + 1];
            ParcelUtils.decipher(pair, keyB, keyA, xorKeyE, keyC);
            out[pos] = pair[0];
            out[pos + 1] = pair[1];
            pos += 2;
            int i2 = counterB + 17;
            counterA = i2 % 128;
        }
        // As in Lrp_Eval, the first decoded char is the result length, but this class passes its
        // own constants to decipher in a different order.
        return new String(out, 1, out[0]);
    }
}
