package com.ralvelor.nfclib.desfire;

import app.update.PlayCoreDelegate;

/**
 * Sends command APDUs through the card's reader (the ServiceLocator's transport) and parses the
 * answers. The reader is kept for all instances, so {@link ChainingAwareMIFAREAPDUHandler#INS} uses the
 * one registered on {@link #INS}.
 */
class MIFAREPrimeAPDUHandler implements IMIFAREPrimeAPDUHandler {

	public static final MIFAREPrimeAPDUHandler INS = new MIFAREPrimeAPDUHandler();

	/**
	 * Static, so every instance sends through the most recently registered reader.
	 */
	private static Object reader;

	MIFAREPrimeAPDUHandler() {
	}

	/** Registers the reader transport (ServiceLocator.fallback) the APDUs go through. */
	public void setAPDUHandler(Object apduHandler) {
		reader = apduHandler;
	}

	@Override
	public ResponseAPDU transceive(CommandAPDU apdu) {
		// Until setAPDUHandler has been called, reader is null and this throws.
		return ResponseAPDU.parse(((PlayCoreDelegate) reader).transformBytes(apdu.getBytes()));
	}
}
