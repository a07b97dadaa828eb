package com.ralvelor.nfclib.desfire;

class MFPGetFileSettings extends AbstractMIFAREPrimeCommand
{
    private final int fileNumber;
    private byte[] responseBytes;
    
    public MFPGetFileSettings(final int fileNumber) {
        this.fileNumber = fileNumber;
    }
    
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        final MIFAREPrimeAPDU mifarePrimeAPDU = new MIFAREPrimeAPDU((byte)(-112), (byte)(-11), (byte)0, (byte)0);
        mifarePrimeAPDU.setCommandHeader(new byte[] { (byte)this.fileNumber });
        return mifarePrimeAPDU;
    }
    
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
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        this.responseBytes = responseAPDU.getResponseData();
        this.setExecutionOver(true);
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
