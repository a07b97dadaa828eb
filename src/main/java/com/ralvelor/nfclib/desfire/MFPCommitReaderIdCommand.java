package com.ralvelor.nfclib.desfire;

class MFPCommitReaderIdCommand extends AbstractMIFAREPrimeCommand {

	private byte []commitReaderIdResponse;
	private final byte[] mTMRI;

    public MFPCommitReaderIdCommand(byte[] pTMRI) {
        mTMRI = pTMRI;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU commandApdu = new MIFAREPrimeAPDU((byte) 0x90, (byte) 0xC8, (byte) 0, (byte) 0);
        commandApdu.setCommandData(mTMRI);
        return commandApdu;
    }
	
	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean pIsAuthenticationDone) {
        return MFPCard.CommunicationMode.MAC;
	}

	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean pIsAuthenticationDone) {
        return MFPCard.CommunicationMode.MAC;
	}

	@Override
	public boolean isAuthenticationRequired() {
		return true;
	}

	@Override
	public void handleResponse(ResponseAPDU response) {
		Error.checkForISO7816Error(response.getResponseCode());
		setExecutionOver(true);
		this.commitReaderIdResponse= response.getResponseData();
	}

	@Override
	public Object returnResponse() {
		return commitReaderIdResponse;
	}

}
