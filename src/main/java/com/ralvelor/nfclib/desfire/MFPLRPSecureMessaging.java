package com.ralvelor.nfclib.desfire;

import crypto.BlockMode;

/**
 * LRP secure messaging as MFPSecureMessagingManager creates it. Nothing in the library starts an LRP
 * authentication (no LRP initializer exists), so wrapping and unwrapping are not supported.
 */
class MFPLRPSecureMessaging implements IMFPSecureMessagingType {
	private final MFPSecureSessionData mSecureSessionData;
	private final BlockMode lrpCipher;
	private int encryptionCounter;

	public MFPLRPSecureMessaging(MFPSecureSessionData secureSessionData, BlockMode lrpCipher) {
		this.mSecureSessionData = secureSessionData;
		this.lrpCipher = lrpCipher;
	}

	/**
	 * Returns this, so the call can be chained onto construction.
	 */
	public MFPLRPSecureMessaging initializeEncryptionDecryptionCounterBy(int value) {
		encryptionCounter = value;
		return this;
	}

	@Override
	public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU apdu) {
		// Always throws, so any command routed through LRP messaging fails before anything is
		// sent.
		throw new UnsupportedOperationException("MFPLRPSecureMessaging.encipherCommunicationData");
	}

	@Override
	public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU apdu, ResponseAPDU responseAPDU) {
		throw new UnsupportedOperationException("MFPLRPSecureMessaging.decipherCommunicationData");
	}
}
