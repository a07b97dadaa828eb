/*
 * Holds the extra settings a data file carries on top of the inherited DataFileSettings: six
 * boolean switches and ten byte-array values for SDM, TT status and UID mirroring. Each getter and
 * setter reads or writes one instance field directly. Along the way it advances two static
 * counters, flowStateA and flowStateB, which are shared by every instance and every accessor, so
 * the counter values a call sees depend on all earlier calls. Several accessors return normally
 * only for one parity of the counter they read on entry. toString builds a one-line description
 * from labels decoded out of a shared character table, with the array and access values written in
 * hex.
 */
package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;
import crypto.BlockHelper;

import java.util.Objects;

/**
 * Inherits fileType, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess and
 * fileSize from DataFileSettings, and toString reads them directly; everything SDM-related lives
 * only in this subclass.
 */
public final class NTAG424DNATTFileSettings extends MFPDESFireFile.DataFileSettings {
    // Counters that drive the opaque control-flow branches in the accessors below.
    private static int flowStateA;
    /**
     * Starts at 1 while flowStateA starts at 0; every update in this class stores a non-negative
     * sum reduced modulo 128, so both counters stay in 0..127, and their parity is what the
     * accessors branch on.
     */
    private static int flowStateB = 1;
    private static char[] encodedChars = {};
    /**
     * Mixed into each decoded character by decodeString as index times this value; the cast to
     * char keeps only the low 16 bits of that long expression.
     */
    private static long decodeMask = -277162686686321649L;
    /**
     * Six switches that start false until their setters run; toString prints them in a fixed order
     * ahead of the array values.
     */
    private boolean isSDMEnabled;
    private boolean isSDMEncryptFileDataEnabled;
    private boolean isSDMReadCounterEnabled;
    private boolean isSDMReadCounterLimitEnabled;
    private boolean isTTStatusEnabled;
    private boolean isUIDMirroringEnabled;
    /**
     * Ten arrays, null until set; each setter stores the caller's array reference itself, so later
     * changes to that array show through the getters and toString.
     */
    private byte[] piccDataOffset;
    private byte[] sdmAccessRights;
    private byte[] sdmEncryptionLength;
    private byte[] sdmEncryptionOffset;
    private byte[] sdmMacInputOffset;
    private byte[] sdmMacOffset;
    private byte[] sdmReadCounterLimit;
    private byte[] sdmReadCounterOffset;
    private byte[] ttStatusOffset;
    private byte[] uidOffset;

    // Decodes a string of the given length from encodedChars, starting at offset.
    private static String decodeString(int length, char key, int offset) {
        char[] chars = new char[length];
        int step = flowStateB + 101;
        flowStateA = step % 128;
        int parity = step % 2;
        int index = 0;
        while ((index < length ? 0 : 1) != 1) {
            // flowStateB is not changed inside the loop, so loopStep has the same parity on every
            // pass, and one call takes the same branch for all of its characters.
            int loopStep = flowStateB + 59;
            flowStateA = loopStep % 128;
            if (loopStep % 2 != 0) {
                chars[index] = (char) (int) (encodedChars[offset % index] % (index - decodeMask) / key);
                index += 100;
                continue;
            }
            // With offset 38 and length 24 this reads encodedChars[38] through encodedChars[61];
            // index is both the position in chars and the distance from offset.
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeMask ^ key);
            index++;
        }
        return new String(chars);
    }

    /**
     * Only the five inherited settings are set here; the SDM switches stay false and the SDM
     * arrays stay null until their setters are called.
     */
    public NTAG424DNATTFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess, byte readWriteAccess, byte changeAccess) {
        super(communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
    }

    /**
     * Returns the stored array itself and moves flowStateA twice, each time from flowStateB; with
     * flowStateB at 1, step is 90, and flowStateA ends at 66.
     */
    public final byte[] getPiccDataOffset() {
        int stateB = flowStateB;
        int step = stateB + 89;
        flowStateA = step % 128;
        int parity = step % 2;
        byte[] piccDataOffset = this.piccDataOffset;
        int nextStep = stateB + 65;
        flowStateA = nextStep % 128;
        int nextParity = nextStep % 2;
        return piccDataOffset;
    }

    /**
     * Reads flowStateA and writes flowStateB; the field is handed back only when flowStateA+57 is
     * odd, that is when flowStateA is even on entry. For example, 0 gives 43 and then 57 in
     * flowStateB and a normal return.
     */
    public final byte[] getSdmAccessRights() {
        int stateA = flowStateA;
        int step = stateA + 43;
        flowStateB = step % 128;
        int parity = step % 2;
        byte[] sdmAccessRights = this.sdmAccessRights;
        int nextStep = stateA + 57;
        flowStateB = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            return sdmAccessRights;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * No branch: with flowStateA at 10, flowStateB becomes 95 and then 77 before the stored array
     * is returned.
     */
    public final byte[] getSdmEncryptionLength() {
        int stateA = flowStateA;
        int step = stateA + 85;
        flowStateB = step % 128;
        int parity = step % 2;
        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        int nextStep = stateA + 67;
        flowStateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return sdmEncryptionLength;
    }

    /**
     * Returns the field when flowStateA+79 is odd, i.e. when flowStateA is even; from 0,
     * flowStateB becomes 79.
     */
    public final byte[] getSdmEncryptionOffset() {
        int step = flowStateA + 79;
        flowStateB = step % 128;
        if ((step % 2 == 0 ? 32 : 90) != 32) {
            return sdmEncryptionOffset;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns when flowStateA+91 is odd; from flowStateA 0, flowStateB becomes 91 and flowStateA
     * then becomes (91+73)%128 = 36.
     */
    public final byte[] getSdmMacInputOffset() {
        int step = flowStateA + 91;
        int stateB = step % 128;
        flowStateB = stateB;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            byte[] sdmMacInputOffset = this.sdmMacInputOffset;
            stateB += 73;
            flowStateA = stateB % 128;
            int parity = stateB % 2;
            return sdmMacInputOffset;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Both branches read the same field; the else branch is the one that returns, and it is taken
     * when flowStateB+3 is even. From flowStateB 1, step is 4, so the field is read and flowStateA
     * ends at 42.
     */
    public final byte[] getSdmMacOffset() {
        int stateB = flowStateB;
        int step = stateB + 3;
        flowStateA = step % 128;
        byte[] sdmMacOffset;
        if ((step % 2 != 0 ? 6 : 11) != 11) {
            sdmMacOffset = this.sdmMacOffset;
            try {
                int trap = 32 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            sdmMacOffset = this.sdmMacOffset;
        }
        stateB += 41;
        flowStateA = stateB % 128;
        int parity = stateB % 2;
        return sdmMacOffset;
    }

    /**
     * No branch: from flowStateA 0, flowStateB goes to 5 and then to 33.
     */
    public final byte[] getSdmReadCounterLimit() {
        int stateA = flowStateA;
        int step = stateA + 5;
        flowStateB = step % 128;
        int parity = step % 2;
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        int nextStep = stateA + 33;
        flowStateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return sdmReadCounterLimit;
    }

    /**
     * flowStateA is set from flowStateB and then feeds flowStateB back; from flowStateB 1,
     * flowStateA is 86 and flowStateB ends at (86+103)%128 = 61.
     */
    public final byte[] getSdmReadCounterOffset() {
        int step = flowStateB + 85;
        int stateA = flowStateA = step % 128;
        int parity = step % 2;
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        int nextStep = stateA + 103;
        flowStateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return sdmReadCounterOffset;
    }

    /**
     * Returns through the else branch when flowStateB+85 is even; from flowStateB 1, flowStateA
     * becomes 86. Unlike most accessors here, it moves only one counter.
     */
    public final byte[] getTtStatusOffset() {
        int step = flowStateB + 85;
        flowStateA = step % 128;
        byte[] ttStatusOffset;
        if ((step % 2 != 0 ? 35 : 60) != 60) {
            ttStatusOffset = this.ttStatusOffset;
            try {
                int trap = 25 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            ttStatusOffset = this.ttStatusOffset;
        }
        return ttStatusOffset;
    }

    /**
     * Returns when flowStateB+67 is even, i.e. when flowStateB is odd; from 1, flowStateA goes to
     * 44 and then to 68.
     */
    public final byte[] getUidOffset() {
        int stateB = flowStateB;
        int step = stateB + 43;
        flowStateA = step % 128;
        int parity = step % 2;
        byte[] uidOffset = this.uidOffset;
        int nextStep = stateB + 67;
        flowStateA = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) != 0) {
            return uidOffset;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Two parity checks must both pass: flowStateB+19 even, then that remainder plus 23 odd. From
     * flowStateB 1, step is 20 and flowStateA is 20; then 43 is odd, so flowStateB is 43 and the
     * flag is returned.
     */
    public final boolean isSDMEnabled() {
        int step = flowStateB + 19;
        int stateA = step % 128;
        flowStateA = stateA;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            boolean isSDMEnabled = this.isSDMEnabled;
            stateA += 23;
            flowStateB = stateA % 128;
            if ((stateA % 2 == 0 ? 1 : 0) != 1) {
                return isSDMEnabled;
            }
            try {
                int trap = 75 / 0;
                return isSDMEnabled;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * From flowStateB 1, step 120 is even, so the plain branch reads the flag and flowStateA is
     * 120; then 155 is odd, flowStateB becomes 155%128 = 27, and the flag is returned.
     */
    public final boolean isSDMEncryptFileDataEnabled() {
        int step = flowStateB + 119;
        int stateA = step % 128;
        flowStateA = stateA;
        boolean isSDMEncryptFileDataEnabled;
        if ((step % 2 != 0 ? 69 : 50) != 50) {
            isSDMEncryptFileDataEnabled = this.isSDMEncryptFileDataEnabled;
            try {
                int trap = 23 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            isSDMEncryptFileDataEnabled = this.isSDMEncryptFileDataEnabled;
        }
        stateA += 35;
        flowStateB = stateA % 128;
        if ((stateA % 2 == 0 ? 91 : 32) != 91) {
            return isSDMEncryptFileDataEnabled;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * From flowStateB 1, step 6 is even and flowStateA is 6; then 21 is odd, so flowStateB is 21
     * and the flag comes back.
     */
    public final boolean isSDMReadCounterEnabled() {
        int step = flowStateB + 5;
        int stateA = step % 128;
        flowStateA = stateA;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            boolean isSDMReadCounterEnabled = this.isSDMReadCounterEnabled;
            stateA += 15;
            flowStateB = stateA % 128;
            if ((stateA % 2 == 0 ? 51 : 30) == 30) {
                return isSDMReadCounterEnabled;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Single check: returns when flowStateB+19 is even; from 1, this sets flowStateA to 20.
     */
    public final boolean isSDMReadCounterLimitEnabled() {
        int step = flowStateB + 19;
        flowStateA = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            return isSDMReadCounterLimitEnabled;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Needs flowStateB+31 even and then flowStateB+75 even; both hold when flowStateB is odd. For
     * example, 1 gives flowStateA 32 and then 76.
     */
    public final boolean isTTStatusEnabled() {
        int stateB = flowStateB;
        int step = stateB + 31;
        flowStateA = step % 128;
        int parity = step % 2;
        int zero = 0;
        if ((parity != 0 ? 0 : 1) != 0) {
            boolean isTTStatusEnabled = this.isTTStatusEnabled;
            stateB += 75;
            flowStateA = stateB % 128;
            if ((stateB % 2 != 0 ? 1 : zero) == 0) {
                return isTTStatusEnabled;
            }
            try {
                Objects.requireNonNull(null);
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns when flowStateB+73 is even; from 1, flowStateA becomes 102 and then 74.
     */
    public final boolean isUIDMirroringEnabled() {
        int stateB = flowStateB;
        int step = stateB + 101;
        flowStateA = step % 128;
        int parity = step % 2;
        boolean isUIDMirroringEnabled = this.isUIDMirroringEnabled;
        int nextStep = stateB + 73;
        flowStateA = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) != 0) {
            return isUIDMirroringEnabled;
        }
        try {
            int trap = 73 / 0;
            return isUIDMirroringEnabled;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The field is written before the parity check, so the new array is stored on either path.
     * From flowStateB 1, step is 112, marker is 5 and flowStateA is 112; then flowStateB becomes
     * (112+83)%128 = 67.
     */
    public final void setPiccDataOffset(byte[] piccDataOffset) {
        int step = flowStateB + 111;
        int stateA = step % 128;
        flowStateA = stateA;
        int marker = step % 2 != 0 ? 51 : 5;
        this.piccDataOffset = piccDataOffset;
        if (marker == 5) {
            stateA += 83;
            flowStateB = stateA % 128;
            int parity = stateA % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the flag first and returns normally when flowStateA+9 is odd; from flowStateA 0,
     * flowStateB becomes 125 and then 9.
     */
    public final void setSDMEnabled(boolean isSDMEnabled) {
        int stateA = flowStateA;
        int step = stateA + 125;
        flowStateB = step % 128;
        int parity = step % 2;
        this.isSDMEnabled = isSDMEnabled;
        int nextStep = stateA + 9;
        flowStateB = nextStep % 128;
        if ((nextStep % 2 == 0 ? 50 : 23) != 23) {
            try {
                int trap = 15 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * No branch: from flowStateB 1, flowStateA becomes 6 and then 40.
     */
    public final void setSDMEncryptFileDataEnabled(boolean isSDMEncryptFileDataEnabled) {
        int stateB = flowStateB;
        int step = stateB + 5;
        flowStateA = step % 128;
        int parity = step % 2;
        this.isSDMEncryptFileDataEnabled = isSDMEncryptFileDataEnabled;
        int nextStep = stateB + 39;
        flowStateA = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * From flowStateA 0, flowStateB becomes 85; then 196 is even, so flowStateA becomes 68 and the
     * method returns.
     */
    public final void setSDMReadCounterEnabled(boolean isSDMReadCounterEnabled) {
        int step = flowStateA + 85;
        int stateB = flowStateB = step % 128;
        int parity = step % 2;
        this.isSDMReadCounterEnabled = isSDMReadCounterEnabled;
        int nextStep = stateB + 111;
        flowStateA = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            int trap = 17 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The flag is stored whatever marker is; marker is 1 when flowStateB+59 is even, e.g.
     * flowStateB 1 gives 60.
     */
    public final void setSDMReadCounterLimitEnabled(boolean isSDMReadCounterLimitEnabled) {
        int step = flowStateB + 59;
        flowStateA = step % 128;
        int marker = step % 2 != 0 ? 0 : 1;
        this.isSDMReadCounterLimitEnabled = isSDMReadCounterLimitEnabled;
        if (marker == 1) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * No branch: from flowStateB 1, flowStateA becomes 8 and flowStateB becomes 95.
     */
    public final void setSdmAccessRights(byte[] sdmAccessRights) {
        int step = flowStateB + 7;
        int stateA = flowStateA = step % 128;
        int parity = step % 2;
        this.sdmAccessRights = sdmAccessRights;
        int nextStep = stateA + 87;
        flowStateB = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * From flowStateB 1, flowStateA becomes 74, and (74+55)%128 = 1 puts flowStateB back to 1.
     */
    public final void setSdmEncryptionLength(byte[] sdmEncryptionLength) {
        int step = flowStateB + 73;
        int stateA = flowStateA = step % 128;
        int parity = step % 2;
        this.sdmEncryptionLength = sdmEncryptionLength;
        int nextStep = stateA + 55;
        flowStateB = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * Returns when flowStateB+15 is even; from 1, flowStateA becomes 16.
     */
    public final void setSdmEncryptionOffset(byte[] sdmEncryptionOffset) {
        int step = flowStateB + 15;
        flowStateA = step % 128;
        int marker = step % 2 != 0 ? 0 : 1;
        this.sdmEncryptionOffset = sdmEncryptionOffset;
        if (marker == 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * No branch: from flowStateA 0, flowStateB becomes 53 and then flowStateA becomes 114.
     */
    public final void setSdmMacInputOffset(byte[] sdmMacInputOffset) {
        int step = flowStateA + 53;
        int stateB = flowStateB = step % 128;
        int parity = step % 2;
        this.sdmMacInputOffset = sdmMacInputOffset;
        int nextStep = stateB + 61;
        flowStateA = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * Both checks are passed when flowStateA is even on entry: 0 gives step 55 (odd, so marker is
     * 0) and then 17 (odd), leaving flowStateB at 17.
     */
    public final void setSdmMacOffset(byte[] sdmMacOffset) {
        int stateA = flowStateA;
        int step = stateA + 55;
        flowStateB = step % 128;
        int marker = step % 2 == 0 ? 1 : 0;
        this.sdmMacOffset = sdmMacOffset;
        if (marker != 0) {
            try {
                int trap = 96 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        stateA += 17;
        flowStateB = stateA % 128;
        if ((stateA % 2 == 0 ? 8 : 53) != 53) {
            try {
                int trap = 57 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * marker is 86 when flowStateA+15 is odd; from 0, flowStateB becomes 15.
     */
    public final void setSdmReadCounterLimit(byte[] sdmReadCounterLimit) {
        int step = flowStateA + 15;
        flowStateB = step % 128;
        int marker = step % 2 == 0 ? 92 : 86;
        this.sdmReadCounterLimit = sdmReadCounterLimit;
        if (marker == 86) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns when flowStateB+83 is even (marker 34); from 1, flowStateA becomes 84.
     */
    public final void setSdmReadCounterOffset(byte[] sdmReadCounterOffset) {
        int step = flowStateB + 83;
        flowStateA = step % 128;
        int marker = step % 2 != 0 ? 78 : 34;
        this.sdmReadCounterOffset = sdmReadCounterOffset;
        if (marker != 78) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * No branch: from flowStateA 0, flowStateB becomes 103 and then 65.
     */
    public final void setTTStatusEnabled(boolean isTTStatusEnabled) {
        int stateA = flowStateA;
        int step = stateA + 103;
        flowStateB = step % 128;
        int parity = step % 2;
        this.isTTStatusEnabled = isTTStatusEnabled;
        int nextStep = stateA + 65;
        flowStateB = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * No branch: from flowStateA 0, flowStateB becomes 27 and then 59.
     */
    public final void setTtStatusOffset(byte[] ttStatusOffset) {
        int stateA = flowStateA;
        int step = stateA + 27;
        flowStateB = step % 128;
        int parity = step % 2;
        this.ttStatusOffset = ttStatusOffset;
        int nextStep = stateA + 59;
        flowStateB = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * Returns when flowStateA+113 is odd; from 0, flowStateB becomes 63 and then 113.
     */
    public final void setUIDMirroringEnabled(boolean isUIDMirroringEnabled) {
        int stateA = flowStateA;
        int step = stateA + 63;
        flowStateB = step % 128;
        int parity = step % 2;
        this.isUIDMirroringEnabled = isUIDMirroringEnabled;
        int nextStep = stateA + 113;
        flowStateB = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Marker 90 needs flowStateA+65 to be odd; from 0, flowStateB is 65, then 89 is odd, so
     * flowStateB ends at 89 and the method returns.
     */
    public final void setUidOffset(byte[] uidOffset) {
        int stateA = flowStateA;
        int step = stateA + 65;
        flowStateB = step % 128;
        int marker = step % 2 == 0 ? 26 : 90;
        this.uidOffset = uidOffset;
        if (marker == 90) {
            stateA += 89;
            flowStateB = stateA % 128;
            if ((stateA % 2 == 0 ? 1 : 0) != 0) {
                try {
                    int trap = 59 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String toString() {
        // Labels are decoded back to back: each offset is the previous offset plus the previous
        // length (0+38 = 38, 38+24 = 62, and so on up to 448+11 = 459). The run therefore covers
        // table positions 0 to 460, and adding or lengthening a label means shifting every later
        // offset.
        StringBuilder builder = new StringBuilder();
        // intern() returns the pooled copy of each decoded label; the boolean fields print as true
        // or false.
        builder.append(decodeString(38, '\u1265', 0).intern());
        builder.append(isSDMEnabled);
        builder.append(decodeString(24, '\0', 38).intern());
        builder.append(isUIDMirroringEnabled);
        builder.append(decodeString(26, '\0', 62).intern());
        builder.append(isSDMReadCounterEnabled);
        builder.append(decodeString(31, '\0', 88).intern());
        builder.append(isSDMReadCounterLimitEnabled);
        builder.append(decodeString(30, '\uf635', 119).intern());
        builder.append(isSDMEncryptFileDataEnabled);
        builder.append(decodeString(20, '\ube9a', 149).intern());
        builder.append(isTTStatusEnabled);
        // For array fields, the label is passed with the builder to
        // InternedAppender.appendInterned. The BlockHelper it returns is cast to ByteUtils to
        // hex-format the array, and a result that is not a ByteUtils would raise
        // ClassCastException.
        BlockHelper accessRightsHelper = InternedAppender.appendInterned(decodeString(18, '\0', 169), builder);
        byte[] sdmAccessRights = this.sdmAccessRights;
        builder.append(((ByteUtils) accessRightsHelper).toHexString(sdmAccessRights));
        BlockHelper uidOffsetHelper = InternedAppender.appendInterned(decodeString(12, '\u82bc', 187), builder);
        byte[] uidOffset = this.uidOffset;
        builder.append(((ByteUtils) uidOffsetHelper).toHexString(uidOffset));
        BlockHelper readCounterOffsetHelper = InternedAppender.appendInterned(decodeString(23, '\0', 199), builder);
        byte[] sdmReadCounterOffset = this.sdmReadCounterOffset;
        builder.append(((ByteUtils) readCounterOffsetHelper).toHexString(sdmReadCounterOffset));
        BlockHelper piccDataOffsetHelper = InternedAppender.appendInterned(decodeString(17, '\0', 222), builder);
        byte[] piccDataOffset = this.piccDataOffset;
        builder.append(((ByteUtils) piccDataOffsetHelper).toHexString(piccDataOffset));
        BlockHelper ttStatusOffsetHelper = InternedAppender.appendInterned(decodeString(17, '\u3e3b', 239), builder);
        byte[] ttStatusOffset = this.ttStatusOffset;
        builder.append(((ByteUtils) ttStatusOffsetHelper).toHexString(ttStatusOffset));
        BlockHelper macInputOffsetHelper = InternedAppender.appendInterned(decodeString(20, '\u44be', 256), builder);
        byte[] sdmMacInputOffset = this.sdmMacInputOffset;
        builder.append(((ByteUtils) macInputOffsetHelper).toHexString(sdmMacInputOffset));
        BlockHelper encryptionOffsetHelper = InternedAppender.appendInterned(decodeString(22, '\u7415', 276), builder);
        byte[] sdmEncryptionOffset = this.sdmEncryptionOffset;
        builder.append(((ByteUtils) encryptionOffsetHelper).toHexString(sdmEncryptionOffset));
        BlockHelper encryptionLengthHelper = InternedAppender.appendInterned(decodeString(22, '\0', 298), builder);
        byte[] sdmEncryptionLength = this.sdmEncryptionLength;
        builder.append(((ByteUtils) encryptionLengthHelper).toHexString(sdmEncryptionLength));
        BlockHelper macOffsetHelper = InternedAppender.appendInterned(decodeString(15, '\0', 320), builder);
        byte[] sdmMacOffset = this.sdmMacOffset;
        builder.append(((ByteUtils) macOffsetHelper).toHexString(sdmMacOffset));
        BlockHelper readCounterLimitHelper = InternedAppender.appendInterned(decodeString(22, '\0', 335), builder);
        byte[] sdmReadCounterLimit = this.sdmReadCounterLimit;
        builder.append(((ByteUtils) readCounterLimitHelper).toHexString(sdmReadCounterLimit));
        // fileType and communicationMode come from the superclass and are appended as
        // StringBuilder renders an object.
        builder.append(decodeString(11, '\u2eb5', 357).intern());
        builder.append(fileType);
        builder.append(decodeString(20, '\u67a7', 368).intern());
        builder.append(communicationMode);
        BlockHelper readAccessHelper = InternedAppender.appendInterned(decodeString(13, '\uf362', 388), builder);
        // Each single access byte is wrapped in a one-element array so that the same
        // toHexString(byte[]) call can format it.
        byte[] readAccessBytes = {readAccess};
        builder.append(((ByteUtils) readAccessHelper).toHexString(readAccessBytes));
        BlockHelper writeAccessHelper = InternedAppender.appendInterned(decodeString(14, '\ud3c7', 401), builder);
        byte[] writeAccessBytes = {writeAccess};
        builder.append(((ByteUtils) writeAccessHelper).toHexString(writeAccessBytes));
        BlockHelper readWriteAccessHelper = InternedAppender.appendInterned(decodeString(18, '\u5746', 415), builder);
        byte[] readWriteAccessBytes = {readWriteAccess};
        builder.append(((ByteUtils) readWriteAccessHelper).toHexString(readWriteAccessBytes));
        BlockHelper changeAccessHelper = InternedAppender.appendInterned(decodeString(15, '\u2d24', 433), builder);
        byte[] changeAccessBytes = {changeAccess};
        // After the change-access hex, fileSize, a final two-character label and the superclass's
        // own toString close the string.
        String result = builder.append(((ByteUtils) changeAccessHelper).toHexString(changeAccessBytes)).append(decodeString(11, '\0', 448).intern()).append(fileSize)
                .append(decodeString(2, '\u41ce', 459).intern()).append(super.toString()).toString();
        // The counter step runs after the string is finished, so it does not change the result;
        // from flowStateB 1, it leaves flowStateA at 4.
        int step = flowStateB + 3;
        flowStateA = step % 128;
        int parity = step % 2;
        return result;
    }
}
