/*
 * Runs a two-pass AES challenge-response with a contactless card over APDUs and then derives AES
 * encryption and MAC session keys for secure messaging. initialize drives the sequence: it sends
 * the first command, decrypts the card's 16-byte challenge, and answers with a fresh local random
 * plus the rotated card challenge. It then checks that the card echoes the rotated local random
 * and derives the session keys. The authKey and keyNumber fields carry state between these steps,
 * and the results go to the MFPSecureMessagingManager singleton. setNonFirstAuthentication must be
 * called before initialize to select the follow-up variant.
 */
package com.ralvelor.nfclib.desfire;

import crypto.AesCrypto;
import crypto.AuthKey;
import crypto.BlockMode;
import api.ILogger;
import crypto.cmac.AesCryptoImpl;
import crypto.cmac.AppLogger;
import crypto.cmac.ByteUtils;
import exceptions.SecureMessagingException;
import nfc.card.ServiceLocator;

import java.util.Arrays;

class AESSecureMessagingTypeInitializer implements ISecureMessagingTypeInitializer {
    private static final String TAG = "AESSecureMessagingTypeInitializer";
    private final IMIFAREPrimeAPDUHandler apduHandler;
    private final AesCrypto mCrypto;
    private final BlockMode aesCBCModeCryptoGram;
    private final BlockMode aesECBModeCryptoGram;
    private final ILogger mLogger;
    private static final boolean enableAuthLogs = false;
    private static char[] encodedChars = {};
    private static long decodeKey = -8603686201217585295L;
    /**
     * Selects the follow-up command variant and the shorter part-2 response format. It is false
     * until setNonFirstAuthentication changes it.
     */
    private boolean isNonFirstAuthentication = false;
    /**
     * Set by initialize before any decryption. Both the CBC calls in aes and the session-key
     * derivation depend on it, so it must not be null when those run.
     */
    private AuthKey authKey;
    /**
     * Kept so the first-authentication path can pass it to MFPSecureMessagingManager together with
     * the first 4 bytes of the card's reply.
     */
    private int keyNumber;

    private void logDebug(String message) {
    }

    /**
     * Casts the cipher to AesCryptoImpl to fetch both block modes. The APDU handler is the shared
     * INS singleton, so each new instance rewires it to serviceLocator.fallback for every other
     * user as well.
     */
    public AESSecureMessagingTypeInitializer(ServiceLocator serviceLocator) {
        this.mCrypto = serviceLocator.cipher;
        this.aesCBCModeCryptoGram = ((AesCryptoImpl) this.mCrypto).getBlockMode(AesCrypto.CipherMode.CBC);
        this.aesECBModeCryptoGram = ((AesCryptoImpl) this.mCrypto).getBlockMode(AesCrypto.CipherMode.ECB);
        this.mLogger = serviceLocator.source;
        MIFAREPrimeAPDUHandler handler = MIFAREPrimeAPDUHandler.INS;
        handler.setAPDUHandler(serviceLocator.fallback);
        this.apduHandler = handler;
    }

    @Override // com.ralvelor.nfclib.desfire.ISecureMessagingTypeInitializer
    public void initialize(byte keyNumber, byte[] inputData, Object key) {
        logDebug(decodeString((char) 0, 35, 0).intern());
        logDebug(new StringBuilder().append(decodeString('\u24a0', 10, 35).intern()).append((int) keyNumber).append(decodeString('\uf38a', 12, 45).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(inputData)).append(decodeString('\u807d', 13, 57).intern()).append(key).append(decodeString('\u12ad', 28, 70).intern()).append(this.isNonFirstAuthentication).toString());
        // authKey is assigned only after the part-1 command is built, because that command does
        // not need it. It must be set before the part-1 response is decrypted. The returned array
        // is then unpacked as {part-2 command, local random, card random}.
        this.keyNumber = keyNumber;
        ResponseAPDU transceive = this.apduHandler.transceive(generateSecureMessagingPart1Command(keyNumber, inputData, key));
        this.authKey = (AuthKey) key;
        Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command = handleSecureMessagingPart1ResponseAndGeneratePart2Command(transceive);
        handleSecureMessagingPart2Response((byte[]) handleSecureMessagingPart1ResponseAndGeneratePart2Command[1], (byte[]) handleSecureMessagingPart1ResponseAndGeneratePart2Command[2], this.apduHandler.transceive((CommandAPDU) handleSecureMessagingPart1ResponseAndGeneratePart2Command[0]));
    }

    @Override // com.ralvelor.nfclib.desfire.ISecureMessagingTypeInitializer
    public CommandAPDU generateSecureMessagingPart1Command(byte keyNumber, byte[] inputData, Object key) {
        byte[] keyNumberBytes = {keyNumber};
        if (inputData == null) {
            inputData = new byte[0];
        }
        // CLA 0x90 with INS 0x77 for a follow-up authentication and 0x71 for a first one.
        CommandAPDU commandAPDU = this.isNonFirstAuthentication ? new CommandAPDU((byte) -112, (byte) 119, (byte) 0, (byte) 0) : new CommandAPDU((byte) -112, (byte) 113, (byte) 0, (byte) 0);
        byte[] commandData = keyNumberBytes;
        // A first authentication sends the key number, a length byte and inputData. For example,
        // key 3 with data {A,B} gives {03,02,A,B}, and null data gives {03,00}. The length is cast
        // to a byte, so lengths above 255 keep only their low 8 bits. A follow-up sends the key
        // number alone.
        if (!this.isNonFirstAuthentication) {
            commandData = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{keyNumberBytes, new byte[]{(byte) inputData.length}, inputData});
        }
        commandAPDU.setCommandData(commandData);
        return commandAPDU;
    }

    @Override // com.ralvelor.nfclib.desfire.ISecureMessagingTypeInitializer
    public Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command(ResponseAPDU responseAPDU) {
        verifyResponse(responseAPDU.getResponseCode());
        // The card challenge must be exactly one 16-byte AES block. Any other length, or no data
        // at all, aborts the exchange.
        if (responseAPDU.getResponseData() == null || responseAPDU.getResponseData().length != 16) {
            throw new SecureMessagingException(decodeString('\u7b9a', 27, 98).intern());
        }
        byte[] aesDecrypt = aesDecrypt(responseAPDU.getResponseData());
        logDebug(new StringBuilder().append(decodeString('\uf2d2', 20, 125).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(aesDecrypt)).toString());
        // The rotated card challenge proves to the card that this side decrypted it. The fresh
        // 16-byte local random is the challenge the card must rotate back.
        byte[] rotateLeft = ((ByteUtils) ServiceLocator.getProvider()).rotateLeft(aesDecrypt);
        byte[] randomBytes = ((AesCryptoImpl) this.mCrypto).randomBytes(16);
        logDebug(new StringBuilder().append(decodeString('\u65ad', 19, 145).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(randomBytes)).toString());
        // The 32-byte plaintext is local random followed by the rotated card random, encrypted in
        // CBC mode under authKey with a zero IV. It is sent with INS 0xAF.
        byte[] aesEncrypt = aesEncrypt(((ByteUtils) ServiceLocator.getProvider()).concatArrays(randomBytes, rotateLeft));
        logDebug(new StringBuilder().append(decodeString((char) 0, 19, 164).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(aesEncrypt)).toString());
        CommandAPDU commandAPDU = new CommandAPDU((byte) -112, (byte) -81, (byte) 0, (byte) 0);
        commandAPDU.setCommandData(aesEncrypt);
        // Both randoms are returned so the caller can feed them to the part-2 handler and to
        // session-key derivation.
        return new Object[]{commandAPDU, randomBytes, aesDecrypt};
    }

    @Override // com.ralvelor.nfclib.desfire.ISecureMessagingTypeInitializer
    public void handleSecureMessagingPart2Response(byte[] localRandom, byte[] cardRandom, ResponseAPDU responseAPDU) {
        byte[] decrypted;
        verifyResponse(responseAPDU.getResponseCode());
        // The follow-up response decrypts directly to the rotated local random. The
        // first-authentication response must decrypt to 32 bytes: bytes 0–3 go to the manager with
        // keyNumber, and bytes 4–19 are the rotated local random.
        if (this.isNonFirstAuthentication) {
            decrypted = aesDecrypt(responseAPDU.getResponseData());
            logDebug(new StringBuilder().append(decodeString('\u5d8d', 9, 183).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(decrypted)).toString());
        } else {
            decrypted = aesDecrypt(responseAPDU.getResponseData());
            logDebug(new StringBuilder().append(decodeString((char) 0, 65, 192).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(decrypted)).toString());
            if (decrypted.length != 32) {
                throw new SecureMessagingException(decodeString('\u7b9a', 27, 98).intern());
            }
            MFPSecureMessagingManager.getIns().initiateAESSecureMessaging(this.keyNumber, Arrays.copyOfRange(decrypted, 0, 4));
            decrypted = Arrays.copyOfRange(decrypted, 4, 20);
        }
        // If the card did not return the rotated local random it did not prove knowledge of the
        // key, so no session keys are derived.
        if (!Arrays.equals(((ByteUtils) ServiceLocator.getProvider()).rotateLeft(localRandom), decrypted)) {
            throw new SecurityException(decodeString((char) 0, 39, 257).intern());
        }
        generateSessionKeysForSecureMessaging(localRandom, cardRandom);
    }

    private byte[] aesDecrypt(byte[] data) {
        return aes(data, false);
    }

    private byte[] aesEncrypt(byte[] data) {
        return aes(data, true);
    }

    /**
     * Every call restarts CBC from a zero IV, so each message is encrypted independently of the
     * previous one.
     */
    private byte[] aes(byte[] data, boolean encrypt) {
        byte[] iv = new byte[16];
        byte[] result;
        Arrays.fill(iv, (byte) 0);
        if (encrypt) {
            result = this.aesCBCModeCryptoGram.encrypt(this.authKey, iv, data);
        } else {
            result = this.aesCBCModeCryptoGram.decrypt(this.authKey, iv, data);
        }
        return result;
    }

    private static void verifyResponse(byte[] responseCode) {
        // Throws for any ISO 7816 error status before the response data is used.
        Error.checkForISO7816Error(responseCode);
    }

    @Override // com.ralvelor.nfclib.desfire.ISecureMessagingTypeInitializer
    public byte[] generateSessionKeysForSecureMessaging(byte[] localRandom, byte[] cardRandom) {
        logDebug(decodeString((char) 0, 25, 296).intern());
        byte[] counter = {0, 1};
        // Byte.MIN_VALUE is 0x80, so this field reads 0x0080, which is 128 bits.
        byte[] keyLength = {0, Byte.MIN_VALUE};
        // Mixes the randoms into 26 bytes: local[0..2] followed by local[2..8] XOR card[0..6],
        // then card[6..16], then local[8..16]. That gives 2+6+10+8 bytes.
        byte[] randomMix = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{Arrays.copyOfRange(localRandom, 0, 2), ((ByteUtils) ServiceLocator.getProvider()).xor(Arrays.copyOfRange(localRandom, 2, 8), Arrays.copyOfRange(cardRandom, 0, 6)), Arrays.copyOfRange(cardRandom, 6, 16), Arrays.copyOfRange(localRandom, 8, 16)});
        // Each session vector is 32 bytes: a 2-byte label (A5 5A for encryption, 5A A5 for MAC),
        // the counter, the key length and the 26-byte mix.
        byte[] sv1 = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{new byte[]{-91, 90}, counter, keyLength, randomMix});
        logDebug(new StringBuilder().append(decodeString('\u2d20', 30, 321).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(sv1)).toString());
        byte[] sv2 = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{new byte[]{90, -91}, counter, keyLength, randomMix});
        logDebug(new StringBuilder().append(decodeString('\u0506', 23, 351).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(sv2)).toString());
        // Both session keys are ECB encryptions of their vectors under the long-term authKey.
        byte[] encSessionKey = this.aesECBModeCryptoGram.encryptBlock(this.authKey, sv1);
        logDebug(new StringBuilder().append(decodeString('\udd7f', 27, 374).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(encSessionKey)).toString());
        byte[] macSessionKey = this.aesECBModeCryptoGram.encryptBlock(this.authKey, sv2);
        logDebug(new StringBuilder().append(decodeString((char) 0, 20, 401).intern()).append(((ByteUtils) ServiceLocator.getProvider()).toHexString(macSessionKey)).toString());
        // The keys are handed to the manager together with the block modes, so the method returns
        // null instead of key bytes.
        MFPSecureMessagingManager.getIns().setAESSessionKeysAndCryptoGram(encSessionKey, macSessionKey, this.aesCBCModeCryptoGram, this.aesECBModeCryptoGram);
        return null;
    }

    /**
     * Returns this so the call can be chained before initialize.
     */
    public AESSecureMessagingTypeInitializer setNonFirstAuthentication(boolean isNonFirstAuthentication) {
        this.isNonFirstAuthentication = isNonFirstAuthentication;
        return this;
    }

    /**
     * All three log helpers share one decoded tag and cast mLogger to AppLogger.
     */
    private void logError(String message) {
        ((AppLogger) this.mLogger).log(ILogger.LogLevel.ERROR, decodeString('\u0715', 33, 421).intern(), message);
    }

    private void logWarning(String message) {
        ((AppLogger) this.mLogger).log(ILogger.LogLevel.WARNING, decodeString('\u0715', 33, 421).intern(), message);
    }

    private void logInfo(String message) {
        ((AppLogger) this.mLogger).log(ILogger.LogLevel.INFO, decodeString('\u0715', 33, 421).intern(), message);
    }

    // Decodes a string stored in the shared character table.
    private static String decodeString(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each output character combines the table entry at offset+i, the per-call key and
            // decodeKey multiplied by the index i.
            chars[i] = (char) ((decodeKey * i) ^ (encodedChars[offset + i] ^ key));
        }
        return new String(chars);
    }
}
