/*
 * Models file settings as a FileSettings base with one subclass per file kind, and converts
 * between them and card bytes. parse reads a GetFileSettings answer and builds the matching
 * subclass: byte 0 is the type, byte 1 the file option, bytes 2 and 3 the access nibbles, then
 * little-endian type fields. toByteArray writes back only the option and access bytes, which
 * MFPCreateFileCommand extends with the type fields. Subclass constructors fix a file type, and
 * parse overwrites it with the decoded one.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.SecureMessagingException;

import java.util.Arrays;

/**
 * File settings of DESFire Light / NTAG 424 style applications, as GetFileSettings returns them and
 * as ChangeFileSettings and CreateTransactionMACFile send them: file type, file option (communication
 * mode), access rights (RW/Change, Read/Write nibbles) and the type's own fields, little-endian.
 */
public final class MFPDESFireFile {

	private MFPDESFireFile() {
	}

	/**
	 * Each constant carries the card's file type byte, and get maps an unmatched code to UNKNOWN
	 * rather than failing.
	 */
	public enum FileType {
		DATA_FILE((byte) 0x00), BACKUP_DATA_FILE((byte) 0x01), VALUE_FILE((byte) 0x02),
		LINEAR_RECORD_FILE((byte) 0x03), CYCLIC_RECORD_FILE((byte) 0x04), TRANSACTION_MAC_FILE((byte) 0x05),
		UNKNOWN((byte) 0xFF);

		private final byte fileType;

		FileType(byte fileType) {
			this.fileType = fileType;
		}

		public byte getFileType() {
			return fileType;
		}

		/**
		 * This is a linear search over the seven constants; 0x05 gives TRANSACTION_MAC_FILE and
		 * 0x07 gives UNKNOWN.
		 */
		public static FileType get(byte code) {
			for (FileType type : values()) {
				if (type.fileType == code) {
					return type;
				}
			}
			return UNKNOWN;
		}
	}

	public static class FileSettings {
		protected FileType fileType;
		protected MFPCard.CommunicationMode communicationMode;
		protected byte readAccess;
		protected byte writeAccess;
		protected byte readWriteAccess;
		protected byte changeAccess;
		/**
		 * The size is set only through setFileSize, which parse calls for data and backup files;
		 * for other types it stays 0.
		 */
		protected int fileSize;

		public FileSettings(FileType fileType, MFPCard.CommunicationMode communicationMode, byte readAccess,
				byte writeAccess, byte readWriteAccess, byte changeAccess) {
			this.fileType = fileType;
			this.communicationMode = communicationMode;
			this.readAccess = readAccess;
			this.writeAccess = writeAccess;
			this.readWriteAccess = readWriteAccess;
			this.changeAccess = changeAccess;
		}

		public FileType getFileType() {
			return fileType;
		}

		public void setFileType(FileType fileType) {
			this.fileType = fileType;
		}

		public MFPCard.CommunicationMode getCommunicationMode() {
			return communicationMode;
		}

		public byte getReadAccess() {
			return readAccess;
		}

		public byte getWriteAccess() {
			return writeAccess;
		}

		public byte getReadWriteAccess() {
			return readWriteAccess;
		}

		public byte getChangeAccess() {
			return changeAccess;
		}

		public int getFileSize() {
			return fileSize;
		}

		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}

		/** File option (communication mode) and the two access-rights bytes. */
		public static byte[] toByteArray(FileSettings settings) {
			// Each access value contributes its low nibble: read-write 3 and change 0 give 30, and
			// read E with write E give EE.
			return new byte[] { MFPCardHelper.getCommunicationCodeValue(settings.communicationMode),
					(byte) ((settings.readWriteAccess << 4) | (settings.changeAccess & 0x0F)),
					(byte) ((settings.readAccess << 4) | (settings.writeAccess & 0x0F)) };
		}

		/** Parses a GetFileSettings answer into the settings of its file type. */
		public static FileSettings parse(byte[] data) {
			// Type, option and access rights need four bytes, and fewer throw
			// SecureMessagingException before anything is decoded.
			if (data == null || data.length < 4) {
				throw new SecureMessagingException(Error.INVALID_LENGTH_RESPONSE_RECEIVED);
			}
			MFPCard.CommunicationMode mode = MFPCardHelper.getCommunicationModeForFile(data[1]);
			// Nibbles are masked after the shift because bytes are sign-extended; byte E3 decodes
			// to read-write E and change 3.
			byte readWrite = (byte) ((data[2] >> 4) & 0x0F);
			byte change = (byte) (data[2] & 0x0F);
			byte read = (byte) ((data[3] >> 4) & 0x0F);
			byte write = (byte) (data[3] & 0x0F);
			FileType type = FileType.get(data[0]);
			FileSettings settings;
			switch (type) {
			case DATA_FILE:
			case BACKUP_DATA_FILE:
				settings = new DataFileSettings(mode, read, write, readWrite, change);
				settings.setFileSize(le(data, 4, 3));
				break;
			case VALUE_FILE:
				// In a value file the two limits and the limited credit value sit at offsets 4, 8
				// and 12, four bytes each. The flag byte is at 16, with bit 0 for limited credit
				// and bit 1 for free GetValue, so the answer needs 17 bytes.
				settings = new ValueFileSettings(mode, read, write, readWrite, change, le(data, 4, 4), le(data, 8, 4),
						le(data, 12, 4), (data[16] & 0x01) != 0, (data[16] & 0x02) != 0);
				break;
			case LINEAR_RECORD_FILE:
			case CYCLIC_RECORD_FILE:
				// Record size, maximum record count and current record count take three bytes
				// each, at offsets 4, 7 and 10.
				settings = new RecordFileSettings(mode, read, write, readWrite, change, le(data, 4, 3), le(data, 7, 3),
						le(data, 10, 3));
				break;
			case TRANSACTION_MAC_FILE:
				// Option bits 0x20 and 0x10 give the TMC limit flag and the
				// exclude-unauthenticated flag. The key type is AES only when the low two bits of
				// byte 4 are 2, and null otherwise. Byte 5 is the key version, and bytes 6 to 9
				// become the limit only when the flag is set.
				boolean limitEnabled = (data[1] & 0x20) != 0;
				settings = new TransactionMACFileSettings(mode, read, write, readWrite, change,
						(data[4] & 0x03) == 0x02 ? MFPCard.KeyType.AES : null, data[5], (data[1] & 0x10) != 0,
						limitEnabled, limitEnabled ? Arrays.copyOfRange(data, 6, 10) : null);
				break;
			default:
				throw new SecureMessagingException(Error.INVALID_FILE_TYPE);
			}
			// This step is needed because DataFileSettings always sets DATA_FILE and
			// RecordFileSettings always sets LINEAR_RECORD_FILE; it restores BACKUP_DATA_FILE or
			// CYCLIC_RECORD_FILE.
			settings.setFileType(type);
			return settings;
		}

		/**
		 * Reads little-endian by folding from the last byte down, so 10 27 00 gives 0x002710,
		 * which is 10000. Four bytes with the top bit set come out negative.
		 */
		private static int le(byte[] data, int offset, int length) {
			int value = 0;
			for (int i = length - 1; i >= 0; i--) {
				value = (value << 8) | (data[offset + i] & 0xFF);
			}
			return value;
		}
	}

	/**
	 * These settings serve both standard and backup data files, and the size is set separately
	 * with setFileSize.
	 */
	public static class DataFileSettings extends FileSettings {
		public DataFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
				byte readWriteAccess, byte changeAccess) {
			super(FileType.DATA_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
		}
	}

	public static class ValueFileSettings extends FileSettings {
		private final int lowerLimit;
		private final int upperLimit;
		private final int limitedCreditValue;
		private final boolean limitedCreditEnabled;
		private final boolean getValueEnabled;

		public ValueFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
				byte readWriteAccess, byte changeAccess, int lowerLimit, int upperLimit, int limitedCreditValue,
				boolean limitedCreditEnabled, boolean getValueEnabled) {
			super(FileType.VALUE_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
			this.lowerLimit = lowerLimit;
			this.upperLimit = upperLimit;
			this.limitedCreditValue = limitedCreditValue;
			this.limitedCreditEnabled = limitedCreditEnabled;
			this.getValueEnabled = getValueEnabled;
		}

		public int getLowerLimit() {
			return lowerLimit;
		}

		public int getUpperLimit() {
			return upperLimit;
		}

		public int getLimitedCreditValue() {
			return limitedCreditValue;
		}

		public boolean isLimitedCreditEnabled() {
			return limitedCreditEnabled;
		}

		/** True when GetValue is free (needs no authentication). */
		public boolean isGetValueEnabled() {
			return getValueEnabled;
		}
	}

	public static class RecordFileSettings extends FileSettings {
		private final int recordSize;
		private final int maxNumberOfRecords;
		private final int currentNumberOfRecords;

		public RecordFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess, byte writeAccess,
				byte readWriteAccess, byte changeAccess, int recordSize, int maxNumberOfRecords,
				int currentNumberOfRecords) {
			// The type is fixed to linear here; a cyclic file gets its type from setFileType in
			// parse.
			super(FileType.LINEAR_RECORD_FILE, communicationMode, readAccess, writeAccess, readWriteAccess, changeAccess);
			this.recordSize = recordSize;
			this.maxNumberOfRecords = maxNumberOfRecords;
			this.currentNumberOfRecords = currentNumberOfRecords;
		}

		public int getRecordSize() {
			return recordSize;
		}

		public int getMaxNumberOfRecords() {
			return maxNumberOfRecords;
		}

		public int getCurrentNumberOfRecords() {
			return currentNumberOfRecords;
		}
	}

	public static class TransactionMACFileSettings extends FileSettings {
		private final MFPCard.KeyType keyType;
		private final byte tmKeyVersion;
		private final boolean excludeUnAuthenticatedOp;
		private final boolean tmcLimitConfig;
		/**
		 * As parse builds it, this holds four raw bytes when the limit is configured and null
		 * otherwise.
		 */
		private final byte[] tmcLimit;

		public TransactionMACFileSettings(MFPCard.CommunicationMode communicationMode, byte readAccess,
				byte writeAccess, byte readWriteAccess, byte changeAccess, MFPCard.KeyType keyType, byte tmKeyVersion,
				boolean excludeUnAuthenticatedOp, boolean tmcLimitConfig, byte[] tmcLimit) {
			super(FileType.TRANSACTION_MAC_FILE, communicationMode, readAccess, writeAccess, readWriteAccess,
					changeAccess);
			this.keyType = keyType;
			this.tmKeyVersion = tmKeyVersion;
			this.excludeUnAuthenticatedOp = excludeUnAuthenticatedOp;
			this.tmcLimitConfig = tmcLimitConfig;
			this.tmcLimit = tmcLimit;
		}

		public MFPCard.KeyType getKeyType() {
			return keyType;
		}

		public byte getTmKeyVersion() {
			return tmKeyVersion;
		}

		public boolean isExcludeUnAuthenticatedOpEnabled() {
			return excludeUnAuthenticatedOp;
		}

		public boolean isTMCLimitConfigEnabled() {
			return tmcLimitConfig;
		}

		public byte[] getTMCLimit() {
			return tmcLimit;
		}
	}
}
