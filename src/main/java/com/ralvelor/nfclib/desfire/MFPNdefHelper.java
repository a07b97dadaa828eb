package com.ralvelor.nfclib.desfire;

import android.nfc.FormatException;
import android.nfc.NdefMessage;

import crypto.cmac.ByteUtils;
import exceptions.CardException;
import exceptions.ParameterException;
import nfc.card.ServiceLocator;

/**
 * NDEF on the Type 4 card families, the NFC Forum Type 4 Tag procedure through this package's commands:
 * the NDEF application is selected by its DF name, then the capability container (CC) file E1 03, which
 * names the NDEF file; that file holds NLEN (2 bytes, big-endian) and the message. File IDs are handed to
 * the select and binary commands LSB first. Each operation first registers the card's reader (the
 * locator's) with {@link MIFAREPrimeCommandController}.
 */
final class MFPNdefHelper {

	/** ISO DF name of the NDEF application. */
	static final byte[] NDEF_APPLICATION_NAME = { (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01 };
	private static final byte[] NDEF_APPLICATION_ID = { 0x01, 0x00, 0x00 };
	/**
	 * File IDs are kept LSB first, as the select and binary commands take them: this is E1 10.
	 */
	private static final byte[] NDEF_APPLICATION_FILE_ID = { 0x10, (byte) 0xE1 };
	private static final byte[] CC_FILE_ID = { 0x03, (byte) 0xE1 };
	private static final byte[] NDEF_FILE_ID = { 0x04, (byte) 0xE1 };
	/**
	 * Matches the 15 bytes of CAPABILITY_CONTAINER.
	 */
	private static final int CC_LENGTH = 15;
	private static final int NDEF_FILE_SIZE = 256;
	/** CC of a formatted card: mapping 2.0, MLe 59, MLc 52, NDEF file E1 04 of 256 bytes, free read and write. */
	private static final byte[] CAPABILITY_CONTAINER = { 0x00, 0x0F, 0x20, 0x00, 0x3B, 0x00, 0x34, 0x04, 0x06,
			(byte) 0xE1, 0x04, 0x01, 0x00, 0x00, 0x00 };
	/** Longest read one ISO READ BINARY asks for (its Le is one byte). */
	private static final int MAX_READ = 255;

	private MFPNdefHelper() {
	}

	private static Object run(IMIFAREPrimeCommand command) {
		return MIFAREPrimeCommandController.INS.executeCommand(command);
	}

	private static int u16(byte[] data, int offset) {
		// Big-endian 16-bit value: 00 3B gives 59.
		return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
	}

	/** Registers the card's reader, then selects the NDEF application and its CC file. */
	private static void selectCapabilityContainer(ServiceLocator locator) {
		// Registering comes first, so every following command goes through this locator's reader.
		MIFAREPrimeCommandController.register(locator);
		run(new MFPSelectApplicationByDFName(NDEF_APPLICATION_NAME));
		run(new MFPSelectApplicationOrFileCommand(CC_FILE_ID));
	}

	/** Selects the NDEF application and its CC file, and reads the CC. */
	private static byte[] readCapabilityContainer(ServiceLocator locator) {
		selectCapabilityContainer(locator);
		return (byte[]) run(new MFPReadBinaryCommand(null, 0, CC_LENGTH));
	}

	/** Selects the NDEF file the CC names. */
	private static void selectNdefFile(byte[] capabilityContainer) {
		// CC bytes 9 and 10 hold the NDEF file ID big-endian; they are swapped to LSB first, so E1
		// 04 becomes 04 E1.
		run(new MFPSelectApplicationOrFileCommand(new byte[] { capabilityContainer[10], capabilityContainer[9] }));
	}

	/** True when the NDEF application and its CC file can be selected. */
	static boolean isT4T(ServiceLocator locator) {
		try {
			selectCapabilityContainer(locator);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	static NdefMessage readNDEF(ServiceLocator locator) {
		byte[] capabilityContainer = readCapabilityContainer(locator);
		// MLe is CC bytes 3..4, capped at 255. With the formatted CC's 0x3B, each read asks for at
		// most 59 bytes.
		int maxRead = Math.min(MAX_READ, u16(capabilityContainer, 3));
		selectNdefFile(capabilityContainer);
		// NLEN plus its own two bytes gives the offset where the message ends.
		int end = 2 + u16((byte[]) run(new MFPReadBinaryCommand(null, 0, 2)), 0);
		byte[] message = new byte[0];
		// With NLEN 100 and MLe 59, reads go at offset 2 (59 bytes) and 61 (41 bytes). With NLEN
		// 0, nothing is read.
		for (int offset = 2; offset < end; offset += maxRead) {
			message = ((ByteUtils) ServiceLocator.getProvider()).concatAll(message,
					(byte[]) run(new MFPReadBinaryCommand(null, offset, Math.min(maxRead, end - offset))));
		}
		try {
			return new NdefMessage(message);
		} catch (FormatException e) {
			throw new CardException(e.getMessage());
		}
	}

	/** Writes NLEN 0, then the message, then its NLEN; the message must fit the NDEF file the CC names. */
	static void writeNDEF(ServiceLocator locator, NdefMessage ndefMessage) {
		byte[] capabilityContainer = readCapabilityContainer(locator);
		byte[] message = ndefMessage.toByteArray();
		// CC bytes 11..12 give the NDEF file size. The message plus the 2-byte NLEN must fit, so a
		// 256-byte file takes up to 254 message bytes.
		if (message.length + 2 > u16(capabilityContainer, 11)) {
			throw new ParameterException(Error.LENGTH_OUT_OF_RANGE);
		}
		selectNdefFile(capabilityContainer);
		// NLEN is zeroed first, so a write cut off midway leaves an empty message rather than a
		// partial one read as whole.
		run(new MFPUpdateBinaryCommand(null, 0, new byte[2]));
		run(new MFPUpdateBinaryCommand(null, 2, message));
		// The final NLEN is big-endian and written last, only after the whole message is in place.
		run(new MFPUpdateBinaryCommand(null, 0, new byte[] { (byte) (message.length >> 8), (byte) message.length }));
	}

	/**
	 * Creates the NDEF application (AID 000001, ISO file ID E1 10, one key), its CC file 01 (E1 03) and NDEF
	 * file 02 (E1 04), both plain with free access, and writes the CC.
	 */
	static void formatT4T(ServiceLocator locator) {
		MIFAREPrimeCommandController.register(locator);
		// The second key-settings byte 0x21 already carries the ISO file ID bit 0x20.
		run(new MFPCreateApplicationCommand(NDEF_APPLICATION_ID, new byte[] { 0x0F, 0x21 }, NDEF_APPLICATION_FILE_ID,
				NDEF_APPLICATION_NAME));
		// The new application is selected before its files are created in it.
		run(new MFPSelectApplicationByDFName(NDEF_APPLICATION_NAME));
		run(new MFPCreateFileCommand(1, CC_FILE_ID, freeDataFile(CC_LENGTH)));
		run(new MFPCreateFileCommand(2, NDEF_FILE_ID, freeDataFile(NDEF_FILE_SIZE)));
		run(new MFPUpdateBinaryCommand(CC_FILE_ID, 0, CAPABILITY_CONTAINER));
	}

	private static MFPDESFireFile.FileSettings freeDataFile(int size) {
		MFPDESFireFile.FileSettings settings = new MFPDESFireFile.DataFileSettings(MFPCard.CommunicationMode.Plain,
				(byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E);
		settings.setFileSize(size);
		return settings;
	}
}
