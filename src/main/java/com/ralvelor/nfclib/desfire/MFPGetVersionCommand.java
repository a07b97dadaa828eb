package com.ralvelor.nfclib.desfire;

class MFPGetVersionCommand extends AbstractMIFAREPrimeCommand {
    private byte[] mGetVersionData;

    public MFPGetVersionCommand() {
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        return new MIFAREPrimeAPDU((byte) 144, (byte) 96, (byte) 0, (byte) 0);
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        if (authenticated) {
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (authenticated) {
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        Error.checkForISO7816Error(apdu.getResponseCode());
        setExecutionOver(true);
        this.mGetVersionData = apdu.getResponseData();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return this.mGetVersionData;
    }
}
