/*
 * NTAG 424 DNA TagTamper card methods. Each builds its command, passes it to the inherited run,
 * and casts the result. The methods match the plain NTAG 424 DNA ones, but read and parse through
 * the Tag Tamper helpers. Tag Tamper configuration is written as SetConfiguration data, and
 * settings changes and writes go to the MIFAREPrimeCard base.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.CardType;
import nfc.card.ServiceLocator;

/**
 * NTAG 424 DNA TagTamper tag: each operation runs its command of the MIFARE-Prime command layer through
 * {@link MIFAREPrimeCommandController} (reads through {@link NTAG424DNATTHelper}). Operations that no
 * command of this package backs throw UnsupportedOperationException. What it shares with the other
 * MIFARE-Prime cards is in {@link MIFAREPrimeCard}.
 */
class NTAG424DNATTImpl extends MIFAREPrimeCard implements INTAG424DNATT {

	/**
	 * Created once per card from the same locator, and used for every read.
	 */
	private final NTAG424DNATTHelper readHelper;

	public NTAG424DNATTImpl(ServiceLocator locator) {
		super(locator);
		this.readHelper = new NTAG424DNATTHelper(locator);
	}

	@Override
	public byte[] getFileCounters(int fileNo) {
		// Reads the file's settings first and hands them to the counter command, so two exchanges
		// run.
		return (byte[]) run(new NTAG424DNATTGetFileCounters(fileNo, getFileSettings(fileNo)));
	}

	@Override
	public CardType getType() {
		return CardType.NTAG424DNATagTamper;
	}

	@Override
	public NTAG424DNATTFileSettings getFileSettings(int fileNo) {
		return NTAG424DNATTFileSettingsHelper.parse((byte[]) run(new MFPGetFileSettings(fileNo)));
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length) {
		// Each read fetches fresh settings with a GetFileSettings command before reading, and
		// passes length before offset to the helper.
		return readHelper.readDataHelper(fileNumber, length, offset, getFileSettings(fileNumber));
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length, MFPCard.CommunicationMode commMode, byte readAccess,
			byte readWriteAccess) {
		// The final 0 is the helper's last argument; no settings are fetched on this path.
		return readHelper.readDataWithCommModeAndAccessRightsHelper(fileNumber, length, offset, commMode, readAccess,
				readWriteAccess, 0);
	}

	@Override
	public void changeFileSettings(int fileNumber, NTAG424DNATTFileSettings ntag424fileSettings) {
		super.changeFileSettings(fileNumber, ntag424fileSettings);
	}

	@Override
	public void setTagTamperConfiguration(boolean enableTagTamperStatus, byte tagTamperVisualMessage) {
		// The status flag and visual-message byte are packed by MFPSetConfigDataHelper and sent
		// through the inherited setConfiguration.
		setConfiguration(MFPSetConfigDataHelper.generateTagTamperConfigData(enableTagTamperStatus,
				tagTamperVisualMessage));
	}

	@Override
	public TagTamper getTTStatus() {
		// The thrown exception comes from the inherited unsupported helper.
		throw unsupported("getTTStatus");
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length, NTAG424DNATTFileSettings fileSettings) {
		return readHelper.readDataHelper(fileNumber, length, offset, fileSettings);
	}

	@Override
	public void writeData(int fileNumber, int offset, byte[] data, NTAG424DNATTFileSettings fileSettings) {
		super.writeData(fileNumber, offset, data, fileSettings);
	}
}
