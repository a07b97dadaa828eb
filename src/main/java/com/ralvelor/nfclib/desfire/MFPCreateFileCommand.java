/*
 * Builds the create-file APDU that fits a FileSettings object. generateAPDU switches on the
 * settings' file type to choose the instruction byte and the type-specific tail. It puts the file
 * number and the optional ISO file ID in the command header. The command data is the option and
 * access bytes from FileSettings.toByteArray, followed by that tail. The answer is only checked
 * for an error status and nothing is returned, with traffic MACed when authenticated and plain
 * otherwise.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

/**
 * The create-file commands, by the settings' file type: CreateStdDataFile (CD), CreateBackupDataFile (CB),
 * CreateValueFile (CC), CreateLinearRecordFile (C1), CreateCyclicRecordFile (C0). The file number, the ISO
 * file ID (LSB first; data and record files only, when given), the file option and access rights, then the
 * type's settings: file size; lower limit, upper limit, value (the settings' limited credit value) and the
 * limited credit / free GetValue flags; record size and maximum number of records.
 */
class MFPCreateFileCommand extends AbstractMIFAREPrimeCommand {
    private final byte fileNumber;
    private final byte[] isoFileId;
    private final MFPDESFireFile.FileSettings fileSettings;

    public MFPCreateFileCommand(int fileNumber, byte[] isoFileId, MFPDESFireFile.FileSettings fileSettings) {
        // The file number is narrowed to a byte, so only its low eight bits are sent; 257 becomes
        // 1.
        this.fileNumber = (byte) fileNumber;
        this.isoFileId = isoFileId;
        this.fileSettings = fileSettings;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        ByteUtils utils = (ByteUtils) ServiceLocator.getProvider();
        byte ins;
        byte[] typeSettings;
        byte[] fileId = isoFileId;
        // The settings object must be of the subclass that matches its file type, or the casts
        // below throw ClassCastException.
        switch (fileSettings.getFileType()) {
        case VALUE_FILE: {
            MFPDESFireFile.ValueFileSettings value = (MFPDESFireFile.ValueFileSettings) fileSettings;
            ins = (byte) 0xCC;
            // Value files take no ISO file ID, so any ID passed in is left out of the header.
            fileId = null;
            // The tail is 13 bytes: lower limit, upper limit and limited credit value as 4-byte
            // little-endian ints, then one flag byte with bit 0 for limited credit and bit 1 for
            // free GetValue, so both enabled give 03.
            typeSettings = utils.concatAll(utils.intToLeBytes(value.getLowerLimit(), 4),
                    utils.intToLeBytes(value.getUpperLimit(), 4), utils.intToLeBytes(value.getLimitedCreditValue(), 4),
                    new byte[] { (byte) ((value.isLimitedCreditEnabled() ? 0x01 : 0) | (value.isGetValueEnabled() ? 0x02 : 0)) });
            break;
        }
        case LINEAR_RECORD_FILE:
        case CYCLIC_RECORD_FILE: {
            MFPDESFireFile.RecordFileSettings record = (MFPDESFireFile.RecordFileSettings) fileSettings;
            ins = fileSettings.getFileType() == MFPDESFireFile.FileType.LINEAR_RECORD_FILE ? (byte) 0xC1 : (byte) 0xC0;
            // Record size and maximum record count take 3 little-endian bytes each; 32-byte
            // records and 10 records give 20 00 00 0A 00 00.
            typeSettings = utils.concatAll(utils.intToLeBytes(record.getRecordSize(), 3),
                    utils.intToLeBytes(record.getMaxNumberOfRecords(), 3));
            break;
        }
        case BACKUP_DATA_FILE:
            ins = (byte) 0xCB;
            typeSettings = utils.intToLeBytes(fileSettings.getFileSize(), 3);
            break;
        // DATA_FILE, TRANSACTION_MAC_FILE and UNKNOWN all land here and are sent as a standard
        // data file with a 3-byte size; 256 gives 00 01 00.
        default:
            ins = (byte) 0xCD;
            typeSettings = utils.intToLeBytes(fileSettings.getFileSize(), 3);
        }
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, ins, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(utils.concatAll(new byte[] { fileNumber }, fileId));
        // For formatT4T's free plain files the data starts with the plain mode code, then EE EE.
        apdu.setCommandData(utils.concatAll(MFPDESFireFile.FileSettings.toByteArray(fileSettings), typeSettings));
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        return authenticated ? MFPCard.CommunicationMode.MAC : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        return authenticated ? MFPCard.CommunicationMode.MAC : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return null;
    }
}
