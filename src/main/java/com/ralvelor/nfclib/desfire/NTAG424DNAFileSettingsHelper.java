package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

/** ChangeFileSettings data of an NTAG 424 DNA file: the SDM part (NTAG424DNATTFileSettingsHelper without Tag Tamper). */
public class NTAG424DNAFileSettingsHelper {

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
