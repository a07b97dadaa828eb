/*
 * Builds a change-file-settings APDU with the file number as header and the serialized new
 * settings as data. Transaction MAC files get extra flag bits and an appended TMC limit, and
 * NTAG424 DNA settings are rewritten by their helpers. The current settings, not the new ones,
 * decide whether authentication and encrypted transfer are needed. The response data is kept for
 * returnResponse.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CHANGE_FILE_SETTINGS;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

class MFPChangeFileSettings extends AbstractMIFAREPrimeCommand {
    /**
     * Settings already on the card; only its change access is read, to decide authentication.
     */
    private final MFPDESFireFile.FileSettings currentFileSettings;
    private final MFPDESFireFile.FileSettings fileSettings;
    private final int fileNumber;
    private byte[] responseBytes;

    public MFPChangeFileSettings(int fileNo, MFPDESFireFile.FileSettings settings, MFPDESFireFile.FileSettings pCurrentFileSettings) {
        fileNumber = fileNo;
        fileSettings = settings;
        currentFileSettings = pCurrentFileSettings;
    }

    private byte[] generateFileSettingsBitMapForChangeFileSettings(MFPDESFireFile.FileSettings fileSettings) {

        return MFPDESFireFile.FileSettings.toByteArray(fileSettings);
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU commandApdu = new MIFAREPrimeAPDU(CLA_90, CHANGE_FILE_SETTINGS, P1_DEFAULT, P2_DEFAULT);
        // The file number is truncated to a single header byte.
        commandApdu.setCommandHeader(new byte[]{(byte) fileNumber});

        byte[] fileSettingsData;
        fileSettingsData = generateFileSettingsBitMapForChangeFileSettings(fileSettings);
        // For a transaction MAC file, option flags are ORed into the first byte: 0x10 to exclude
        // unauthenticated operations and 0x20 to enable the TMC limit. For example, 0x00 with both
        // flags set becomes 0x30.
        if (fileSettings.getFileType() == MFPDESFireFile.FileType.TRANSACTION_MAC_FILE) {
            MFPDESFireFile.TransactionMACFileSettings transFileSet = (MFPDESFireFile.TransactionMACFileSettings) fileSettings;
            if (transFileSet.isExcludeUnAuthenticatedOpEnabled()) {
                fileSettingsData[0] = (byte) (fileSettingsData[0] | 0x10);
            }
            if (transFileSet.isTMCLimitConfigEnabled()) {
                fileSettingsData[0] = (byte) (fileSettingsData[0] | 0x20);
            }
            // The TMC limit bytes are appended after the flag bits, only when that flag is
            // enabled.
            if (transFileSet.isTMCLimitConfigEnabled())
                fileSettingsData = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{fileSettingsData, transFileSet.getTMCLimit()});
        }
        // Both NTAG checks are independent and each receives the bytes built so far, so a settings
        // object matching both types is rewritten twice.
        if (fileSettings instanceof NTAG424DNAFileSettings) {
            fileSettingsData = NTAG424DNAFileSettingsHelper.generateFileSettingBitMapForNTAG424DNA(fileSettingsData, fileSettings);

        }
        if (fileSettings instanceof NTAG424DNATTFileSettings) {
            fileSettingsData = NTAG424DNATTFileSettingsHelper.generateFileSettingBitMapForNTAG424DNATT(fileSettingsData, fileSettings);
        }

        commandApdu.setCommandData(fileSettingsData);
        return commandApdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean pIsAuthenticationDone) {
        // An authenticated change is sent Encrypted in both directions; a free change goes Plain.
        if (isAuthenticationRequired()) {
            return MFPCard.CommunicationMode.Encrypted;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public Object returnResponse() {
        return responseBytes;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean pIsAuthenticationDone) {
        if (isAuthenticationRequired())
            return MFPCard.CommunicationMode.Encrypted;
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        Error.checkForISO7816Error(response.getResponseCode());
        responseBytes = response.getResponseData();
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        // A change access of 14 is the only value that lets the change run without authentication.
        return currentFileSettings.getChangeAccess() != 14 ? true
                : false;
    }
}
