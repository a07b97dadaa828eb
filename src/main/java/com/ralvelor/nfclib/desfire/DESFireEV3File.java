package com.ralvelor.nfclib.desfire;

/** EV3 file types as IDESFireEV3 names them. */
public final class DESFireEV3File {

	/**
	 * Holder of nested types only, never instantiated.
	 */
	private DESFireEV3File() {
	}

	/**
	 * EV3 file settings (parameter and result type of IDESFireEV3's file operations): the settings of
	 * {@link MFPDESFireFile} for the file's type, an {@link NTAG424DNAFileSettings} for a data file with its
	 * SDM options.
	 */
	public static class EV3FileSettings {
		private final MFPDESFireFile.FileSettings fileSettings;

		public EV3FileSettings(MFPDESFireFile.FileSettings fileSettings) {
			this.fileSettings = fileSettings;
		}

		public MFPDESFireFile.FileSettings getFileSettings() {
			return fileSettings;
		}

		/** Parses a GetFileSettings answer: a data file with SDM on as NTAG 424 DNA settings. */
		static EV3FileSettings parse(byte[] data) {
			// SDM counts as on when bit 0x40 of the second byte is set and the first byte is the
			// data file type. Null answers and answers of one byte or less go to the generic
			// parser.
			if (data != null && data.length > 1 && (data[1] & 0x40) != 0
					&& MFPDESFireFile.FileType.get(data[0]) == MFPDESFireFile.FileType.DATA_FILE) {
				return new EV3FileSettings(NTAG424DNAFileSettingsHelper.parse(data));
			}
			return new EV3FileSettings(MFPDESFireFile.FileSettings.parse(data));
		}
	}
}
