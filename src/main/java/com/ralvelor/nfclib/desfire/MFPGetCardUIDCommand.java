package com.ralvelor.nfclib.desfire;

import java.util.Arrays;

class MFPGetCardUIDCommand extends AbstractMIFAREPrimeCommand
{
    private byte[] getCardUIDData;
    
    public MFPGetCardUIDCommand() {
    }
    
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        return new MIFAREPrimeAPDU((byte)(-112), (byte)81, (byte)0, (byte)0);
    }
    
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(final boolean authenticated) {
        return MFPCard.CommunicationMode.Encrypted;
    }
    
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(final boolean authenticated) {
        return MFPCard.CommunicationMode.Encrypted;
    }
    
    @Override
    public void handleResponse(final ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        final byte[] responseData = responseAPDU.getResponseData();
        if (responseData != null && responseData.length >= 7) {
            this.getCardUIDData = Arrays.copyOfRange(responseData, 0, 7);
        }
        this.setExecutionOver(true);
    }
    
    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }
    
    @Override
    public Object returnResponse() {
        return this.getCardUIDData;
    }
}
