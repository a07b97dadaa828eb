/*
 * Sends the get-card-UID command, encrypted both ways after authentication, and keeps the first
 * seven bytes of the decrypted reply for returnResponse.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_CARD_UID;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import java.util.Arrays;

class MFPGetCardUIDCommand extends AbstractMIFAREPrimeCommand
{
    private byte[] getCardUIDData;
    
    public MFPGetCardUIDCommand() {
    }
    
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        // Carries only the instruction, with no header or data.
        return new MIFAREPrimeAPDU(CLA_90, GET_CARD_UID, P1_DEFAULT, P2_DEFAULT);
    }
    
    /**
     * Both directions are Encrypted whatever the flag is.
     */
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
        // Keeps only bytes 0 to 6; a 10-byte reply, for example, gives its first seven bytes. A
        // null or shorter reply leaves the field as it was, yet execution is still marked over.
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
        // Null if no reply of at least seven bytes has been handled.
        return this.getCardUIDData;
    }
}
