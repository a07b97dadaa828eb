/*
 * Maps each DESFire Light operation to one MIFARE-Prime command object passed to the inherited
 * run, casting the returned Object to the expected type. Many operations come in three overloads.
 * The short form fetches the file's settings with getFileSettings, one form takes a FileSettings,
 * and one takes the communication mode and access bytes. Each shorter form delegates to a longer
 * one. Configuration changes are built by MFPSetConfigDataHelper and passed to the inherited
 * setConfiguration.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.CardType;
import nfc.card.ServiceLocator;

/**
 * MIFARE DESFire Light card: each operation runs its command of the MIFARE-Prime command layer
 * through {@link MIFAREPrimeCommandController}. What it shares with the other MIFARE-Prime cards is in
 * {@link MIFAREPrimeCard}.
 */
class DESFireLightImpl extends MIFAREPrimeCard implements IDESFireLight {

	public DESFireLightImpl(ServiceLocator locator) {
		super(locator);
	}

	@Override
	public void abortTransaction() {
		run(new MFPAbortTransactionIDCCommand());
	}

	@Override
	public void clearRecordFile(int fileNo) {
		// Delegates to the FileSettings overload below, using the settings getFileSettings returns
		// for this file.
		clearRecordFile(fileNo, getFileSettings(fileNo));
	}

	@Override
	public void clearRecordFile(int fileNo, MFPCard.CommunicationMode communicationMode, byte loadKey,
			byte firstLocationAddress, byte lastLocationAddress) {
		run(new MFPClearRecordFileCommand(fileNo, communicationMode, loadKey, firstLocationAddress,
				lastLocationAddress));
	}

	@Override
	public void clearRecordFile(int fileNo, MFPDESFireFile.FileSettings fileSettings) {
		// The settings' read, read-write and write access bytes fill the command's loadKey,
		// first-location and last-location positions, in that order.
		run(new MFPClearRecordFileCommand(fileNo, fileSettings.getCommunicationMode(), fileSettings.getReadAccess(),
				fileSettings.getReadWriteAccess(), fileSettings.getWriteAccess()));
	}

	@Override
	public byte[] commitReaderId(byte[] key) {
		return (byte[]) run(new MFPCommitReaderIdCommand(key));
	}

	@Override
	public byte[] commitTransaction(boolean returnTmac) {
		return (byte[]) run(new MFPCommitTransactionIDCCommand(returnTmac));
	}

	@Override
	public void createTransactionMACFile(int commitIdOption, MFPDESFireFile.TransactionMACFileSettings fileSettings,
			byte[] tmacKey) {
		run(new MFPCreateTransactionMacFileCommand(commitIdOption, fileSettings, tmacKey));
	}

	@Override
	public void credit(int fileNo, int value) {
		// fileNo is narrowed to a byte, so numbers above 255 wrap (257 becomes 1). The file's
		// settings travel with the amount.
		run(new DESFireLightCreditOperationCommand((byte) fileNo, value, getFileSettings(fileNo)));
	}

	@Override
	public void debit(int fileNo, int value) {
		run(new DESFireLightDebitOperationCommand((byte) fileNo, value, getFileSettings(fileNo)));
	}

	@Override
	public byte[] deleteTransactionMACFile(int commitID) {
		return (byte[]) run(new MFPDeleteTransactionMacFileCommand(commitID));
	}

	/** Formats the tag as an NFC Forum Type 4 tag ({@link MFPNdefHelper#formatT4T(ServiceLocator)}); the flag changes nothing. */
	@Override
	public void formatT4T(int selectedForSAM) {
		// Uses the locator field inherited from MIFAREPrimeCard.
		MFPNdefHelper.formatT4T(locator);
	}

	@Override
	public byte[] getFileIDs() {
		return (byte[]) run(new MFPGetFileIDCommand());
	}

	@Override
	public MFPDESFireFile.FileSettings getFileSettings(int fileNo) {
		// Every short overload in this class goes through here, so changing this lookup changes
		// how all of them pick mode and access rights.
		return readFileSettings(fileNo);
	}

	@Override
	public byte[] getISOFileIDs() {
		return (byte[]) run(new MFPGetISOFileIDCommand());
	}

	@Override
	public CardType getType() {
		return CardType.DESFireLight;
	}

	@Override
	public int getValue(int fileNo) {
		// The settings are cast to ValueFileSettings, so a file of another type throws
		// ClassCastException. The result is unboxed from Integer, so a null result would throw
		// NullPointerException.
		return (Integer) run(new MFPGetValueCommand((byte) fileNo,
				(MFPDESFireFile.ValueFileSettings) getFileSettings(fileNo)));
	}

	@Override
	public void limitedCredit(int fileNo, int value) {
		// Same cast as getValue: only a value file's settings are accepted.
		run(new DESFireLightLimitedCreditOperationCommand((byte) fileNo, value,
				(MFPDESFireFile.ValueFileSettings) getFileSettings(fileNo)));
	}

	@Override
	public byte[] readData(int fileNo, int offset, int elen) {
		return readData(fileNo, offset, elen, getFileSettings(fileNo));
	}

	@Override
	public byte[] readData(int fileNo, int offset, int elen, MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess) {
		// Passes the mode and access bytes straight to the command, without consulting the file's
		// stored settings.
		return (byte[]) run(new MFPReadDataCommand((byte) fileNo, offset, elen, commMode, readAccess, readWriteAccess, 0));
	}

	@Override
	public byte[] readData(int fileNo, int offset, int elen, MFPDESFireFile.FileSettings fileSettings) {
		// Unlike readRecords, hands the whole FileSettings to the command instead of unpacking its
		// fields here.
		return (byte[]) run(new MFPReadDataCommand((byte) fileNo, offset, elen, fileSettings));
	}

	@Override
	public byte[] readRecords(int fileNo, int offset, int elen) {
		return readRecords(fileNo, offset, elen, getFileSettings(fileNo));
	}

	@Override
	public byte[] readRecords(int fileNo, int offset, int elen, MFPCard.CommunicationMode commMode, byte readAccess,
			byte readWriteAccess) {
		return (byte[]) run(new MFPReadRecordCommand(fileNo, offset, elen, commMode, readAccess, readWriteAccess));
	}

	@Override
	public byte[] readRecords(int fileNo, int offset, int elen, MFPDESFireFile.FileSettings fileSettings) {
		// Unpacks the mode, read access and read-write access into the explicit overload.
		return readRecords(fileNo, offset, elen, fileSettings.getCommunicationMode(), fileSettings.getReadAccess(),
				fileSettings.getReadWriteAccess());
	}

	@Override
	public void setApplicationDFName(byte[] applicationID, byte[] dFName) {
		// The command takes the DF name first and the application ID second, the reverse of this
		// method's parameters.
		run(new DESFireLightSetDFNameConfigurationCommand(dFName, applicationID));
	}

	@Override
	public void setConfigRenameFile(FileRenamingConfigurationStructure fileRenamingConfigurationStructure) {
		// Builds the SetConfiguration data for file renaming and hands it to the inherited
		// setConfiguration.
		setConfiguration(MFPSetConfigDataHelper.generateSetConfigDataForRenameFile(fileRenamingConfigurationStructure));
	}

	@Override
	public void setUserATS(byte[] atsValue) {
		run(new MFPSetUserATSCommand(atsValue));
	}

	@Override
	public void setUserSAK(byte sakValue, byte sakLength) {
		run(new MFPSetUserSAKCommand(sakValue, sakLength));
	}

	@Override
	public void setValueFileConfiguration(ValueFileConfigurationStructure valueFileConfigurationStructure) {
		setConfiguration(MFPSetConfigDataHelper.generateSetConfigDataForValueFile(valueFileConfigurationStructure));
	}

	@Override
	public void updateRecord(int fileNumber, int dataOffset, int elen, byte[] data) {
		updateRecord(fileNumber, dataOffset, elen, data, getFileSettings(fileNumber));
	}

	@Override
	public void updateRecord(int fileNumber, int dataOffset, int elen, byte[] data, MFPCard.CommunicationMode commMode,
			byte commitReaderID, byte clearRecordFile) {
		run(new MFPUpdateRecordCommand(fileNumber, dataOffset, elen, data, commMode, commitReaderID, clearRecordFile));
	}

	@Override
	public void updateRecord(int fileNumber, int dataOffset, int elen, byte[] data,
			MFPDESFireFile.FileSettings fileSettings) {
		// The settings' write access fills the commitReaderID position and the read-write access
		// fills the clearRecordFile position.
		updateRecord(fileNumber, dataOffset, elen, data, fileSettings.getCommunicationMode(),
				fileSettings.getWriteAccess(), fileSettings.getReadWriteAccess());
	}

	@Override
	public void writeRecord(int fileNo, int offset, byte[] data) {
		writeRecord(fileNo, offset, data, getFileSettings(fileNo));
	}

	@Override
	public void writeRecord(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccess,
			byte readWriteAccess) {
		run(new MFPWriteRecordCommand(fileNo, offset, data, commMode, writeAccess, readWriteAccess));
	}

	@Override
	public void writeRecord(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
		// Unpacks the mode, write access and read-write access, matching the explicit overload's
		// parameter order.
		writeRecord(fileNo, offset, data, fileSettings.getCommunicationMode(), fileSettings.getWriteAccess(),
				fileSettings.getReadWriteAccess());
	}
}
