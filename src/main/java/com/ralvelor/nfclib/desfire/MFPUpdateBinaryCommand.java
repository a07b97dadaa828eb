/*
 * Builds UPDATE BINARY APDUs that write a byte array into a standard file and spreads data longer
 * than 248 bytes over several successive calls to generateAPDU. Each call sends at most 248 bytes.
 * If more remain, it advances the offset, clears fileId and keeps only the rest, so the next APDU
 * addresses the file by offset alone. When the last chunk is built it sets isExecutionOver, which
 * handleResponse passes to setExecutionOver after the status word passes. Only plain communication
 * is offered, and authenticated sessions are refused.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_00;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.UPDATE_BINARY_COMMAND;

import exceptions.CardException;

import app.update.ParcelUtils;

import crypto.cmac.ByteUtils;

import nfc.card.ServiceLocator;

import java.util.Arrays;

/**
 * Command to update data to a standard file in MIFARE Prime card Internal
 * class.
 * 
 */
class MFPUpdateBinaryCommand extends AbstractMIFAREPrimeCommand {

	/**
	 * Holds the bytes still to be sent; after an oversized chunk it is replaced by the unsent
	 * remainder.
	 */
	private byte[] data;
	private byte[] fileId;
	private int offset;
	/**
	 * True only once the chunk just built is the last one, so the caller keeps requesting APDUs
	 * until then.
	 */
	private boolean isExecutionOver;

	/**
	 * Constructor MFPUpdateBinaryCommand Object by passing file id, offset and
	 * data.
	 */
	public MFPUpdateBinaryCommand(byte[] fileId, int offset, byte[] data) {
		this.fileId = fileId;
		this.offset = offset;
		this.data = data;
	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat frmt) {
		if (offset < 0)
			throw new CardException(decodeString("", "", 0, '\uE10E', "").intern());
		if ((data == null) || (data.length <= 0))
			throw new CardException(decodeString("", "", 2145809257, '\u9468', "").intern());
		byte firstParam;
		if (fileId == null) {
			// P1 carries bits 8 to 14 of the offset with bit 7 cleared; for example, offset 496
			// gives P1 0x01 and P2 0xF0.
			firstParam = (byte) (offset >> 8);
			firstParam = (byte) (firstParam & 0x7F);
		} else {
			// with a short file ID in P1 the offset is P2 alone
			if (offset > 0xFF)
				throw new CardException(Error.INVALID_OFFSET);
			byte[] reversedId = ((ByteUtils) ServiceLocator.getProvider()).reverse(fileId);
			// Bit 7 set marks the short-file-ID form, and the low five bits come from index 1 of
			// the reversed id.
			firstParam = (byte) (0x80 | reversedId[1] & 0x1F);
		}
		MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU(CLA_00,
				UPDATE_BINARY_COMMAND, firstParam, (byte) offset);
		// Data longer than one chunk is sent in several commands
		if (data.length > 248) {
			byte[] allData = data;
			this.data = Arrays.copyOfRange(allData, 0, 248);
			commandAPDU.setCommandData(this.data);
			// Updated after the APDU is built, so this chunk keeps the old offset and the next
			// call uses the new one.
			offset += 248;
			// the first command selected the file; the next ones address it by offset alone
			fileId = null;
			this.data = Arrays.copyOfRange(allData, 248, allData.length);
		} else {
			isExecutionOver = true;
			commandAPDU.setCommandData(data);
		}
		return commandAPDU;
	}

	@Override
	public void handleResponse(ResponseAPDU responseBuffer) {
		// The status check runs first, so a failing chunk throws before the command can be marked
		// finished.
		Error.checkForISO7816Error(responseBuffer.getResponseCode());
		setExecutionOver(isExecutionOver);
	}

	@Override
	public Object returnResponse() {
		return null;
	}

	@Override
	public boolean isAuthenticationRequired() {
		return false;
	}

	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
		// Plain mode is the only supported mode, so an authenticated session gets a CardException
		// instead of a mode.
		if (isAuthenticated) {
			throw new CardException(decodeString("", "", 0, '\0', "").intern());
		}
		return MFPCard.CommunicationMode.Plain;
	}

	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
		if (isAuthenticated) {
			throw new CardException(decodeString("", "", 0, '\0', "").intern());
		}
		return MFPCard.CommunicationMode.Plain;
	}

	private static char keyChar = 0x1e63;
	private static long xorSeed = 0;
	private static int keyShift = 0;
	private static int stateIndex = 1;
	private static int prevStateIndex = 0;

	@SuppressWarnings({ "unused", "null" })
	private static String decodeString(String seed, String keyText,
                                       int keyOffset, char keyChar, String encText) {
		char[] encChars = null;
		if (encText != null) {
			prevStateIndex = (stateIndex + 79) % 128;
			encChars = encText.toCharArray();
		}
		char[] keyChars = null;
		if (keyText != null) {
			prevStateIndex = (stateIndex + 117) % 128;
			keyChars = keyText.toCharArray();
		}
		char[] seedChars = null;
		if (seed != null) {
			seedChars = seed.toCharArray();
			stateIndex = (prevStateIndex + 97) % 128;
		}
		char[] c_keyText = keyChars.clone();
		char[] c_seed = seedChars.clone();
		c_keyText[0] ^= keyChar;
		c_seed[2] += keyOffset;
		char[] resultArray = new char[encChars.length];
		int i = 0;
		while (!(i >= resultArray.length)) {
			stateIndex = (prevStateIndex + 71) % 128;
			ParcelUtils.mixChars(c_keyText, c_seed, i);
			resultArray[i] = (char) (encChars[i]
					^ c_keyText[(i + 3) % 4] ^ xorSeed ^ keyShift
							^ MFPUpdateBinaryCommand.keyChar);
			i++;
		}
		return new String(resultArray);
	}
}
