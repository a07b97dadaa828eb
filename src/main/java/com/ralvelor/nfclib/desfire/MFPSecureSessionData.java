/*
 * Holds the state of one authenticated secure-messaging session: the key number and transaction
 * identifier fixed at construction, a command counter starting at zero, session encryption and MAC
 * keys with the AuthKey objects built from them, and an optional LRP master key. Either
 * constructor rejects a null or empty transaction identifier. The keys arrive later through
 * setSecureSessionKeys, which must run before the key getters return anything but null. toString
 * decodes its labels through decryptString and joins them with the field values.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.SecureSessionException;

import crypto.AuthKey;

import crypto.BlockHelper;

import crypto.BlockMode;

import crypto.cmac.ByteUtils;

class MFPSecureSessionData {
    private final int keyNumber;
    /**
     * Stored as the caller's array, not a copy, so later changes to that array show up here and in
     * toString.
     */
    private final byte[] transactionIdentifier;
    /**
     * Cloned from the caller's array in setSecureSessionKeys and null until that call;
     * sessionMACKey below follows the same rule.
     */
    private byte[] sessionENCKey;

    // Decodes an obfuscated string constant; the step counters only drive the branch conditions.
    private static String decryptString(boolean reverseOutput, int shift, int rotationIndex, int length,
                                        String input) {
        char[] w = input != null ? input.toCharArray() : null;
        char[] c = new char[length];
        int i = 0;
        while (i < length) {
            int v = stepSeed + 119;
            stepIndex = v % 128;
            if (v % 2 != 0) {
                c[i] = (char) (shift % w[i]);
                c[i] *= factor;
                i += 101;
                continue;
            }
            // Each input character is offset by shift and then reduced by factor, wrapping to 16
            // bits as char arithmetic does.
            c[i] = (char) (w[i] + shift);
            c[i] -= factor;
            i++;
        }
        // Rotates left by rotationIndex: for length 5 and rotationIndex 2, abcde becomes cdeab,
        // with chars 0 and 1 moved to the end.
        if (rotationIndex > 0) {
            int v = stepSeed + 71;
            stepIndex = v % 128;
            char[] copy = new char[length];
            System.arraycopy(c, 0, copy, 0, length);
            int split = length - rotationIndex;
            System.arraycopy(copy, 0, c, split, rotationIndex);
            System.arraycopy(copy, rotationIndex, c, 0, split);
        }
        // Reversal runs after the rotation, so the two steps always apply in that order.
        if (reverseOutput) {
            int v = stepSeed + 73;
            stepIndex = v % 128;
            char[] reversed = new char[length];
            for (int j = 0; j < length; j++) {
                reversed[j] = c[length - j - 1];
            }
            c = reversed;
        }
        return new String(c);
    }

    private byte[] sessionMACKey;
    private static int stepSeed = 1;
    /**
     * Starts at 0 in both constructors and is changed only through incrementCommandCounter.
     */
    private int commandCounter;
    /**
     * Subtracted from each shifted character in decryptString.
     */
    private static int factor = 181;
    private static int stepIndex = 0;
    /**
     * Null after the two-argument constructor; set by the three-argument one or by
     * setSecureSessionMasterKeyLRP, and both keep the array passed in without copying.
     */
    private byte[] secureSessionMasterKeyLRP;
    /**
     * Built by BlockMode.createKey from the cloned ENC key bytes; the MAC counterpart below is
     * built the same way from the MAC clone.
     */
    private AuthKey sessionENCKeyKeyData;
    private AuthKey sessionMACKeyKeyData;

    public MFPSecureSessionData(int keyNumber, byte[] transactionIdentifier) {
        super();
        // The transaction identifier must be present and non-empty; keyNumber is accepted as given
        // with no range check.
        if (transactionIdentifier == null || transactionIdentifier.length == 0) {
            throw new SecureSessionException(decryptString(true, 275, 25, 33, "").intern());
        }

        this.transactionIdentifier = transactionIdentifier;
        this.commandCounter = 0;
        this.secureSessionMasterKeyLRP = null;
        this.keyNumber = keyNumber;
    }

    public int getCommandCounter() {
        int seed = stepSeed;
        stepIndex = (seed + 105) % 128;
        int r = this.commandCounter;
        stepIndex = (seed + 7) % 128;
        return r;
    }

    public int getKeyNumber() {
        int step = stepSeed + 93;
        stepIndex = step % 128;
        int r = this.keyNumber;
        if (step % 2 != 0) {
            int unused = 38 / 0;
        }
        return r;
    }

    public byte[] getSecureSessionMasterKeyLRP() {
        int index = stepIndex;
        stepSeed = (index + 113) % 128;
        byte[] r = this.secureSessionMasterKeyLRP;
        stepSeed = (index + 39) % 128;
        return r;
    }

    public AuthKey getSessionENCKeyData() {
        int step = stepIndex + 39;
        stepSeed = step % 128;
        AuthKey r = this.sessionENCKeyKeyData;
        int next = stepSeed + 125;
        stepIndex = next % 128;
        if (next % 2 != 0) throw null;
        return r;
    }

    public AuthKey getSessionMACKeyData() {
        int seed = stepSeed;
        int step = seed + 113;
        stepIndex = step % 128;
        if (step % 2 != 0) throw null;
        AuthKey r = this.sessionMACKeyKeyData;
        seed += 35;
        stepIndex = seed % 128;
        if (seed % 2 != 0) throw null;
        return r;
    }

    public byte[] getTransactionIdentifier() {
        int seed = stepSeed;
        int step = seed + 55;
        stepIndex = step % 128;
        if (step % 2 != 0) throw null;
        byte[] r = this.transactionIdentifier;
        seed += 53;
        stepIndex = seed % 128;
        return r;
    }

    public void incrementCommandCounter() {
        int step = stepIndex + 59;
        int e = step % 128;
        stepSeed = e;
        this.commandCounter = step % 2 == 0 ? this.commandCounter - 1 : this.commandCounter + 1;
        e += 95;
        stepIndex = e % 128;
        if (e % 2 != 0) {
            int unused = 25 / 0;
        }
    }

    public void setSecureSessionKeys(BlockMode keyType, byte[] encKey, byte[] macKey) {
        stepIndex = (stepSeed + 39) % 128;
        // Cloning keeps the session keys independent of the caller's arrays; a null encKey fails
        // here before any field changes, while a null macKey fails after sessionENCKey is already
        // set.
        this.sessionENCKey = encKey.clone();
        this.sessionMACKey = macKey.clone();
        // Both AuthKey objects come from the clones with the same BlockMode, so the ENC and MAC
        // keys share keyType.
        this.sessionENCKeyKeyData = keyType.createKey(this.sessionENCKey);
        this.sessionMACKeyKeyData = keyType.createKey(this.sessionMACKey);
        stepSeed = (stepIndex + 35) % 128;
    }

    public void setSecureSessionMasterKeyLRP(byte[] mkLRP) {
        int step = stepIndex + 107;
        int next = step % 128;
        stepSeed = next;
        this.secureSessionMasterKeyLRP = mkLRP;
        if (step % 2 == 0) throw null;
        next += 73;
        stepIndex = next % 128;
        if (next % 2 != 0) throw null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each label is appended through InternedAppender, and the helper it returns formats the
        // next byte array as hex; labels and values alternate until the closing brace.
        BlockHelper helper = InternedAppender.appendInterned(decryptString(true, 282, 14, 43, ""), sb);
        sb.append(((ByteUtils) helper).toHexString(this.transactionIdentifier));
        BlockHelper helper1 = InternedAppender.appendInterned(decryptString(true, 276, 9, 28, ""), sb);
        sb.append(((ByteUtils) helper1).toHexString(this.secureSessionMasterKeyLRP));
        sb.append(decryptString(false, 275, 8, 17, "").intern());
        sb.append(this.commandCounter);
        BlockHelper helper2 = InternedAppender.appendInterned(decryptString(false, 269, 2, 16, ""), sb);
        sb.append(((ByteUtils) helper2).toHexString(this.sessionENCKey));
        sb.append(decryptString(false, 272, 10, 23, "").intern());
        sb.append(this.sessionENCKeyKeyData);
        BlockHelper helper3 = InternedAppender.appendInterned(decryptString(false, 269, 14, 16, ""), sb);
        String r = sb.append(((ByteUtils) helper3).toHexString(this.sessionMACKey))
                .append(decryptString(false, 271, 9, 23, "").intern())
                .append(this.sessionMACKeyKeyData).append('}').toString();
        int step = stepSeed + 93;
        stepIndex = step % 128;
        if (step % 2 != 0) throw null;
        return r;
    }

    /**
     * Same check as the two-argument constructor, but also takes the LRP master key, stored
     * without copying.
     */
    public MFPSecureSessionData(int keyNumber, byte[] transactionIdentifier, byte[] sessionMasterKeyLRP) {

        super();
        if (transactionIdentifier == null || transactionIdentifier.length == 0) {
            throw new SecureSessionException(decryptString(true, 275, 25, 33, "").intern());
        }
        this.transactionIdentifier = transactionIdentifier;
        this.commandCounter = 0;
        this.secureSessionMasterKeyLRP = sessionMasterKeyLRP;
        this.keyNumber = keyNumber;
    }
}
