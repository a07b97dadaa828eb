package com.ralvelor.nfclib.desfire;

import cipher.AlphabetIndex;
import crypto.cmac.ByteUtils;
import exceptions.SecureMessagingException;
import nfc.card.ServiceLocator;

import java.util.Arrays;

public class NTAG424DNATTFileSettingsHelper {
    // counters that drive the opaque branch conditions below
    private static int flowState = 1;
    private static int flowShadow;
    private static char[] cipherTable = {};
    private static char tableWidth = '\u0005';

    public static byte[] generateFileSettingBitMapForNTAG424DNATT(byte[] bitMap, MFPDESFireFile.FileSettings fileSettings) {
        byte sdmOptions;
        boolean encryptEnabled;
        int entry = flowState + 39;
        flowShadow = entry % 128;
        if (entry % 2 != 0) {
            boolean sdmEnabled = ((NTAG424DNATTFileSettings) fileSettings).isSDMEnabled();
            int trap = 56 / 0;
            if (!sdmEnabled) {
                return bitMap;
            }
        } else if (!((NTAG424DNATTFileSettings) fileSettings).isSDMEnabled()) {
            return bitMap;
        }
        int step = flowShadow + 113;
        flowState = step % 128;
        int parity = step % 2;
        bitMap[0] = (byte) (bitMap[0] | 64);
        if (((NTAG424DNATTFileSettings) fileSettings).isUIDMirroringEnabled()) {
            sdmOptions = -128;
        } else {
            sdmOptions = 0;
        }
        if (((NTAG424DNATTFileSettings) fileSettings).isSDMReadCounterEnabled()) {
            sdmOptions = (byte) (sdmOptions | 64);
        }
        if (((NTAG424DNATTFileSettings) fileSettings).isSDMReadCounterLimitEnabled()) {
            sdmOptions = (byte) (sdmOptions | 32);
        }
        if (((NTAG424DNATTFileSettings) fileSettings).isSDMEncryptFileDataEnabled()) {
            sdmOptions = (byte) (sdmOptions | 16);
        }
        if (((NTAG424DNATTFileSettings) fileSettings).isTTStatusEnabled()) {
            byte withTtStatus = (byte) (sdmOptions | 8);
            int branchStep = flowState + 77;
            flowShadow = branchStep % 128;
            int branchParity = branchStep % 2;
            sdmOptions = withTtStatus;
        }
        byte[] withOptions = ((ByteUtils) ServiceLocator.getProvider()).concatAll(bitMap, new byte[]{(byte) (sdmOptions | 1)});
        byte[] result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(withOptions, ((NTAG424DNATTFileSettings) fileSettings).getSdmAccessRights());
        byte rightsHigh = (byte) ((((NTAG424DNATTFileSettings) fileSettings).getSdmAccessRights()[1] >> 4) & 15);
        if (((NTAG424DNATTFileSettings) fileSettings).isUIDMirroringEnabled() && rightsHigh == 14) {
            result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(result, ((NTAG424DNATTFileSettings) fileSettings).getUidOffset());
            int branchStep = flowState + 41;
            flowShadow = branchStep % 128;
            int branchParity = branchStep % 2;
        }
        if (((NTAG424DNATTFileSettings) fileSettings).isSDMReadCounterEnabled()) {
            int branchStep = flowState + 27;
            flowShadow = branchStep % 128;
            int branchParity = branchStep % 2;
            if ((rightsHigh == 14 ? '\"' : '^') == '\"') {
                result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(result, ((NTAG424DNATTFileSettings) fileSettings).getSdmReadCounterOffset());
            }
        }
        if (rightsHigh >= 0 && rightsHigh <= 4) {
            int branchStep = flowShadow + 31;
            flowState = branchStep % 128;
            int branchParity = branchStep % 2;
            result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(result, ((NTAG424DNATTFileSettings) fileSettings).getPiccDataOffset());
        }
        if (((NTAG424DNATTFileSettings) fileSettings).isTTStatusEnabled()) {
            int branchStep = flowState + 105;
            flowShadow = branchStep % 128;
            int branchParity = branchStep % 2;
            result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(result, ((NTAG424DNATTFileSettings) fileSettings).getTtStatusOffset());
        }
        byte rightsLow = (byte) (((NTAG424DNATTFileSettings) fileSettings).getSdmAccessRights()[1] & 15);
        if (rightsLow != 15) {
            int branchStep = flowState + 7;
            flowShadow = branchStep % 128;
            if (branchStep % 2 != 0) {
                result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(null, ((NTAG424DNATTFileSettings) fileSettings).getSdmMacInputOffset(), null);
            } else {
                result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(result, ((NTAG424DNATTFileSettings) fileSettings).getSdmMacInputOffset());
            }
        }
        if (rightsLow != 15) {
            int branchStep = flowShadow + 81;
            flowState = branchStep % 128;
            if (branchStep % 2 == 0) {
                boolean encryptFileData = ((NTAG424DNATTFileSettings) fileSettings).isSDMEncryptFileDataEnabled();
                int trap = 49 / 0;
                encryptEnabled = encryptFileData;
            } else {
                encryptEnabled = ((NTAG424DNATTFileSettings) fileSettings).isSDMEncryptFileDataEnabled();
            }
            if (encryptEnabled) {
                int encryptStep = flowShadow + 69;
                flowState = encryptStep % 128;
                if (encryptStep % 2 == 0) {
                    byte[] encryptionOffset = ((ByteUtils) ServiceLocator.getProvider()).concatAll(((NTAG424DNATTFileSettings) fileSettings).getSdmEncryptionOffset(), null);
                    result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(null, ((NTAG424DNATTFileSettings) fileSettings).getSdmEncryptionLength(), null, null);
                } else {
                    byte[] withEncryptionOffset = ((ByteUtils) ServiceLocator.getProvider()).concatAll(result, ((NTAG424DNATTFileSettings) fileSettings).getSdmEncryptionOffset());
                    result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(withEncryptionOffset, ((NTAG424DNATTFileSettings) fileSettings).getSdmEncryptionLength());
                }
            }
        }
        if (rightsLow != 15) {
            result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(result, ((NTAG424DNATTFileSettings) fileSettings).getSdmMacOffset());
        }
        if (((NTAG424DNATTFileSettings) fileSettings).isSDMReadCounterLimitEnabled()) {
            result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(result, ((NTAG424DNATTFileSettings) fileSettings).getSdmReadCounterLimit());
        }
        return result;
    }

    public static NTAG424DNATTFileSettings parse(byte[] data) {
        boolean sdmEnabled;
        boolean uidMirroring;
        boolean readCounter;
        boolean readCounterLimit;
        boolean encryptFileData;
        boolean ttStatus;
        byte uidMirrorFlag;
        int entry = flowState + 123;
        flowShadow = entry % 128;
        int entryParity = entry % 2;
        if (data == null || data.length < 7) {
            throw new SecureMessagingException(decodeString((byte) 13, 27, "").intern());
        } else if (MFPDESFireFile.FileType.get(data[0]) != MFPDESFireFile.FileType.DATA_FILE) {
            return null;
        } else {
            MFPCard.CommunicationMode communicationModeForFile = MFPCardHelper.getCommunicationModeForFile(data[1]);
            if ((data[1] & 64) == 64) {
                sdmEnabled = true;
            } else {
                sdmEnabled = false;
            }
            byte rights3High = (byte) ((data[3] >> 4) & 15);
            byte rights3Low = (byte) (data[3] & 15);
            byte rights2High = (byte) ((data[2] >> 4) & 15);
            byte rights2Low = (byte) (data[2] & 15);
            int fileSize = ((ByteUtils) ServiceLocator.getProvider()).bytesToIntLe(Arrays.copyOfRange(data, 4, 7));
            NTAG424DNATTFileSettings settings = new NTAG424DNATTFileSettings(communicationModeForFile, rights3High, rights3Low, rights2High, rights2Low);
            settings.setFileSize(fileSize);
            settings.setSDMEnabled(sdmEnabled);
            if (sdmEnabled && data.length > 7) {
                int state = flowState;
                int step = state + 41;
                flowShadow = step % 128;
                int stepParity = step % 2;
                byte sdmOptions = data[7];
                if ((sdmOptions & -128) == -128) {
                    uidMirroring = true;
                } else {
                    uidMirroring = false;
                }
                if ((sdmOptions & 64) == 64) {
                    state += 91;
                    flowShadow = state % 128;
                    int branchParity = state % 2;
                    readCounter = true;
                } else {
                    readCounter = false;
                }
                if ((sdmOptions & 32) == 32) {
                    int branchStep = flowShadow + 107;
                    flowState = branchStep % 128;
                    int branchParity = branchStep % 2;
                    readCounterLimit = true;
                } else {
                    readCounterLimit = false;
                }
                if ((sdmOptions & 16) == 16) {
                    encryptFileData = true;
                } else {
                    encryptFileData = false;
                }
                if ((sdmOptions & 8) == 8) {
                    ttStatus = true;
                } else {
                    ttStatus = false;
                }
                settings.setUIDMirroringEnabled(uidMirroring);
                settings.setSDMReadCounterEnabled(readCounter);
                settings.setSDMReadCounterLimitEnabled(readCounterLimit);
                settings.setSDMEncryptFileDataEnabled(encryptFileData);
                settings.setTTStatusEnabled(ttStatus);
                byte[] sdmRights = Arrays.copyOfRange(data, 8, 10);
                int offset = 10;
                settings.setSdmAccessRights(sdmRights);
                byte rightsHigh = (byte) ((sdmRights[1] >> 4) & 15);
                byte rightsLow = (byte) (sdmRights[1] & 15);
                if (uidMirroring) {
                    uidMirrorFlag = 0;
                } else {
                    uidMirrorFlag = 1;
                }
                if (uidMirrorFlag == 0 && rightsHigh == 14) {
                    int branchStep = flowState + 7;
                    flowShadow = branchStep % 128;
                    int branchParity = branchStep % 2;
                    settings.setUidOffset(Arrays.copyOfRange(data, 10, 13));
                    offset = 13;
                }
                if (readCounter && rightsHigh == 14) {
                    int end = offset + 3;
                    settings.setSdmReadCounterOffset(Arrays.copyOfRange(data, offset, end));
                    offset = end;
                }
                if (rightsHigh <= 4) {
                    int branchStep = flowState + 5;
                    flowShadow = branchStep % 128;
                    int branchParity = branchStep % 2;
                    int end = offset + 3;
                    settings.setPiccDataOffset(Arrays.copyOfRange(data, offset, end));
                    offset = end;
                }
                if (ttStatus) {
                    int end = offset + 3;
                    settings.setTtStatusOffset(Arrays.copyOfRange(data, offset, end));
                    offset = end;
                }
                if (rightsLow != 15) {
                    int macStep = flowShadow + 43;
                    flowState = macStep % 128;
                    if (macStep % 2 == 0) {
                        settings.setSdmMacInputOffset(Arrays.copyOfRange(data, offset, offset - 5));
                        offset -= 2;
                    } else {
                        int end = offset + 3;
                        settings.setSdmMacInputOffset(Arrays.copyOfRange(data, offset, end));
                        offset = end;
                    }
                    if (encryptFileData) {
                        int encryptionEnd = offset + 3;
                        settings.setSdmEncryptionOffset(Arrays.copyOfRange(data, offset, encryptionEnd));
                        offset = encryptionEnd + 3;
                        settings.setSdmEncryptionLength(Arrays.copyOfRange(data, encryptionEnd, offset));
                    }
                    int macEnd = offset + 3;
                    settings.setSdmMacOffset(Arrays.copyOfRange(data, offset, macEnd));
                    offset = macEnd;
                }
                if (readCounterLimit) {
                    int branchStep = flowState + 31;
                    flowShadow = branchStep % 128;
                    int branchParity = branchStep % 2;
                    settings.setSdmReadCounterLimit(Arrays.copyOfRange(data, offset, offset + 3));
                }
            }
            return settings;
        }
    }

    // decodes an obfuscated string literal with the character table
    private static String decodeString(byte shift, int length, String encoded) {
        Object source = encoded;
        int step = flowState + 33;
        flowShadow = step % 128;
        int parity = step % 2;
        int index = 0;
        if ((encoded != null ? 0 : 1) != 1) {
            source = encoded.toCharArray();
            int branchStep = flowShadow + 97;
            flowState = branchStep % 128;
            int branchParity = branchStep % 2;
        }
        char[] input = (char[]) source;
        char[] table = cipherTable;
        char width = tableWidth;
        char[] output = new char[length];
        if (length % 2 != 0) {
            length--;
            output[length] = (char) (input[length] - shift);
        }
        if (length > 1) {
            for (; index < length; index += 2) {
                int loopStep = flowShadow + 87;
                int loopState = loopStep % 128;
                flowState = loopState;
                int loopParity = loopStep % 2;
                char first = input[index];
                int pairIndex = index + 1;
                char second = input[pairIndex];
                if (first == second) {
                    output[index] = (char) (first - shift);
                    output[pairIndex] = (char) (second - shift);
                } else {
                    int firstRow = first / width;
                    int firstColumn = first % width;
                    int secondRow = second / width;
                    int secondColumn = second % width;
                    if (firstColumn == secondColumn) {
                        loopState += 17;
                        flowShadow = loopState % 128;
                        int branchParity = loopState % 2;
                        int nextFirstRow = AlphabetIndex.advance(firstRow, width);
                        int nextSecondRow = AlphabetIndex.advance(secondRow, width);
                        output[index] = table[nextFirstRow * width + firstColumn];
                        output[pairIndex] = table[nextSecondRow * width + secondColumn];
                    } else if (firstRow == secondRow) {
                        loopState += 97;
                        flowShadow = loopState % 128;
                        int branchParity = loopState % 2;
                        int nextFirstColumn = AlphabetIndex.advance(firstColumn, width);
                        int nextSecondColumn = AlphabetIndex.advance(secondColumn, width);
                        output[index] = table[firstRow * width + nextFirstColumn];
                        output[pairIndex] = table[secondRow * width + nextSecondColumn];
                    } else {
                        output[index] = table[firstRow * width + secondColumn];
                        output[pairIndex] = table[secondRow * width + firstColumn];
                    }
                }
            }
        }
        return new String(output);
    }
}
