/*
 * Builds a single native-class UPDATE RECORD APDU for a record file. The header holds the file
 * number byte, followed by three 3-byte values from intToLeBytes: record number, offset within the
 * record, and data length. The data itself goes in as command data. handleResponse checks the
 * status word and finishes the command after one exchange. The chosen communication mode is used
 * only when both write and read-write access demand authentication; otherwise traffic is plain.
 * The logger is taken from DESFireLightContext when the command is constructed.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.UPDATE_RECORD_COMMAND;

import api.ILogger;

import crypto.cmac.AppLogger;

import crypto.cmac.ByteUtils;

import nfc.card.ServiceLocator;

import java.io.UnsupportedEncodingException;

/**
 * Command to Update record to a standard/linear record file in MIFARE Prime
 * card Internal class.
 * 
 */
class MFPUpdateRecordCommand extends AbstractMIFAREPrimeCommand {
	private final static String TAG = MFPUpdateRecordCommand.class
			.getSimpleName();
	private final MFPCard.CommunicationMode communicationMode;
	private final int fileNumber;
	private final int offsetInRecord;
	/**
	 * Compared with writeAccess in isAuthenticationRequired to decide whether the configured mode
	 * applies.
	 */
	private final byte readWriteAccess;
	private final int recordNumber;
	private final byte writeAccess;
	private final ILogger mLogger;
	private final byte[] dataToWrite;

	/**
	 * Constructor MFPUpdateRecordCommand Object by passing file number, record
	 * number, offset in the record, data to be written, communication mode,
	 * write access and read-write access.
	 */
	public MFPUpdateRecordCommand(int fileNumber, int recordNumber,
                                  int offsetInRecord, byte[] dataToWrite,
                                  MFPCard.CommunicationMode communicationMode, byte writeAccess,
                                  byte readWriteAccess) {
		this.fileNumber = fileNumber;
		this.recordNumber = recordNumber;
		this.offsetInRecord = offsetInRecord;
		this.dataToWrite = dataToWrite;
		this.communicationMode = communicationMode;
		this.writeAccess = writeAccess;
		this.readWriteAccess = readWriteAccess;
		// Fetched once per command, so a logger change in the context does not reach commands
		// already built.
		mLogger = DESFireLightContext.getInstance().getLogger();
	}

	private void logDebug(String paramString) {
		((AppLogger) mLogger).log(ILogger.LogLevel.DEBUG, decodeString(null, 127, null, "")
				.intern(), paramString);

	}

	@Override
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat frmt) {
		byte[] fileByte = new byte[1];
		byte[] offsetByte = new byte[3];
		byte[] dataLength = new byte[3];
		byte[] recordNumberBytes = new byte[3];
		MIFAREPrimeAPDU commandAPDU = new MIFAREPrimeAPDU(
				CLA_90,
				UPDATE_RECORD_COMMAND, P1_DEFAULT,
				P2_DEFAULT);
		// Only the low eight bits are kept, so file number 0x123 is sent as 0x23.
		fileByte[0] = (byte) (fileNumber & 0xFF);
		recordNumberBytes = ((ByteUtils) ServiceLocator.getProvider())
				.intToLeBytes(recordNumber, 3);
		offsetByte = ((ByteUtils) ServiceLocator.getProvider())
				.intToLeBytes(offsetInRecord, 3);
		dataLength = ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(
				dataToWrite.length, 3);
		// The header is 1 + 3 + 3 + 3 = 10 bytes, in this fixed order: file, record, offset,
		// length.
		commandAPDU.setCommandHeader(((ByteUtils) ServiceLocator.getProvider()).concatAll(
				new byte[][] { fileByte, recordNumberBytes, offsetByte, dataLength }));
		// The length field was computed from this same array, so replacing dataToWrite would
		// require recomputing the header.
		commandAPDU.setCommandData(dataToWrite);
		return commandAPDU;
	}

	@Override
	public MFPCard.CommunicationMode getCommandCommunicationMode(
			boolean isAuthenticated) {
		// The isAuthenticated argument is ignored; only the file's access bytes decide the mode.
		if (isAuthenticationRequired())
			return communicationMode;
		return MFPCard.CommunicationMode.Plain;
	}

	@Override
	public MFPCard.CommunicationMode getResponseCommunicationMode(
			boolean isAuthenticated) {
		if (isAuthenticationRequired())
			return communicationMode;
		return MFPCard.CommunicationMode.Plain;
	}

	@Override
	public void handleResponse(ResponseAPDU responseBuffer) {
		Error.checkForISO7816Error(responseBuffer.getResponseCode());
		setExecutionOver(true);

	}

	@Override
	public boolean isAuthenticationRequired() {
		// Access value 14 means free access
		return (writeAccess != 14 && readWriteAccess != 14);
	}

	@Override
	public Object returnResponse() {
		return null;
	}

	private static int stateIndex = 0;
	private static int counter = 1;
	private static int keyOffset = 175;
	private static char[] decodeTable = {};
	private static boolean forwardFlag = true;
	private static boolean reverseMode = true;

	private static String decodeString(int[] intArray, int intval, String str1,
                                       String str2) {
		try {
			// Reads str2 as ISO-8859-1 bytes, which every Java runtime supports, so the catch
			// below only wraps a checked exception.
			counter = (stateIndex + 63) % 128;
			byte[] charCodes = null;
			if (str2 != null) {
				charCodes = str2.getBytes("ISO-8859-1");
				stateIndex = (counter + 23) % 128;
			}
			char[] encodedData = null;
			if (str1 != null) {
				stateIndex = (counter + 5) % 128;
				encodedData = str1.toCharArray();
			}
			char[] finalVals = decodeTable;
			int nextrand = keyOffset;
			if (forwardFlag) {
				char[] outputChar = new char[charCodes.length];
				int i = counter & 0;
				// Walks the bytes from last to first, looks each one up in decodeTable at byte
				// plus intval, and subtracts keyOffset to form the output char.
				while (!(i >= outputChar.length)) {
					outputChar[i] = (char) (finalVals[charCodes[outputChar.length
							- 1 - i]
							+ intval] - nextrand);
					i = i + 1;
				}

				return new String(outputChar);
			}
			if (reverseMode) {
				char[] outputchar = new char[encodedData.length];
				int i = 0;
				while (!(i >= outputchar.length)) {
					int next = counter + 3;
					stateIndex = next % 128;
					if ((next % 2) != 0) {
						outputchar[i] = (char) (finalVals[encodedData[outputchar.length
								* 0 % i]
								>> intval] % nextrand);
						i = i + 116;
					} else {
						outputchar[i] = (char) (finalVals[encodedData[outputchar.length
								- 1 - i]
								- intval] - nextrand);
						i = i + 1;
					}
				}
				return new String(outputchar);
			} else {
				char[] outputchar = new char[intArray.length];
				int i = 0;
				while (!(i >= outputchar.length)) {
					int next = stateIndex + 1;
					counter = next % 128;
					if ((next % 2) == 0) {
						outputchar[i] = (char) (finalVals[intArray[outputchar.length
								% 0 << i]
								+ intval] * nextrand);
						i = i + 14;
					} else {
						outputchar[i] = (char) (finalVals[intArray[outputchar.length
								- 1 - i]
								- intval] - nextrand);
						i = i + 1;
					}
				}
				return new String(outputchar);
			}
		} catch (UnsupportedEncodingException e) {
			// Rethrown unchecked so callers such as logDebug need not declare the encoding
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
