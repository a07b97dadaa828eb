/*
 * Holds extra per-file settings on top of the inherited data-file settings: five boolean flags and
 * nine byte arrays, each with its own accessor, plus a toString that lists them all. Every
 * accessor and toString also moves two static counters, rollingCounter and rollingIndex. Because
 * those counters are shared by every instance, calls made anywhere in the class change what later
 * calls see. Many accessors test the parity of a counter sum and either return or throw, so
 * whether a call completes depends on the calls made before it. decodeString builds each label in
 * toString from keyChars, a mask and an offset, stepping the same counters.
 */
package com.ralvelor.nfclib.desfire;

import crypto.BlockHelper;
import crypto.cmac.ByteUtils;

public final class NTAG424DNAFileSettings extends MFPDESFireFile.DataFileSettings {
    /**
     * The flags are independent fields; setting one never changes another, and the constructor
     * leaves all five false.
     */
    private boolean isSDMEnabled;
    private boolean isUIDMirroringEnabled;
    private boolean isSDMReadCounterEnabled;
    private boolean isSDMReadCounterLimitEnabled;
    private boolean isSDMEncryptFileDataEnabled;
    /**
     * The array fields start null, and their setters store the caller's array reference as is, so
     * later changes to that array show up here and in toString.
     */
    private byte[] sdmAccessRights;
    private byte[] uidOffset;
    private byte[] sdmReadCounterOffset;
    private byte[] sdmReadCounterLimit;
    private byte[] piccDataOffset;
    private byte[] sdmMacInputOffset;
    private byte[] sdmEncryptionOffset;
    private byte[] sdmEncryptionLength;
    private byte[] sdmMacOffset;

    @Override
    public final String toString() {
        // Each decoded label is followed by one field: booleans go through append, and arrays are
        // printed as hex by the helper that appendInterned returns.
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString(32, '\0', 0).intern());
        sb.append(this.fileType.getFileType());
        sb.append(decodeString(20, '\ucf82', 32).intern());
        sb.append(this.communicationMode);
        sb.append(decodeString(13, '\0', 52).intern());
        sb.append(this.readAccess);
        sb.append(decodeString(14, '\u148c', 65).intern());
        sb.append(this.writeAccess);
        sb.append(decodeString(18, '\0', 79).intern());
        sb.append(this.readWriteAccess);
        sb.append(decodeString(15, '\uf650', 97).intern());
        sb.append(this.changeAccess);
        sb.append(decodeString(13, '\u0d8d', 112).intern());
        sb.append(this.isSDMEnabled);
        sb.append(decodeString(24, '\0', 125).intern());
        sb.append(this.isUIDMirroringEnabled);
        sb.append(decodeString(26, '\0', 149).intern());
        sb.append(this.isSDMReadCounterEnabled);
        sb.append(decodeString(31, '\u546e', 175).intern());
        sb.append(this.isSDMReadCounterLimitEnabled);
        sb.append(decodeString(30, '\0', 206).intern());
        sb.append(this.isSDMEncryptFileDataEnabled);
        // From here each label is added through InternedAppender, and the helper it returns is
        // cast to ByteUtils to format the next array.
        BlockHelper helper = InternedAppender.appendInterned(decodeString(18, '\0', 236), sb);
        sb.append(((ByteUtils) helper).toHexString(this.sdmAccessRights));
        helper = InternedAppender.appendInterned(decodeString(12, '\0', 254), sb);
        sb.append(((ByteUtils) helper).toHexString(this.uidOffset));
        helper = InternedAppender.appendInterned(decodeString(23, '\0', 266), sb);
        sb.append(((ByteUtils) helper).toHexString(this.sdmReadCounterOffset));
        helper = InternedAppender.appendInterned(decodeString(17, '\ua2d6', 289), sb);
        sb.append(((ByteUtils) helper).toHexString(this.piccDataOffset));
        helper = InternedAppender.appendInterned(decodeString(20, '\0', 306), sb);
        sb.append(((ByteUtils) helper).toHexString(this.sdmMacInputOffset));
        helper = InternedAppender.appendInterned(decodeString(22, '\0', 326), sb);
        sb.append(((ByteUtils) helper).toHexString(this.sdmEncryptionOffset));
        helper = InternedAppender.appendInterned(decodeString(22, '\0', 348), sb);
        sb.append(((ByteUtils) helper).toHexString(this.sdmEncryptionLength));
        helper = InternedAppender.appendInterned(decodeString(15, '\uf727', 370), sb);
        sb.append(((ByteUtils) helper).toHexString(this.sdmMacOffset));
        helper = InternedAppender.appendInterned(decodeString(22, '\u5266', 385), sb);
        sb.append(((ByteUtils) helper).toHexString(this.sdmReadCounterLimit));
        sb.append('}');
        String result = sb.toString();
        // Only rollingIndex moves after the text is built, taken from whatever rollingCounter the
        // last decodeString call left.
        rollingIndex = (rollingCounter + 89) % 128;
        return result;
    }

    // Rolling state shared by all members; the parity of each step selects the branch taken.
    private static int rollingCounter;
    /**
     * rollingIndex starts at 1 and rollingCounter at 0. Each update adds a positive constant and
     * reduces mod 128, so both stay within 0 to 127.
     */
    private static int rollingIndex = 1;
    private static char[] keyChars = {};
    private static long key = 4143313556799311237L;

    /**
     * Each pass sets rollingCounter to rollingIndex plus 57, then rollingIndex to that plus 115,
     * both mod 128, a net gain of 44. Since 44 is even, rollingIndex keeps its parity, so every
     * pass of one call takes the same branch, fixed by rollingIndex on entry.
     */
    private static String decodeString(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; ) {
            // With rollingIndex 1, step is 58, which is even. The xor branch runs, i goes up by
            // one, and rollingIndex becomes (58 + 115) % 128 = 45.
            int step = rollingIndex + 57;
            rollingCounter = step % 128;
            if (step % 2 != 0) {
                // On the odd path the char is read at offset times i and combined with the mask by
                // AND, and i jumps by 43, so the chars in between stay zero.
                chars[i] = (char) (mask & (keyChars[offset * i] ^ (i / key)));
                i += 43;
            } else {
                // On the even path the char is read at offset plus i and xored with the mask, and
                // i goes up by one, so every position gets filled.
                chars[i] = (char) (mask ^ (keyChars[offset + i] ^ (i * key)));
                i++;
            }
            rollingIndex = (rollingCounter + 115) % 128;
        }
        return new String(chars);
    }

    /**
     * Only the inherited settings are passed on, so the flags here start false and the arrays
     * null.
     */
    public NTAG424DNAFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
        super(communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
    }

    /**
     * No branch here. The first write is overwritten, and rollingIndex ends at rollingCounter plus
     * 67 mod 128.
     */
    public final boolean isSDMEnabled() {
        int start = rollingCounter;
        rollingIndex = (start + 35) % 128;
        boolean flag = this.isSDMEnabled;
        rollingIndex = (start + 67) % 128;
        return flag;
    }

    /**
     * Stores unconditionally. With rollingIndex 1, rollingCounter becomes 102 and rollingIndex
     * (102 + 45) % 128 = 19.
     */
    public final void setSDMEnabled(boolean enabled) {
        int step = rollingIndex + 101;
        rollingCounter = step % 128;
        this.isSDMEnabled = enabled;
        rollingIndex = (rollingCounter + 45) % 128;
    }

    /**
     * next has the parity of rollingCounter + 52, so the flag comes back only when rollingCounter
     * is even on entry. From 0, rollingIndex becomes 19, next is 52, and the flag is returned.
     */
    public final boolean isUIDMirroringEnabled() {
        int step = rollingCounter + 19;
        rollingIndex = step % 128;
        boolean flag = this.isUIDMirroringEnabled;
        int next = rollingIndex + 33;
        rollingCounter = next % 128;
        if (next % 2 == 0) {
            return flag;
        }
        throw new NullPointerException();
    }

    /**
     * The flag is stored before the parity test, so it keeps its new value even when
     * ArithmeticException is thrown. From rollingIndex 1, rollingCounter is 122 and next is 193,
     * which is odd, so the call returns and rollingIndex becomes 65.
     */
    public final void setUIDMirroringEnabled(boolean enabled) {
        int step = rollingIndex + 121;
        rollingCounter = step % 128;
        this.isUIDMirroringEnabled = enabled;
        int next = rollingCounter + 71;
        rollingIndex = next % 128;
        if (next % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    /**
     * No branch here; rollingCounter ends at rollingIndex plus 65 mod 128.
     */
    public final boolean isSDMReadCounterEnabled() {
        int start = rollingIndex;
        rollingCounter = (start + 115) % 128;
        boolean flag = this.isSDMReadCounterEnabled;
        rollingCounter = (start + 65) % 128;
        return flag;
    }

    /**
     * Stores the flag, then throws ArithmeticException when rollingIndex is even on entry, which
     * makes step odd; rollingIndex itself is left unchanged.
     */
    public final void setSDMReadCounterEnabled(boolean enabled) {
        int step = rollingIndex + 125;
        rollingCounter = step % 128;
        this.isSDMReadCounterEnabled = enabled;
        if (step % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    /**
     * Both tests depend only on the parity of rollingIndex. An odd value returns the flag, while
     * an even value throws NullPointerException before the field is read.
     */
    public final boolean isSDMReadCounterLimitEnabled() {
        int start = rollingIndex;
        int step = start + 41;
        rollingCounter = step % 128;
        if (step % 2 == 0) {
            boolean flag = this.isSDMReadCounterLimitEnabled;
            int next = start + 11;
            rollingCounter = next % 128;
            if (next % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            return flag;
        }
        throw new NullPointerException();
    }

    /**
     * Stores first, then returns only when rollingIndex is odd; with an even value the new flag is
     * kept but NullPointerException is thrown.
     */
    public final void setSDMReadCounterLimitEnabled(boolean enabled) {
        int step = rollingIndex + 37;
        rollingCounter = step % 128;
        this.isSDMReadCounterLimitEnabled = enabled;
        if (step % 2 == 0) {
            return;
        }
        throw new NullPointerException();
    }

    /**
     * step and next are both odd exactly when rollingCounter is even, so the flag comes back then
     * and NullPointerException follows otherwise.
     */
    public final boolean isSDMEncryptFileDataEnabled() {
        int start = rollingCounter;
        int step = start + 37;
        rollingIndex = step % 128;
        if (step % 2 != 0) {
            boolean flag = this.isSDMEncryptFileDataEnabled;
            int next = start + 121;
            rollingIndex = next % 128;
            if (next % 2 != 0) {
                return flag;
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    /**
     * No branch here; rollingCounter ends at rollingIndex plus 123 mod 128.
     */
    public final void setSDMEncryptFileDataEnabled(boolean enabled) {
        int start = rollingIndex;
        rollingCounter = (start + 87) % 128;
        this.isSDMEncryptFileDataEnabled = enabled;
        rollingCounter = (start + 123) % 128;
    }

    /**
     * No branch here. The stored reference itself is returned, and rollingIndex ends at
     * rollingCounter plus 83 mod 128.
     */
    public final byte[] getSdmAccessRights() {
        int start = rollingCounter;
        rollingIndex = (start + 85) % 128;
        byte[] sdmAccessRights = this.sdmAccessRights;
        rollingIndex = (start + 83) % 128;
        return sdmAccessRights;
    }

    /**
     * Stores, then returns when rollingCounter is even, which makes next odd; an odd
     * rollingCounter throws ArithmeticException.
     */
    public final void setSdmAccessRights(byte[] sdmAccessRights) {
        int start = rollingCounter;
        rollingIndex = (start + 125) % 128;
        this.sdmAccessRights = sdmAccessRights;
        int next = start + 97;
        rollingIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw new ArithmeticException("/ by zero");
    }

    /**
     * Returns when rollingCounter is even, since step is then odd; otherwise it throws
     * ArithmeticException.
     */
    public final byte[] getUidOffset() {
        int step = rollingCounter + 79;
        rollingIndex = step % 128;
        byte[] uidOffset = this.uidOffset;
        if (step % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        return uidOffset;
    }

    /**
     * Returns when rollingIndex is odd; otherwise the value stays stored and NullPointerException
     * is thrown.
     */
    public final void setUidOffset(byte[] uidOffset) {
        int start = rollingIndex;
        rollingCounter = (start + 97) % 128;
        this.uidOffset = uidOffset;
        int next = start + 29;
        rollingCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Returns when rollingIndex is odd. With rollingIndex 1, step is 20, so rollingCounter becomes
     * 20 and the array is returned.
     */
    public final byte[] getSdmReadCounterOffset() {
        int step = rollingIndex + 19;
        rollingCounter = step % 128;
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        if (step % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return sdmReadCounterOffset;
    }

    /**
     * The field is written either way, and the call returns only when rollingCounter is even.
     */
    public final void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
        int step = rollingCounter + 11;
        rollingIndex = step % 128;
        this.sdmReadCounterOffset = sdmReadCounterOffset;
        if (step % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    /**
     * No branch here; rollingCounter ends at rollingIndex plus 101 mod 128.
     */
    public final byte[] getSdmReadCounterLimit() {
        int start = rollingIndex;
        rollingCounter = (start + 55) % 128;
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        rollingCounter = (start + 101) % 128;
        return sdmReadCounterLimit;
    }

    /**
     * The assignment happens before the test, and the call returns only when rollingCounter is
     * even.
     */
    public final void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
        int step = rollingCounter + 47;
        rollingIndex = step % 128;
        this.sdmReadCounterLimit = sdmReadCounterLimit;
        if (step % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    /**
     * The field is read only on the odd-step path, which is reached when rollingCounter is even.
     */
    public final byte[] getPiccDataOffset() {
        int step = rollingCounter + 55;
        rollingIndex = step % 128;
        if (step % 2 != 0) {
            return this.piccDataOffset;
        }
        throw new NullPointerException();
    }

    public final void setPiccDataOffset(byte[] piccDataOffset) {
        int step = rollingCounter + 59;
        rollingIndex = step % 128;
        this.piccDataOffset = piccDataOffset;
        if (step % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    /**
     * An odd rollingIndex makes both step and next even, so the field is returned. An even
     * rollingIndex throws ArithmeticException at the first test.
     */
    public final byte[] getSdmMacInputOffset() {
        int start = rollingIndex;
        int step = start + 81;
        rollingCounter = step % 128;
        byte[] sdmMacInputOffset = this.sdmMacInputOffset;
        if (step % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        int next = start + 115;
        rollingCounter = next % 128;
        if (next % 2 == 0) {
            return sdmMacInputOffset;
        }
        throw new NullPointerException();
    }

    /**
     * Returns when rollingIndex is odd, after also setting rollingCounter to rollingIndex plus 39
     * mod 128.
     */
    public final void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
        int start = rollingIndex;
        int step = start + 5;
        rollingCounter = step % 128;
        this.sdmMacInputOffset = sdmMacInputOffset;
        if (step % 2 == 0) {
            rollingCounter = (start + 39) % 128;
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Returns when rollingIndex is odd, leaving rollingCounter at rollingIndex plus 35 mod 128.
     */
    public final byte[] getSdmEncryptionOffset() {
        int start = rollingIndex;
        int step = start + 75;
        rollingCounter = step % 128;
        if (step % 2 == 0) {
            byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
            rollingCounter = (start + 35) % 128;
            return sdmEncryptionOffset;
        }
        throw new NullPointerException();
    }

    /**
     * No branch here. From rollingIndex 1, rollingCounter is 118 and rollingIndex becomes (118 +
     * 111) % 128 = 101.
     */
    public final void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
        int step = rollingIndex + 117;
        rollingCounter = step % 128;
        this.sdmEncryptionOffset = sdmEncryptionOffset;
        rollingIndex = (rollingCounter + 111) % 128;
    }

    /**
     * Returns when rollingCounter is even, which makes step odd.
     */
    public final byte[] getSdmEncryptionLength() {
        int step = rollingCounter + 65;
        rollingIndex = step % 128;
        if (step % 2 != 0) {
            return this.sdmEncryptionLength;
        }
        throw new NullPointerException();
    }

    public final void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
        int step = rollingCounter + 121;
        rollingIndex = step % 128;
        this.sdmEncryptionLength = sdmEncryptionLength;
        if (step % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    /**
     * No branch here. rollingCounter is set from rollingIndex plus 71, then rollingIndex from that
     * plus 41, both mod 128.
     */
    public final byte[] getSdmMacOffset() {
        int step = rollingIndex + 71;
        rollingCounter = step % 128;
        byte[] sdmMacOffset = this.sdmMacOffset;
        rollingIndex = (rollingCounter + 41) % 128;
        return sdmMacOffset;
    }

    /**
     * No branch here. rollingIndex is set first and rollingCounter is derived from it, the reverse
     * of the getter's order.
     */
    public final void setSdmMacOffset(byte[] sdmMacOffset) {
        int step = rollingCounter + 23;
        rollingIndex = step % 128;
        this.sdmMacOffset = sdmMacOffset;
        rollingCounter = (rollingIndex + 89) % 128;
    }
}
