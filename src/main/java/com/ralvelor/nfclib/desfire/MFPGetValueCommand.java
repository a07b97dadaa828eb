/*
 * Builds a Get Value command for one value file and decodes the card's answer as a little-endian
 * int. The file settings given at construction drive both communication modes through
 * isAuthenticationRequired: when it returns true the file's own mode is used, otherwise Plain, and
 * the authenticated flag passed in is ignored. handleResponse stores the number that
 * returnResponse boxes, so the value is 0 until a response has been handled.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_VALUE_COMMAND;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import nfc.card.ServiceLocator;

import crypto.cmac.ByteUtils;

class MFPGetValueCommand extends AbstractMIFAREPrimeCommand {
    private final byte fileNumber;
    private int getValueResponseData;
    private final MFPDESFireFile.ValueFileSettings fileSettings;

    public MFPGetValueCommand(byte fileNumber, MFPDESFireFile.ValueFileSettings fileSettings) {
        this.fileNumber = fileNumber;
        this.fileSettings = fileSettings;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, GET_VALUE_COMMAND, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(new byte[]{this.fileNumber});
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        if (isAuthenticationRequired()) {
            return this.fileSettings.getCommunicationMode();
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (isAuthenticationRequired()) {
            return this.fileSettings.getCommunicationMode();
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        Error.checkForISO7816Error(apdu.getResponseCode());
        // Bytes are read least significant first, so data 0x10 0x00 0x00 0x00 gives 16.
        this.getValueResponseData = ((ByteUtils) ServiceLocator.getProvider()).bytesToIntLe(apdu.getResponseData());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        // True only when GetValue is not enabled and neither read nor read-write access equals 14;
        // for example, read access 14 makes this false and both modes Plain.
        return !this.fileSettings.isGetValueEnabled() && this.fileSettings.getReadAccess() != 14 && this.fileSettings.getReadWriteAccess() != 14;
    }

    @Override
    public Object returnResponse() {
        return Integer.valueOf(this.getValueResponseData);
    }
}
