/*
 * Wraps outgoing MIFAREPrimeAPDUs in secure messaging; unwrapping a response also gets its
 * originating command.
 */
package com.ralvelor.nfclib.desfire;

interface IMFPSecureMessagingType {
	public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU apdu, ResponseAPDU responseAPDU);
	public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU apdu);
}
