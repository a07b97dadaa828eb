package com.ralvelor.nfclib.desfire;

/**
 * A command APDU of the MIFARE-Prime command layer: a {@link CommandAPDU} that also carries the
 * communication modes its command asks for, so the secure messaging knows how to wrap it and how to
 * unwrap the answer.
 */
class MIFAREPrimeAPDU extends CommandAPDU {
	/**
	 * Both modes stay Plain until the command's modes are set on the APDU.
	 */
	private MFPCard.CommunicationMode commandCommunicationMode = MFPCard.CommunicationMode.Plain;
	private MFPCard.CommunicationMode responseCommunicationMode = MFPCard.CommunicationMode.Plain;

	public MIFAREPrimeAPDU(byte cla, byte ins, byte p1, byte p2) {
		super(cla, ins, p1, p2);
	}

	public MIFAREPrimeAPDU(byte cla, byte ins, byte p1, byte p2, byte le) {
		super(cla, ins, p1, p2, le);
	}

	public MFPCard.CommunicationMode getCommandCommunicationMode() {
		return commandCommunicationMode;
	}

	public void setCommandCommunicationMode(MFPCard.CommunicationMode mode) {
		this.commandCommunicationMode = mode;
	}

	public MFPCard.CommunicationMode getResponseCommunicationMode() {
		return responseCommunicationMode;
	}

	public void setResponseCommunicationMode(MFPCard.CommunicationMode mode) {
		this.responseCommunicationMode = mode;
	}
}
