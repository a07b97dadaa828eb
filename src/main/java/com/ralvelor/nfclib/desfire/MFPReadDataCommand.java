/*
 * Builds a read-data command for one file and turns the card's reply into a byte array. The
 * constructors validate their inputs and fix the file number, offset, length, communication mode
 * and two access bytes. generateAPDU packs the first three into the command header. The mode
 * getters choose how request and response are protected. handleResponse checks the status and
 * trims the payload, which returnResponse hands back.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.READ_DATA_COMMAND;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

import java.util.Arrays;

class MFPReadDataCommand extends AbstractMIFAREPrimeCommand {

    private final MFPCard.CommunicationMode commMode;
    private final byte fileNumber;
    private final int offset;
    private final int length;
    private final byte readAccess;
    private final byte readWriteAccess;
    private byte[] readDataResponse;

    /**
     * Overloaded constructor used when File setting is available
     */
    public MFPReadDataCommand(byte fileNumber, int offset, int length, MFPDESFireFile.FileSettings fileSettings) {
        // Validation runs before any field is assigned, so rejected parameters never leave a
        // half-built command.
        ParameterValidator.validateReadDataParamsWithFileSettings(fileNumber, offset, length, fileSettings);
        this.fileNumber = fileNumber;
        this.offset = offset;
        this.length = length;
        this.commMode = fileSettings.getCommunicationMode();
        this.readAccess = fileSettings.readAccess;
        this.readWriteAccess = fileSettings.readWriteAccess;
    }

    /**
     * Overloaded constructor used when File setting is not available
     */

    public MFPReadDataCommand(byte fileNumber, int offset, int length, MFPCard.CommunicationMode communicationMode,
                              byte readAccess, byte readWriteAccess, int optFromBuilder) {
        ParameterValidator.validateReadDataParams(communicationMode, fileNumber, offset, length, optFromBuilder);
        this.fileNumber = fileNumber;
        this.offset = offset;
        this.length = length;
        this.commMode = communicationMode;
        this.readAccess = readAccess;
        this.readWriteAccess = readWriteAccess;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        // The header is the file number (1 byte), then offset and length as 3 bytes each, 7 bytes
        // in all.
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, READ_DATA_COMMAND, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{
                ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{
                        new byte[]{fileNumber},
                        ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(offset, 3)}),
                ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(length, 3)}));
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean attemptSecure) {
        // attemptSecure is ignored: the file's mode is used only when authentication is required,
        // and Plain otherwise.
        return isAuthenticationRequired() ? commMode : MFPCard.CommunicationMode.Plain;

    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean attemptSecure) {
        return isAuthenticationRequired() ? commMode : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseApdu) {

        Error.checkForISO7816Error(responseApdu.getResponseCode());
        byte[] responseData = responseApdu.getResponseData();
        // Null stays null, and an empty payload or a length of 0 passes through unchanged;
        // otherwise the data is cut to length bytes, e.g. 20 bytes received with length 4 keeps
        // the first 4, while 3 bytes with length 5 gets two zero bytes appended by
        // Arrays.copyOfRange.
        readDataResponse = responseData == null ? null : responseData.length == 0 || length == 0 ? responseData : Arrays
                .copyOfRange(responseData, 0, length);
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        // True unless either access byte equals 0x0E; e.g. a readAccess of 0x0E makes both mode
        // getters return Plain whatever the file's mode.
        return readAccess != 0x0E && readWriteAccess != 0x0E;
    }

    @Override
    public Object returnResponse() {
        return readDataResponse;
    }

}
