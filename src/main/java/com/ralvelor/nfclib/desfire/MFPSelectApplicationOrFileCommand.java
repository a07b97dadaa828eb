/*
 * Sends an ISO 7816 SELECT with P1 00 carrying a file identifier whose bytes pass through the
 * provider's reverse before sending. The command is unprotected in both directions and needs no
 * authentication. The response data is kept and returned.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.ServiceLocator;

import crypto.cmac.ByteUtils;

class MFPSelectApplicationOrFileCommand extends AbstractMIFAREPrimeCommand {
    private byte[] responseBytes;
    private byte[] fileISOIdentifier;

    public MFPSelectApplicationOrFileCommand(byte[] fileISOIdentifier) {
        this.fileISOIdentifier = fileISOIdentifier;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        // The field itself is replaced by the reversed value, so each further call to generateAPDU
        // reverses the already reversed identifier again.
        this.fileISOIdentifier = ((ByteUtils) ServiceLocator.getProvider()).reverse(this.fileISOIdentifier);
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU((byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x00);
        apdu.setCommandData(this.fileISOIdentifier);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        // Selecting ends any authenticated session; the reset runs before the status check, so it
        // happens even if that check fails.
        MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        this.responseBytes = responseAPDU.getResponseData();
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return this.responseBytes;
    }
}
