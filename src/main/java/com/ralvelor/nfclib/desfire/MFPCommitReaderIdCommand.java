/*
 * Builds a commit-reader-ID APDU that carries the given TMRI bytes as command data. It requires
 * authentication and uses MAC mode in both directions. The response data is kept for
 * returnResponse.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.COMMIT_READERID_COMMAND;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

class MFPCommitReaderIdCommand extends AbstractMIFAREPrimeCommand {

	private byte []commitReaderIdResponse;
	private final byte[] mTMRI;

    public MFPCommitReaderIdCommand(byte[] pTMRI) {
        // Stores the caller's array reference, so changes the caller makes before generateAPDU
        // show up in the command data.
        mTMRI = pTMRI;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU commandApdu = new MIFAREPrimeAPDU(CLA_90, COMMIT_READERID_COMMAND, P1_DEFAULT, P2_DEFAULT);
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
		// Stored after the command is marked over; returnResponse gives null until handleResponse
		// has run.
		this.commitReaderIdResponse= response.getResponseData();
	}

	@Override
	public Object returnResponse() {
		return commitReaderIdResponse;
	}

}
