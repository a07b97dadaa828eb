/*
 * Sets up secure messaging in steps: initialize with a key, build the part-one command from a key
 * type and rndA, and handle its response to get part-two data. Then handle the part-two response,
 * and derive session keys from rndA and rndB.
 */
package com.ralvelor.nfclib.desfire;

interface ISecureMessagingTypeInitializer {

	public void initialize(byte keyNumber, byte[] key, Object additionalData);

	CommandAPDU generateSecureMessagingPart1Command(byte keyType, byte[] rndA,Object additionalData);

	/**
	 * The result is an untyped Object array, so callers must know which element holds which part.
	 */
	Object[] handleSecureMessagingPart1ResponseAndGeneratePart2Command(ResponseAPDU response);

	void handleSecureMessagingPart2Response(byte[] rndAPrim,byte[] rndB, ResponseAPDU response);

	byte[] generateSessionKeysForSecureMessaging(byte[] rndA,byte[] rndB);

}
