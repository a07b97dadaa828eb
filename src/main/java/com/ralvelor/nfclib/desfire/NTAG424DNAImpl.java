/*
 * NTAG 424 DNA card methods. Each builds its command, passes it to the inherited run, and casts
 * the result to the type the command returns. Reads go through NTAG424DNAHelper. Writes and
 * settings changes go to the MIFAREPrimeCard base.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.CardType;
import nfc.card.ServiceLocator;

/**
 * NTAG 424 DNA tag: each operation runs its command of the MIFARE-Prime command layer through
 * {@link MIFAREPrimeCommandController} (reads through {@link NTAG424DNAHelper}). What it shares with the
 * other MIFARE-Prime cards is in {@link MIFAREPrimeCard}.
 */
class NTAG424DNAImpl extends MIFAREPrimeCard implements INTAG424DNA {

	/**
	 * Created once per card from the same locator, and used for every read.
	 */
	private final NTAG424DNAHelper readHelper;

	public NTAG424DNAImpl(ServiceLocator locator) {
		super(locator);
		this.readHelper = new NTAG424DNAHelper(locator);
	}

	@Override
	public byte[] getFileCounters(int fileNo) {
		// Counters need the file's settings first, so this costs one GetFileSettings exchange
		// before the counter command runs.
		return (byte[]) run(new NTAG424GetFileCounters(fileNo, getFileSettings(fileNo)));
	}

	@Override
	public CardType getType() {
		return CardType.NTAG424DNA;
	}

	@Override
	public NTAG424DNAFileSettings getFileSettings(int fileNo) {
		// The result is null when the card reports a file that is not a data file.
		return NTAG424DNAFileSettingsHelper.parse((byte[]) run(new MFPGetFileSettings(fileNo)));
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length) {
		// The helper takes length before offset, the reverse of this method's order; the settings
		// come from the inherited readFileSettings.
		return readHelper.readDataHelper(fileNumber, length, offset, readFileSettings(fileNumber));
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length, MFPCard.CommunicationMode commMode, byte readAccess,
			byte readWriteAccess) {
		// The final 0 is passed for the helper's last argument, and the caller's communication
		// mode and access rights are used as given.
		return readHelper.readDataWithCommModeAndAccessRightsHelper(fileNumber, length, offset, commMode, readAccess,
				readWriteAccess, 0);
	}

	@Override
	public void changeFileSettings(int fileNumber, NTAG424DNAFileSettings ntag424fileSettings) {
		// Narrows the base method to NTAG 424 DNA settings and adds no steps.
		super.changeFileSettings(fileNumber, ntag424fileSettings);
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length, NTAG424DNAFileSettings fileSettings) {
		return readHelper.readDataHelper(fileNumber, length, offset, fileSettings);
	}

	@Override
	public void writeData(int fileNumber, int offset, byte[] data, NTAG424DNAFileSettings fileSettings) {
		super.writeData(fileNumber, offset, data, fileSettings);
	}
}
