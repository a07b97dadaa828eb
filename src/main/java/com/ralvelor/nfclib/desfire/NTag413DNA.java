package com.ralvelor.nfclib.desfire;

import nfc.card.ServiceLocator;

/**
 * NTAG 413 DNA tag. Its interface declares no operations; the constructor registers the locator's
 * logger and reader for the command layer, as the other card families do.
 */
class NTag413DNA implements INTag413DNA {

	/**
	 * The same two registrations as MIFAREPrimeCommandController.register; keep the two in step.
	 */
	public NTag413DNA(ServiceLocator locator) {
		DESFireLightContext.getInstance().setLogger(locator.source);
		MIFAREPrimeAPDUHandler.INS.setAPDUHandler(locator.fallback);
	}
}
