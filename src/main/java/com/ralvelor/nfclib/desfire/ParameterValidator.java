/*
 * Checks command arguments before anything is sent. Each rule goes through check, which throws
 * ParameterException with an Error message at the first rule that fails. Later rules are not
 * tested once one fails.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.ParameterException;

/**
 * Checks the parameters of the MIFARE-Prime commands and configuration builders before anything is sent,
 * with the messages of {@link Error}.
 */
final class ParameterValidator {

	private ParameterValidator() {
	}

	/**
	 * The shared throw point, so every failure raises the same exception type.
	 */
	private static void check(boolean valid, String message) {
		if (!valid) {
			throw new ParameterException(message);
		}
	}

	private static void validateFileNumber(int fileNumber) {
		// File numbers run from 0 to 31; 32 or -1 fails.
		check(fileNumber >= 0 && fileNumber <= 31, Error.INVALID_FILE_NUMBER);
	}

	/**
	 * Null settings fail before the file number is examined.
	 */
	static void validateReadDataParamsWithFileSettings(byte fileNumber, int offset, int length,
			MFPDESFireFile.FileSettings fileSettings) {
		check(fileSettings != null, Error.FILE_SETTINGS_CANNOT_BE_NULL);
		validateFileNumber(fileNumber);
		check(offset >= 0, Error.INVALID_OFFSET);
		check(length >= 0, Error.LENGTH_OUT_OF_RANGE);
		// A reported size of 0 or less skips both bound checks. With size 32, offset 30 and length
		// 2 pass, while length 3 gives 33 and fails.
		if (fileSettings.getFileSize() > 0) {
			check(offset < fileSettings.getFileSize(), Error.INVALID_OFFSET);
			check(offset + length <= fileSettings.getFileSize(), Error.LENGTH_OUT_OF_RANGE);
		}
	}

	/**
	 * Only the mode, file number and signs of offset and length are checked; no file size is known
	 * here.
	 */
	static void validateReadDataParams(MFPCard.CommunicationMode communicationMode, byte fileNumber, int offset,
			int length, int optFromBuilder) {
		check(communicationMode != null, Error.COMM_MODE_CANNOT_BE_NULL);
		validateFileNumber(fileNumber);
		check(offset >= 0, Error.INVALID_OFFSET);
		check(length >= 0, Error.LENGTH_OUT_OF_RANGE);
	}

	static void validateGetKeyVersionKeyNumber(byte keyNumber) {
		// Key numbers 0 to 4 pass; anything else fails.
		check(keyNumber >= 0 && keyNumber <= 4, Error.INVALID_KEY_NUMBER);
	}

	static void validateSetFailedAuthenticationParams(boolean isAppSettings, int maxAuthenticationCounterLimit,
			int keyCachingPeriod) {
		// both go to the card as two little-endian bytes
		check(maxAuthenticationCounterLimit >= 0 && maxAuthenticationCounterLimit <= 0xFFFF, Error.INVALID_PARAMS);
		// For example, 65535 passes and 65536 fails.
		check(keyCachingPeriod >= 0 && keyCachingPeriod <= 0xFFFF, Error.INVALID_PARAMS);
	}

	static void validateFileRenamingConfiguration(FileRenamingConfigurationStructure conf) {
		// A null structure fails with the set-config message rather than a file-number one.
		check(conf != null, Error.INVALID_SET_CONFIG_DATA);
		validateFileNumber(conf.getFirstFileOldNumber());
		validateFileNumber(conf.getFirstFileNewNumber());
		// A new ISO file ID may be left null; when given it must be exactly two bytes.
		check(conf.getFirstFileNewID() == null || conf.getFirstFileNewID().length == 2, Error.INVALID_ISOFileID);
		// A second new number of -1 marks the second rename as absent, and then its fields are not
		// checked.
		if (conf.getSecondFileNewNumber() != -1) {
			validateFileNumber(conf.getSecondFileOldNumber());
			validateFileNumber(conf.getSecondFileNewNumber());
			check(conf.getSecondFileNewID() == null || conf.getSecondFileNewID().length == 2, Error.INVALID_ISOFileID);
		}
	}

	static void validateSetValueConfigParams(ValueFileConfigurationStructure conf) {
		check(conf != null, Error.VALUE_FILE_CONFIG_NULL);
		validateFileNumber(conf.getFileNumber());
		// Lower must not exceed upper, and the value must lie between them inclusive; for example,
		// 0..100 with value 100 passes.
		check(conf.getLowerLimit() <= conf.getUpperLimit(), Error.INVALID_LOWER_LIMIT);
		check(conf.getValue() >= conf.getLowerLimit() && conf.getValue() <= conf.getUpperLimit(), Error.INVALID_VALUE);
	}
}
