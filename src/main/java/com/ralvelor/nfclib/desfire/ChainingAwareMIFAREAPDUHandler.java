/*
 * Sends one command and, while the card answers with status bytes 0x91 0xAF, keeps sending the
 * additional-frame command and appends each frame's data to what was already received. The caller
 * gets back a single ResponseAPDU holding the data of every frame in arrival order and the
 * response code of the last frame. The class has one shared instance, INS, because the constructor
 * is private.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.ADDITIONAL_FRAME_COMMAND;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import nfc.card.ServiceLocator;
import crypto.cmac.ByteUtils;

class ChainingAwareMIFAREAPDUHandler extends MIFAREPrimeAPDUHandler {

	public static final ChainingAwareMIFAREAPDUHandler INS = new ChainingAwareMIFAREAPDUHandler();

	private ChainingAwareMIFAREAPDUHandler() {
	}

	@Override
	public ResponseAPDU transceive(CommandAPDU commandApdu) {
		ResponseAPDU responseAPDU = super.transceive(commandApdu);
		// SW1 0x91 with SW2 0xAF means the card has more data to send. For example, a first frame
		// of 2 bytes ending 91 AF and a second of 3 bytes ending 91 00 give 5 bytes of data with
		// the code of the second frame.
		boolean additionalFrame = responseAPDU.getSW1() == (byte) 0x91
				&& responseAPDU.getSW2() == (byte) 0xAF;
		byte[] collectedResponse = responseAPDU.getResponseData();
		while (additionalFrame) {
			// The continuation command is header only, with no data.
			CommandAPDU partialCommand = new MIFAREPrimeAPDU(CLA_90,
					ADDITIONAL_FRAME_COMMAND, P1_DEFAULT, P2_DEFAULT);
			responseAPDU = super.transceive(partialCommand);
			additionalFrame = responseAPDU.getSW1() == (byte) 0x91
					&& responseAPDU.getSW2() == (byte) 0xaf;
			// The new frame goes after the earlier ones, so the data stays in the order the card
			// sent it.
			collectedResponse = ((ByteUtils) ServiceLocator.getProvider())
					.concatAll(new byte[][] { collectedResponse,
							responseAPDU.getResponseData() });
		}
		return new ResponseAPDU(collectedResponse,
				responseAPDU.getResponseCode());
	}
}
