/*
 * Wraps an Android NfcV tag as an IsoDepConnection and rethrows IOExceptions from connect,
 * transceive and close as CryptoException. The tag, the key array and two counters are static, so
 * a new instance swaps the tag for all instances, and the methods update the counters modulo 128
 * as they run. getTagInfo caches one CardInfo per instance, while readInfo connects when needed
 * and builds its request from the tag's UID.
 */
package nfc.card;

import android.nfc.tech.NfcV;

import cipher.XorBlockCipher;

import java.io.IOException;
import java.util.Arrays;

import nfc.connection.IsoDepConnection;
import exceptions.CryptoException;
import exceptions.UnsupportedCipherException;

public class NfcVConnection implements IsoDepConnection {
    /**
     * Filled by initKeySchedule in the static initializer; setTimeout decrypts with a clone, so
     * this array is left unchanged.
     */
    public static int[] cipherKey;
    /** Rolling state counters, updated on every call. */
    public static int stateCounter = 1;
    /**
     * Static: the tag of the most recently constructed instance is the one that every instance
     * talks to.
     */
    public static NfcV nfcV;
    public static int stateIndex;
    /**
     * Built lazily by getTagInfo and then returned unchanged on later calls.
     */
    public CardInfo cardInfo = null;

    static {
        initKeySchedule();
        nfcV = null;
        // With stateCounter starting at 1, this gives (1 + 25) % 128 = 26.
        stateIndex = (stateCounter + 25) % 128;
        boolean oddState = (stateCounter + 25) % 2 != 0;
        if (oddState) {
            int n = 8 / 0;
        }
    }

    /**
     * Replaces the shared static tag, so earlier instances now use this tag too.
     */
    public NfcVConnection(NfcV tag) {
        nfcV = tag;
    }

    @Override
    public boolean isConnected() {
        stateIndex = (stateCounter + 27) % 128;
        boolean connected = nfcV.isConnected();

        stateIndex = (stateCounter + 37) % 128;
        boolean evenState = (stateCounter + 37) % 2 == 0;
        if (evenState) {
            return connected;
        }
        throw null;
    }
    @Override
    public CardInfo getTagInfo() {
        stateIndex = (stateCounter + 25) % 128;
        // Only the first call on an instance reads the tag; historicalBytes stays null because
        // NfcV offers no historical bytes.
        if (this.cardInfo == null) {
            this.cardInfo = new CardInfo();
            this.cardInfo.maxTransceiveLength = nfcV.getMaxTransceiveLength();
            nfcV.getResponseFlags();
            this.cardInfo.historicalBytes = null;
            this.cardInfo.dsfId = nfcV.getDsfId();
            this.cardInfo.uid = nfcV.getTag().getId();
            return this.cardInfo;
        }

        // On the cached path, a stateIndex of 26 gives stateCounter (26 + 121) % 128 = 19.
        stateCounter = (stateIndex + 121) % 128;
        return this.cardInfo;
    }
    /**
     * Get System Information (0x2B, high data rate, addressed with the tag's UID). The data is the answer
     * from the UID on (LSB first), then what the information flags announce: DSFID, AFI, memory size, IC
     * reference. Connects first when the tag isn't connected yet.
     */
    @Override
    public TagData readInfo() {
        if (!isConnected()) {
            connect();
        }
        byte[] uid = nfcV.getTag().getId();
        // The frame is one flags byte, one command byte and the UID, so an 8-byte UID gives a
        // 10-byte command.
        byte[] command = new byte[2 + uid.length];
        command[0] = 0x22;
        command[1] = 0x2B;
        System.arraycopy(uid, 0, command, 2, uid.length);
        byte[] answer = transceive(command);
        TagData info = new TagData();
        // An answer of exactly two bytes gives empty data, and an answer shorter than two bytes
        // makes copyOfRange throw.
        info.data = Arrays.copyOfRange(answer, 2, answer.length);
        return info;
    }

    @Override
    public byte[] transceive(byte[] dataIn) {
        stateIndex = (stateCounter + 87) % 128;
        boolean oddState = (stateCounter + 87) % 2 != 0;

        try {
            // TagLostException is an IOException, so a lost tag also surfaces as CryptoException
            // carrying only its message.
            byte[] response = nfcV.transceive(dataIn);
            if (oddState) {
                int n = 8 / 0;
            }

            stateIndex = (stateCounter + 107) % 128;
            return response;
        }
        catch (IOException e) {
            throw new CryptoException(e.getMessage());
        }
    }
    @Override
    public void close() {
        stateCounter = ((stateIndex + 117) % 128);
        try {
            nfcV.close();
        }
        catch (IOException ex) {
            throw new CryptoException(ex.getMessage());
        }

        stateIndex = (stateCounter + 101) % 128;
        boolean evenState = (stateCounter + 101) % 2 == 0;
        if (evenState) {
            return;
        }
        throw null;
    }
    @Override
    public void setTimeout(long timeout) {
        // decodes the failure message and throws it
        int[] encoded = {};
        char[] buf = new char[4];
        char[] hexChars = new char[56];
        int[] keySchedule = cipherKey.clone();

        stateIndex = (stateCounter + 69) % 128;

        int count = 0;
        // Each pass unpacks two ints into four 16-bit chars (high half, then low half), decrypts
        // them as one block with the cloned key and stores them at twice count; count 2, for
        // example, fills hexChars 4 to 7 from encoded[2] and encoded[3], so 14 passes fill 56
        // chars and the first 54 form the message.
        while (count < 28) {
            stateIndex = (stateCounter + 63) % 128;
            buf[0] = (char)(encoded[count] >> 16);
            buf[1] = (char) encoded[count];
            buf[2] = (char)(encoded[count + 1] >> 16);
            buf[3] = (char) encoded[count + 1];
            XorBlockCipher.decryptBlock(buf, keySchedule, false);
            hexChars[(count << 1)] = buf[0];
            hexChars[(count << 1) + 1] = buf[1];
            hexChars[(count << 1) + 2] = buf[2];
            hexChars[(count << 1) + 3] = buf[3];
            count += 2;
        }
        throw new UnsupportedCipherException(new String(hexChars, 0, 54).intern());
    }
    @Override
    public void connect() {
        stateCounter = ((stateIndex + 81) % 128);
        boolean evenState = ((stateIndex + 81) % 2 == 0);
        try {
            nfcV.connect();
            if (evenState) {
                throw null;
            }
        }
        catch (IOException e) {
            throw new CryptoException(e.getMessage());
        }
        stateIndex = (stateCounter + 125) % 128;
    }
/** Initializes internal cipher key schedule. */
public static void initKeySchedule() {
    cipherKey = new int[]{};
}
}
