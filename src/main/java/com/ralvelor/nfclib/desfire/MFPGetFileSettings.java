/*
 * Requests the settings of one file: it sends the file number as a header and keeps the card's raw
 * reply. Both directions are MACed when a session is authenticated and plain otherwise.
 * handleResponse checks the status and stores the reply, which returnResponse then returns.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_FILE_SETTINGS;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

class MFPGetFileSettings extends AbstractMIFAREPrimeCommand
{
    /**
     * Kept as an int and narrowed to its low 8 bits only when the APDU is built.
     */
    private final int fileNumber;
    private byte[] responseBytes;
    
    public MFPGetFileSettings(final int fileNumber) {
        this.fileNumber = fileNumber;
    }
    
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        final MIFAREPrimeAPDU mifarePrimeAPDU = new MIFAREPrimeAPDU(CLA_90, GET_FILE_SETTINGS, P1_DEFAULT, P2_DEFAULT);
        // The header is the single file-number byte; for example, 3 is sent as [3].
        mifarePrimeAPDU.setCommandHeader(new byte[] { (byte)this.fileNumber });
        return mifarePrimeAPDU;
    }
    
    /**
     * Uses MAC inside an authenticated session and Plain outside one, the same rule as the
     * response mode below.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(final boolean authenticated) {
        if (authenticated) {
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }
    
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(final boolean authenticated) {
        if (authenticated) {
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }
    
    @Override
    public void handleResponse(final ResponseAPDU responseAPDU) {
        // A status error stops handling before the reply is stored or execution is marked over.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        this.responseBytes = responseAPDU.getResponseData();
        this.setExecutionOver(true);
    }
    
    /**
     * The settings may be read without prior authentication.
     */
    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
    
    @Override
    public Object returnResponse() {
        return this.responseBytes;
    }
}
