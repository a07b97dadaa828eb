/*
 * Sends one CommandAPDU to the card and returns its ResponseAPDU.
 */
package com.ralvelor.nfclib.desfire;

interface IMIFAREPrimeAPDUHandler {
	public ResponseAPDU transceive(CommandAPDU apdu);
}
