package com.ralvelor.nfclib.desfire;

import nfc.card.ServiceLocator;

/**
 * Runs a MIFARE-Prime command on the card: the command builds its APDU, the current secure messaging
 * wraps it, the answer (additional frames joined) is unwrapped and handed back to the command until it
 * says its execution is over.
 */
final class MIFAREPrimeCommandController {

	/**
	 * The single instance; the constructor is private, so no other can be made.
	 */
	public static final MIFAREPrimeCommandController INS = new MIFAREPrimeCommandController();

	private MIFAREPrimeCommandController() {
	}

	/** Registers the locator's logger and reader for the commands (called by the card objects). */
	static void register(ServiceLocator locator) {
		DESFireLightContext.getInstance().setLogger(locator.source);
		MIFAREPrimeAPDUHandler.INS.setAPDUHandler(locator.fallback);
	}

	/**
	 * Loops until the command reports it is over, so one call may send several APDUs; the
	 * command's own result is returned.
	 */
	public Object executeCommand(IMIFAREPrimeCommand command) {
		MFPSecureMessagingManager manager = MFPSecureMessagingManager.getIns();
		// Read once before the loop, so every frame of this command uses the same communication
		// modes.
		boolean authenticated = manager.isAuthenticated();
		while (!command.isExecutionOver()) {
			MIFAREPrimeAPDU apdu = command.generateAPDU(null);
			apdu.setCommandCommunicationMode(command.getCommandCommunicationMode(authenticated));
			apdu.setResponseCommunicationMode(command.getResponseCommunicationMode(authenticated));
			IMFPSecureMessagingType secureMessaging = manager.getSecureMessagingType();
			MIFAREPrimeAPDU wrapped = secureMessaging.encipherCommunicationData(apdu);
			ResponseAPDU response = ChainingAwareMIFAREAPDUHandler.INS.transceive(wrapped);
			// Unwrapping gets the plain APDU, not the wrapped one, along with the joined answer.
			command.handleResponse(secureMessaging.decipherCommunicationData(apdu, response));
		}
		return command.returnResponse();
	}
}
