/*
 * Decodes an NTAG 424 DNA GetFileSettings answer into NTAG424DNAFileSettings and turns such
 * settings back into the SDM tail of ChangeFileSettings data. Both methods follow the same field
 * order. The header is followed by the SDM options byte, two SDM access-right bytes, then 3-byte
 * offsets whose presence depends on the option bits and the two nibbles of the second access-right
 * byte. Keeping the two methods in step lets parsed settings be written back with the same layout.
 */
package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;
import exceptions.SecureMessagingException;
import nfc.card.ServiceLocator;

import java.util.Arrays;

/**
 * GetFileSettings answers and ChangeFileSettings data of an NTAG 424 DNA file: the SDM part
 * (NTAG424DNATTFileSettingsHelper without Tag Tamper).
 */
public class NTAG424DNAFileSettingsHelper {

    /**
     * Parses a GetFileSettings answer of a data file: file option, access rights and size, then, with SDM
     * on (file option bit 6), the SDM options, SDM access rights and the offsets they call for.
     */
    public static NTAG424DNAFileSettings parse(byte[] data) {
        // Seven bytes is the fixed header: file type, file option, two access-right bytes and a
        // 3-byte size.
        if (data == null || data.length < 7) {
            throw new SecureMessagingException(Error.INVALID_LENGTH_RESPONSE_RECEIVED);
        }
        // Only data files carry these settings; any other file type gives null rather than an
        // exception, so callers must allow for null.
        if (MFPDESFireFile.FileType.get(data[0]) != MFPDESFireFile.FileType.DATA_FILE) {
            return null;
        }
        // The four access nibbles are passed high then low of byte 3, then high then low of byte
        // 2; for example, bytes 2..3 of 0x30 0xE1 give 14, 1, 3, 0.
        NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(MFPCardHelper.getCommunicationModeForFile(data[1]),
                (byte) ((data[3] >> 4) & 15), (byte) (data[3] & 15), (byte) ((data[2] >> 4) & 15), (byte) (data[2] & 15));
        // The size is little-endian, so 00 01 00 gives 256.
        settings.setFileSize(((ByteUtils) ServiceLocator.getProvider()).bytesToIntLe(Arrays.copyOfRange(data, 4, 7)));
        settings.setSDMEnabled((data[1] & 64) == 64);
        // An SDM-enabled answer with nothing after the header still returns, with every SDM field
        // left unset.
        if (!settings.isSDMEnabled() || data.length <= 7) {
            return settings;
        }
        // Bit 7 is UID mirroring, bit 6 the read counter, bit 5 the counter limit and bit 4
        // file-data encryption; -128 is 0x80 as a signed byte.
        byte sdmOptions = data[7];
        settings.setUIDMirroringEnabled((sdmOptions & -128) == -128);
        settings.setSDMReadCounterEnabled((sdmOptions & 64) == 64);
        settings.setSDMReadCounterLimitEnabled((sdmOptions & 32) == 32);
        settings.setSDMEncryptFileDataEnabled((sdmOptions & 16) == 16);
        byte[] sdmRights = Arrays.copyOfRange(data, 8, 10);
        settings.setSdmAccessRights(sdmRights);
        // Both nibbles come from the second SDM access-right byte and lie in 0..15.
        byte rightsHigh = (byte) ((sdmRights[1] >> 4) & 15);
        byte rightsLow = (byte) (sdmRights[1] & 15);
        // Each present offset takes three bytes and moves offset on. For example, UID mirroring
        // and the read counter with high nibble 14 and low nibble 15 read bytes 10..12 and 13..15,
        // and nothing else.
        int offset = 10;
        if (settings.isUIDMirroringEnabled() && rightsHigh == 14) {
            settings.setUidOffset(Arrays.copyOfRange(data, offset, offset += 3));
        }
        if (settings.isSDMReadCounterEnabled() && rightsHigh == 14) {
            settings.setSdmReadCounterOffset(Arrays.copyOfRange(data, offset, offset += 3));
        }
        if (rightsHigh <= 4) {
            settings.setPiccDataOffset(Arrays.copyOfRange(data, offset, offset += 3));
        }
        if (rightsLow != 15) {
            settings.setSdmMacInputOffset(Arrays.copyOfRange(data, offset, offset += 3));
            if (settings.isSDMEncryptFileDataEnabled()) {
                settings.setSdmEncryptionOffset(Arrays.copyOfRange(data, offset, offset += 3));
                settings.setSdmEncryptionLength(Arrays.copyOfRange(data, offset, offset += 3));
            }
            settings.setSdmMacOffset(Arrays.copyOfRange(data, offset, offset += 3));
        }
        // The counter limit is the last field, so offset is not advanced.
        if (settings.isSDMReadCounterLimitEnabled()) {
            settings.setSdmReadCounterLimit(Arrays.copyOfRange(data, offset, offset + 3));
        }
        return settings;
    }

    /**
     * With SDM off, the bit map is returned as it came. Otherwise bit 6 of its first byte is set
     * in place, so the caller's array is changed. A cast failure follows if the settings are not
     * NTAG424DNAFileSettings.
     */
    public static byte[] generateFileSettingBitMapForNTAG424DNA(byte[] bitMap, MFPDESFireFile.FileSettings fileSettings) {
        NTAG424DNAFileSettings settings = (NTAG424DNAFileSettings) fileSettings;
        if (!settings.isSDMEnabled()) {
            return bitMap;
        }
        ByteUtils utils = (ByteUtils) ServiceLocator.getProvider();
        bitMap[0] = (byte) (bitMap[0] | 64);
        byte sdmOptions = settings.isUIDMirroringEnabled() ? (byte) -128 : 0;
        if (settings.isSDMReadCounterEnabled()) {
            sdmOptions = (byte) (sdmOptions | 64);
        }
        if (settings.isSDMReadCounterLimitEnabled()) {
            sdmOptions = (byte) (sdmOptions | 32);
        }
        if (settings.isSDMEncryptFileDataEnabled()) {
            sdmOptions = (byte) (sdmOptions | 16);
        }
        // Bit 0 is always set in the options byte written; parse does not read that bit back.
        byte[] result = utils.concatAll(bitMap, new byte[]{(byte) (sdmOptions | 1)}, settings.getSdmAccessRights());
        byte rightsHigh = (byte) ((settings.getSdmAccessRights()[1] >> 4) & 15);
        byte rightsLow = (byte) (settings.getSdmAccessRights()[1] & 15);
        if (settings.isUIDMirroringEnabled() && rightsHigh == 14) {
            result = utils.concatAll(result, settings.getUidOffset());
        }
        if (settings.isSDMReadCounterEnabled() && rightsHigh == 14) {
            result = utils.concatAll(result, settings.getSdmReadCounterOffset());
        }
        if (rightsHigh >= 0 && rightsHigh <= 4) {
            result = utils.concatAll(result, settings.getPiccDataOffset());
        }
        if (rightsLow != 15) {
            result = utils.concatAll(result, settings.getSdmMacInputOffset());
            if (settings.isSDMEncryptFileDataEnabled()) {
                result = utils.concatAll(result, settings.getSdmEncryptionOffset(), settings.getSdmEncryptionLength());
            }
            result = utils.concatAll(result, settings.getSdmMacOffset());
        }
        if (settings.isSDMReadCounterLimitEnabled()) {
            result = utils.concatAll(result, settings.getSdmReadCounterLimit());
        }
        return result;
    }
}
