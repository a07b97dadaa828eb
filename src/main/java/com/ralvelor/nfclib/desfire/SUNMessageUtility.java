/*
 * Checks an 8-byte MAC from a card's dynamic message by rebuilding it from a session vector (fixed
 * bytes, the UID in `picc` and the passed-through `readCounter`). In AES mode the vector is CMACed
 * under `sdmKey` to get a session key, and that key CMACs `macInput`; an empty `macInput` goes to
 * a hand-built CMAC of the empty message. In LRP mode `Lrp_CMAC` does both steps. Every path keeps
 * the odd-indexed bytes of the 16-byte result and compares them with `cmac`. Every method,
 * including `unscramble`, rewrites the shared static counters `handlerState` and `configState`.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.CryptoException;
import exceptions.CipherException;
import crypto.cmac.AesCryptoImpl;
import crypto.cmac.AppLogger;
import crypto.cmac.ByteUtils;
import crypto.cmac.CmacCipher;
import crypto.AesCrypto;
import crypto.BlockMode;
import crypto.AuthKey;
import api.ILogger;
import nfc.card.ServiceLocator;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Has only static members, so callers use the class without an instance.
 */
class SUNMessageUtility {
    /**
     * Shared counter that the methods rewrite as they run; the parity of a counter plus a constant
     * picks which branch of a switch or `if` runs.
     */
    private static int handlerState = 0;
    private static int configState = 1;
    /**
     * Character table that `unscramble` reads from, starting at the offset given by its caller.
     */
    private static char[] scrambledChars = {};
    /**
     * Multiplier that `unscramble` combines with each character index.
     */
    private static long scrambleKey = 3848482767895336337L;

    public SUNMessageUtility() {
    }

    /**
     * Computes the CMAC of an empty message under `sessionMacKey`, truncates it like the other
     * paths and compares it with `cmac`.
     */
    private static boolean handleEmptyInputDataCMACCalculation(byte[] sessionMacKey, byte[] cmac) {
        byte[] sK1 = new byte[16];
        byte[] sK2 = new byte[16];
        // Last byte 0x87 is the CMAC Rb constant for 128-bit blocks, used in deriving the subkeys.
        byte[] rbPoly = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -121};
        // An empty message is padded to one block of 0x80 followed by fifteen zero bytes.
        byte[] padding = {-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try {
            Cipher cipher = Cipher.getInstance(unscramble(4, (char) 6130, 89).intern() + AesCrypto.CipherMode.ECB.toString() + unscramble(10, (char) 0, 93).intern());
            SecretKeySpec secretKeySpec = new SecretKeySpec(sessionMacKey, unscramble(3, (char) 16152, 103).intern());
            // Mode 1 is `Cipher.ENCRYPT_MODE`; this single ECB encryptor computes both L and the
            // final MAC block.
            cipher.init(1, secretKeySpec);
            byte[] zeroBlock = new byte[cipher.getBlockSize()];
            // L = E(K, 0^128), the base value from which both subkeys are derived.
            byte[] iv = cipher.doFinal(zeroBlock);
            byte[] shiftedIv = ((ByteUtils) ServiceLocator.getProvider()).shiftLeftBits(iv);
            System.arraycopy(shiftedIv, 0, sK1, 0, 16);
            // K1 = L << 1, XORed with Rb only when the top bit of L was 1, so the shifted-out bit
            // is folded back in.
            if ((iv[0] & 128) != 0) {
                int i = handlerState + 35;
                configState = i % 128;
                switch (i % 2) {
                    case 0:
                        ((ByteUtils) ServiceLocator.getProvider()).xor(sK1, rbPoly);
                        throw null;
                    default:
                        sK1 = ((ByteUtils) ServiceLocator.getProvider()).xor(sK1, rbPoly);
                        break;
                }
            }
            byte[] shiftedK1 = ((ByteUtils) ServiceLocator.getProvider()).shiftLeftBits(sK1);
            System.arraycopy(shiftedK1, 0, sK2, 0, sK1.length);
            // K2 is derived from K1 by the same rule: shift left and XOR with Rb if K1's top bit
            // was set.
            if ((sK1[0] & 128) != 0) {
                int i2 = configState + 25;
                handlerState = i2 % 128;
                switch (i2 % 2) {
                    case 0:
                        // K2 = (K1 << 1) xor Rb
                        sK2 = ((ByteUtils) ServiceLocator.getProvider()).xor(sK2, rbPoly);
                        break;
                    default:
                        ((ByteUtils) ServiceLocator.getProvider()).xor(sK1, rbPoly);
                        throw null;
                }
            }
            // With no earlier blocks, the CMAC chaining value is zero, so the MAC is just E(K, K2
            // xor padding).
            byte[] result = cipher.doFinal(((ByteUtils) ServiceLocator.getProvider()).xor(sK2, padding));
            // keep only the odd-indexed bytes of the MAC
            int x = 0;
            // Copies bytes 1,3,...,15 into slots 0..7. Every read index 2x+1 is greater than the
            // slot x being written, so no source byte is overwritten before it is read.
            for (int k = 1; k < 16; k += 2) {
                result[x] = result[k];
                x++;
            }
            byte[] truncMac = Arrays.copyOfRange(result, 0, 8);
            // `Arrays.equals` returns false when `cmac` is null or not 8 bytes long.
            return Arrays.equals(cmac, truncMac);
        } catch (IllegalBlockSizeException e) {
            // The method declares no `throws`, so these checked JCE exceptions are wrapped in
            // `CipherException`, which the compiler therefore treats as unchecked.
            throw new CipherException(e.getMessage());
        } catch (BadPaddingException e2) {
            throw new CipherException(e2.getMessage());
        } catch (InvalidKeyException e3) {
            throw new CipherException(e3.getMessage());
        } catch (NoSuchPaddingException e4) {
            throw new CipherException(e4.getMessage());
        } catch (NoSuchAlgorithmException e5) {
            throw new CipherException(e5.getMessage());
        }
    }

    /**
     * Returns true when `cmac` matches the truncated AES CMAC over `macInput`; a null or empty
     * `picc` or `readCounter` is left out of the session vector.
     */
    public static boolean verifySecureDynamicMessagingMacAESMode(ServiceLocator serviceLocator, byte[] macInput, byte[] picc, byte[] readCounter, byte[] sdmKey, byte[] cmac) {
        int i = handlerState + 87;
        configState = i % 128;
        if ((i % 2 == 0 ? (char) 23 : 'Z') != 'Z') {
            throw null;
        }
        try {
            // SV2: the fixed session-vector prefix, then the UID and the read counter
            byte[] datatoMAC = {0x3C, (byte) 0xC3, 0x00, 0x01, 0x00, (byte) 0x80};
            // Appends the UID straight after the 6-byte prefix; with a 7-byte UID and 3-byte
            // counter the vector is 6+7+3 = 16 bytes, one block.
            if (picc != null && picc.length > 0) {
                int i2 = handlerState + 87;
                configState = i2 % 128;
                int i3 = i2 % 2;
                if (i3 == 0) {
                    byte[][] bArr = new byte[4][];
                    bArr[0] = datatoMAC;
                    bArr[0] = picc;
                    datatoMAC = ((ByteUtils) ServiceLocator.getProvider()).concatAll(bArr);
                } else {
                    byte[][] bArr = {datatoMAC, picc};
                    datatoMAC = ((ByteUtils) ServiceLocator.getProvider()).concatAll(bArr);
                }
            }
            // The counter is appended only when it is non-null and non-empty, after being passed
            // through `reverse`.
            if (!(readCounter == null)) {
                int i4 = handlerState + 119;
                configState = i4 % 128;
                int i5 = i4 % 2;
                if (readCounter.length > 0) {
                    byte[][] bArr2 = {datatoMAC, ((ByteUtils) ServiceLocator.getProvider()).reverse(readCounter)};
                    datatoMAC = ((ByteUtils) ServiceLocator.getProvider()).concatAll(bArr2);
                }
            }
            ((AppLogger) serviceLocator.source).log(ILogger.LogLevel.DEBUG, unscramble(11, (char) 0, 0).intern(), unscramble(17, (char) 0, 11).intern() + ((ByteUtils) ServiceLocator.getProvider()).toHexString(datatoMAC));
            CmacCipher cmacCipher = (CmacCipher) ((AesCryptoImpl) serviceLocator.cipher).getBlockMode(AesCrypto.CipherMode.ECB);
            // Session MAC key = CMAC under `sdmKey` of the session vector, padded with METHOD1.
            byte[] cmacResult = cmacCipher.macDefault(cmacCipher.createKey(sdmKey), cmacCipher.pad(datatoMAC, BlockMode.PaddingMethod.METHOD1, 0));
            ((AppLogger) serviceLocator.source).log(ILogger.LogLevel.DEBUG, unscramble(11, (char) 0, 0).intern(), unscramble(17, (char) 58928, 28).intern());
            AuthKey aesKey = cmacCipher.createKey(cmacResult);
            // A null or empty `macInput` is not MACed here; the raw session key bytes go to the
            // empty-message routine instead.
            if (macInput != null && macInput.length != 0) {
                byte[] sdmMAC = cmacCipher.macDefault(aesKey, macInput);
                ((AppLogger) serviceLocator.source).log(ILogger.LogLevel.DEBUG, unscramble(11, (char) 0, 0).intern(), unscramble(21, (char) 43843, 45).intern() + ((ByteUtils) ServiceLocator.getProvider()).toHexString(sdmMAC));
                // keep only the odd-indexed bytes of the MAC
                int j = 0;
                for (int k = 1; k < 16; k += 2) {
                    sdmMAC[j] = sdmMAC[k];
                    j++;
                }
                // Same odd-byte truncation as in the empty-message path: 16 MAC bytes become 8.
                byte[] macByte = Arrays.copyOfRange(sdmMAC, 0, 8);
                ((AppLogger) serviceLocator.source).log(ILogger.LogLevel.DEBUG, unscramble(11, (char) 0, 0).intern(), unscramble(23, (char) 53056, 66).intern() + ((ByteUtils) ServiceLocator.getProvider()).toHexString(macByte));
                boolean isCmacMatch = Arrays.equals(cmac, macByte);
                int i6 = handlerState + 97;
                configState = i6 % 128;
                int i7 = i6 % 2;
                return isCmacMatch;
            } else {
                return handleEmptyInputDataCMACCalculation(cmacResult, cmac);
            }
        } catch (CryptoException e2) {
            throw e2;
        }
    }

    /**
     * LRP counterpart of the AES check: builds a fixed 16-byte vector, derives a session key with
     * `Lrp_CMAC` and compares the truncated MAC of `macInput` with `cmac`.
     */
    public static boolean verifySecureDynamicMessagingMacLRPMode(ServiceLocator serviceLocator, byte[] macInput, byte[] picc, byte[] readCounter, byte[] sdmKey, byte[] cmac) {
        int i = 0;
        try {
            byte[] sv2prefix = new byte[16];
            sv2prefix[0] = 0;
            sv2prefix[1] = 1;
            sv2prefix[2] = 0;
            sv2prefix[3] = -128;
            // The UID starts at offset 4. If `picc` is null or empty, the counter starts at offset
            // 4 instead, because `i` stays 0.
            if (picc != null && picc.length > 0) {
                System.arraycopy(picc, 0, sv2prefix, 4, picc.length);
            }
            if ((readCounter != null ? 'D' : ' ') == 'D') {
                int i2 = configState + 119;
                handlerState = i2 % 128;
                int i3 = i2 % 2;
                if (readCounter.length > 0) {
                    byte[] reverse = ((ByteUtils) ServiceLocator.getProvider()).reverse(readCounter);
                    if (!(picc == null)) {
                        i = picc.length;
                        int i4 = handlerState + 97;
                        configState = i4 % 128;
                        int i5 = i4 % 2;
                    }
                    // UID plus counter must fit in bytes 4..13 to leave the trailing constants
                    // intact. Example: a 7-byte UID fills 4..10 and a 3-byte counter fills 11..13;
                    // past 12 bytes in total the copy throws `ArrayIndexOutOfBoundsException`.
                    System.arraycopy(reverse, 0, sv2prefix, i + 4, reverse.length);
                }
            }
            // These two trailing bytes are written after the copies, so they hold even if the
            // copied data reached them.
            sv2prefix[14] = 30;
            sv2prefix[15] = -31;
            ((AppLogger) serviceLocator.source).log(ILogger.LogLevel.DEBUG, unscramble(11, (char) 0, 0).intern(), unscramble(22, (char) 0, 106).intern() + ((ByteUtils) ServiceLocator.getProvider()).toHexString(sv2prefix));
            // The session key is the LRP CMAC of the vector under `sdmKey`; it then keys a second
            // `Lrp_CMAC` over `macInput`.
            byte[] lrpMac = new Lrp_CMAC(sdmKey, 0).doMac(sv2prefix);
            ((AppLogger) serviceLocator.source).log(ILogger.LogLevel.DEBUG, unscramble(11, (char) 0, 0).intern(), unscramble(23, (char) 3848, 128).intern());
            byte[] lrpSdmMac = new Lrp_CMAC(lrpMac, 0).doMac(macInput);
            ((AppLogger) serviceLocator.source).log(ILogger.LogLevel.DEBUG, unscramble(11, (char) 0, 0).intern(), unscramble(5, (char) 46402, 151).intern() + ((ByteUtils) ServiceLocator.getProvider()).toHexString(lrpSdmMac));
            // keep only the odd-indexed bytes of the MAC
            int j = 0;
            // Same truncation as the AES path, taking bytes 1,3,...,15 of the LRP MAC into slots
            // 0..7.
            for (int k = 1; k < 16; ) {
                try {
                    int i6 = handlerState + 47;
                    configState = i6 % 128;
                    if (i6 % 2 == 0) {
                        lrpSdmMac[j] = lrpSdmMac[k];
                        k += 103;
                        j += 78;
                    } else {
                        lrpSdmMac[j] = lrpSdmMac[k];
                        k += 2;
                        j++;
                    }
                } catch (CryptoException e) {
                    throw e;
                }
            }
            byte[] truncMac = Arrays.copyOfRange(lrpSdmMac, 0, 8);
            ((AppLogger) serviceLocator.source).log(ILogger.LogLevel.DEBUG, unscramble(11, (char) 0, 0).intern(), unscramble(7, (char) 19548, 156).intern() + ((ByteUtils) ServiceLocator.getProvider()).toHexString(truncMac));
            // Only the first 8 bytes are compared, so `cmac` must be exactly 8 bytes long to
            // match.
            return Arrays.equals(cmac, truncMac);
        } catch (CryptoException e2) {
            throw e2;
        }
    }

    /**
     * Builds an `i`-character string from `scrambledChars` starting at offset `j`, combining each
     * character with its index times `scrambleKey` and with `c`. Its results supply the cipher
     * names, key algorithm and log text used above.
     */
    private static String unscramble(int i, char c, int j) {
        char[] s = new char[i];
        int i2 = configState + 57;
        handlerState = i2 % 128;
        int i3 = i2 % 2;
        int i4 = 0;
        while ((i4 < i ? 'e' : 'V') == 'e') {
            int ix = configState + 73;
            handlerState = ix % 128;
            switch (ix % 2) {
                case 0:
                    s[i4] = (char) ((int) (((long) scrambledChars[j + i4]) ^ (((long) i4) * scrambleKey) ^ c));
                    i4++;
                    break;
                default:
                    s[i4] = (char) ((int) ((scrambledChars[j << i4] ^ (((long) i4) + scrambleKey)) | c));
                    i4 += 122;
                    break;
            }
        }
        return new String(s);
    }
}
