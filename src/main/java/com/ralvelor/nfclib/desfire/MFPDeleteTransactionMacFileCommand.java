/*
 * Builds the command that deletes a transaction MAC file, given its file number. The command is
 * sent MACed and the reply comes back plain. handleResponse checks the status and keeps the raw
 * reply for returnResponse, and authentication is required first.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.DELETE_TMAC_FILE_COMMAND;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

class MFPDeleteTransactionMacFileCommand extends AbstractMIFAREPrimeCommand
{
    private byte[] deleteTmacResponse;
    /**
     * The int is narrowed to a byte, so only its low 8 bits reach the card.
     */
    private final byte mFileNumber;
    
    public MFPDeleteTransactionMacFileCommand(final int fileNumber) {
        this.mFileNumber = (byte)fileNumber;
    }
    
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        final MIFAREPrimeAPDU mifarePrimeAPDU = new MIFAREPrimeAPDU(CLA_90, DELETE_TMAC_FILE_COMMAND, P1_DEFAULT, P2_DEFAULT);
        // The header is the single file-number byte, and no data follows.
        mifarePrimeAPDU.setCommandHeader(new byte[] { this.mFileNumber });
        return mifarePrimeAPDU;
    }
    
    /**
     * The modes are fixed and ignore the authentication flag.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(final boolean authenticated) {
        return MFPCard.CommunicationMode.MAC;
    }
    
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(final boolean authenticated) {
        return MFPCard.CommunicationMode.Plain;
    }
    
    @Override
    public void handleResponse(final ResponseAPDU responseAPDU) {
        // A status error stops handling before the reply is stored or execution is marked over.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        this.deleteTmacResponse = responseAPDU.getResponseData();
        this.setExecutionOver(true);
    }
    
    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }
    
    @Override
    public Object returnResponse() {
        return this.deleteTmacResponse;
    }
}
