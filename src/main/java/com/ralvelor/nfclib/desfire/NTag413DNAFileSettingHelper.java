/*
 * Parses a raw file-settings byte array into an NTag413DNAFileSettings. create reads the fixed
 * part first: file type from byte 0, SDM flag and communication mode from byte 1, access-right
 * nibbles from bytes 2 and 3, and a little-endian size from bytes 4 to 6. When SDM is on and more
 * bytes follow, it reads the SDM option byte and the SDM access rights. These decide which
 * three-byte offset fields follow from byte 10 onward, so the flags they set must exist before the
 * offsets are read.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.ServiceLocator;
import crypto.cmac.ByteUtils;
import java.util.Arrays;

class NTag413DNAFileSettingHelper {
    private final byte[] mSettingData;

    public NTag413DNAFileSettingHelper(byte[] fileSettings) {
        this.mSettingData = fileSettings;
    }

    private INTag413DNA.CommunicationMode populateCommunicationMode() {
        // The low nibble of byte 1 selects the mode: 1 is MACed, 3 is FULL, and 0, 2 or any other
        // value falls back to Plain.
        byte commConfig = (byte) (this.mSettingData[1] & 15);
        INTag413DNA.CommunicationMode communicationMode = INTag413DNA.CommunicationMode.Plain;
        switch (commConfig) {
            case 1:
                return INTag413DNA.CommunicationMode.MACed;
            case 3:
                return INTag413DNA.CommunicationMode.FULL;
            default:
                return communicationMode;
        }
    }

    private void populateMacInputOffset(byte[] macInputOffsetBytes, NTag413DNAFileSettings fileSettings) {
        // Each offset field is three bytes decoded least significant byte first.
        int value = (int) ((ByteUtils) ServiceLocator.getProvider()).bytesToIntLe(macInputOffsetBytes);
        fileSettings.setMacInputOffset((byte) value);
    }

    private void populateMacOffset(byte[] macOffsetBytes, NTag413DNAFileSettings fileSettings) {
        int value = (int) ((ByteUtils) ServiceLocator.getProvider()).bytesToIntLe(macOffsetBytes);
        fileSettings.setMacOffset((byte) value);
    }

    private void populateNfcCounterOffset(byte[] nfcCounterOffsetBytes, NTag413DNAFileSettings fileSettings) {
        int value = (int) ((ByteUtils) ServiceLocator.getProvider()).bytesToIntLe(nfcCounterOffsetBytes);
        fileSettings.setNfcCtrOffset((byte) value);
    }

    private void populateSDMAccessRights(byte[] sdmAccessRightsBytes, NTag413DNAFileSettings fileSettings) {
        boolean piccDataRead = true;
        // Mirroring is on only when the high nibble of settings byte 9 is exactly 0xE, and any
        // other value turns it off.
        if ((sdmAccessRightsBytes[1] & 240) != 224) {
            piccDataRead = false;
        }
        byte sdmFileRead = (byte) (sdmAccessRightsBytes[1] & 15);
        byte sdmCounterRead = (byte) (sdmAccessRightsBytes[0] & 15);
        fileSettings.enablePICCDataMirroring(piccDataRead);
        fileSettings.enableSDMCounterReadWithKey(sdmCounterRead);
        fileSettings.enableSDMFileReadWithKey(sdmFileRead);
    }

    private void populateSDMOption(byte sdmOptionByte, NTag413DNAFileSettings fileSettings) {
        boolean vcUid = true;
        // Bit 7 (0x80) enables UID mirroring and bit 6 (0x40) enables counter reading, so an
        // option byte of 0xC1 turns both on.
        boolean readNfc = (sdmOptionByte & 64) == 64;
        if ((sdmOptionByte & 128) != 128) {
            vcUid = false;
        }
        fileSettings.enableVCUIDMirroring(vcUid);
        fileSettings.enableReadNfcCounter(readNfc);
    }

    private void populateUIDOffset(byte[] uidOffsetBytes, NTag413DNAFileSettings fileSettings) {
        int value = (int) ((ByteUtils) ServiceLocator.getProvider()).bytesToIntLe(uidOffsetBytes);
        fileSettings.setUIDOffset((byte) value);
    }

    public NTag413DNAFileSettings create() {
        // Fewer than seven bytes cannot hold the fixed part, so null is returned instead of a
        // settings object.
        if (this.mSettingData == null || this.mSettingData.length < 7) {
            return null;
        }

        INTag413DNA.FileType fileType = INTag413DNA.FileType.UNKNOWN;
        // Only type 0 maps to StandardData, and every other value stays UNKNOWN.
        if (this.mSettingData[0] == 0) {
            fileType = INTag413DNA.FileType.StandardData;
        }

        boolean sdmEnabled = (this.mSettingData[1] & 64) == 64; // check for bit 6  and compare
        INTag413DNA.CommunicationMode communicationMode = populateCommunicationMode();
        byte[] byteArray = this.mSettingData;
        // The arguments are byte 3's high and low nibbles, then byte 2's high and low nibbles, in
        // that order.
        NTag413DNAFileSettings fileSettings = NTag413DNAFileSettings.getInstance(sdmEnabled, (byte) ((byteArray[3] & 240) >> 4), (byte) (byteArray[3] & 15), (byte) ((byteArray[2] & 240) >> 4), (byte) (byteArray[2] & 15), communicationMode);
        fileSettings.setFileType(fileType);
        byte[] fileSizeBuffer = Arrays.copyOfRange(this.mSettingData, 4, 7);
        int fileSize = (int) ((ByteUtils) ServiceLocator.getProvider()).bytesToIntLe(fileSizeBuffer);
        fileSettings.setFileSize((byte) fileSize);
        byte[] sdmOptionBuffer;
        // Without SDM, or with only the seven fixed bytes, none of the SDM fields are set.
        if (this.mSettingData.length > 7 && sdmEnabled) {
            // SDM access rights sit in bytes 8 and 9. copyOfRange zero-fills any part past the end
            // of the data and throws if the start itself lies beyond it.
            byte[] sdmAccessRightsBytes = Arrays.copyOfRange(this.mSettingData, 8, 10);
            populateSDMOption(this.mSettingData[7], fileSettings);
            populateSDMAccessRights(sdmAccessRightsBytes, fileSettings);

            // end tracks where the next optional field begins. For example, UID and counter
            // mirroring with file-read key 0 place the UID offset at 10–12, the counter offset at
            // 13–15, the MAC input offset at 16–18 and the MAC offset at 19–21.
            int start = 10, end = start;
            if (fileSettings.isEnableVCUIDMirroring() && fileSettings.isPICCDataMirroringEnable()) {
                sdmOptionBuffer = Arrays.copyOfRange(this.mSettingData, 10, start + 3);
                populateUIDOffset(sdmOptionBuffer, fileSettings);
                end = 13;
            }
            // When UID mirroring is off, this field starts at byte 10.
            if (fileSettings.isEnableReadNfcCounter() && fileSettings.isPICCDataMirroringEnable()) {
                sdmOptionBuffer = Arrays.copyOfRange(this.mSettingData, end, end + 3);
                populateNfcCounterOffset(sdmOptionBuffer, fileSettings);
                end += 3;
            }
            // Any file-read value other than 15 means both MAC offset fields are present, read
            // back to back.
            if (fileSettings.getEnableSDMFileReadWithKey() != 15) {
                int i = end;
                end += 3;
                sdmOptionBuffer = Arrays.copyOfRange(this.mSettingData, i, end);
                populateMacInputOffset(sdmOptionBuffer, fileSettings);
                sdmOptionBuffer = Arrays.copyOfRange(this.mSettingData, end, end + 3);
                populateMacOffset(sdmOptionBuffer, fileSettings);
            }
        }
        return fileSettings;
    }
}
