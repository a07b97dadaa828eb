package com.ralvelor.nfclib.desfire;

import android.nfc.NdefMessage;
import crypto.AuthKey;
import java.util.Arrays;
import nfc.card.CardType;
import nfc.card.ServiceLocator;
import nfc.connection.IsoDepConnection;

/**
 * MIFARE DESFire Light card: each operation runs its command of the MIFARE-Prime command layer
 * through {@link MIFAREPrimeCommandController}. Operations that no command of this package backs throw
 * UnsupportedOperationException.
 */
class DESFireLightImpl implements IDESFireLight {

	private final ServiceLocator locator;
	private final MFPGetUID uidReader;

	public DESFireLightImpl(ServiceLocator locator) {
		this.locator = locator;
		this.uidReader = new MFPGetUID(locator);
		DESFireLightContext.getInstance().setLogger(locator.source);
		MIFAREPrimeAPDUHandler.INS.setAPDUHandler(locator.fallback);
	}

	private static Object run(IMIFAREPrimeCommand command) {
		return MIFAREPrimeCommandController.INS.executeCommand(command);
	}

	private static UnsupportedOperationException unsupported(String method) {
		return new UnsupportedOperationException("DESFireLightImpl." + method);
	}

	private static void setConfiguration(byte[] optionAndData) {
		run(new MFPSetConfigurationCommand(optionAndData[0], Arrays.copyOfRange(optionAndData, 1, optionAndData.length)));
	}

	@Override
	public void abortTransaction() {
		run(new MFPAbortTransactionIDCCommand());
	}

	@Override
	public void authenticateEV2First(int keyNo, AuthKey desfireKey, byte[] diversifyData) {
		new AESSecureMessagingTypeInitializer(locator).initialize((byte) keyNo, diversifyData, desfireKey);
	}

	@Override
	public void authenticateEV2NonFirst(int keyNo, AuthKey desfireKey) {
		new AESSecureMessagingTypeInitializer(locator).setNonFirstAuthentication(true).initialize((byte) keyNo, null,
				desfireKey);
	}

	@Override
	public void authenticateLRPFirst(int keyNo, byte[] desfireKey, byte[] diversifyData) {
		throw unsupported("authenticateLRPFirst");
	}

	@Override
	public void authenticateLRPNonFirst(int keyNo, byte[] desfireKey) {
		throw unsupported("authenticateLRPNonFirst");
	}

	@Override
	public void changeFileSettings(int fileNumber, MFPDESFireFile.FileSettings fileSettings) {
		run(new MFPChangeFileSettings(fileNumber, fileSettings, getFileSettings(fileNumber)));
	}

	@Override
	public void changeKey(int keyNo, byte[] desfireKey, byte[] newCardKey, byte keyVersion) {
		run(new MFPChangeKeyCommand(keyNo, desfireKey, newCardKey, keyVersion));
	}

	@Override
	public void clearRecordFile(int fileNo) {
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

	@Override
	public boolean doOriginalityCheck() {
		throw unsupported("doOriginalityCheck");
	}

	@Override
	public void formatT4T(int selectedForSAM) {
		throw unsupported("formatT4T");
	}

	@Override
	public byte[] getCardUID() {
		return (byte[]) run(new MFPGetCardUIDCommand());
	}

	@Override
	public String getDeliveryType() {
		throw unsupported("getDeliveryType");
	}

	@Override
	public byte[] getFileIDs() {
		return (byte[]) run(new MFPGetFileIDCommand());
	}

	@Override
	public MFPDESFireFile.FileSettings getFileSettings(int fileNo) {
		return MFPDESFireFile.FileSettings.parse((byte[]) run(new MFPGetFileSettings(fileNo)));
	}

	@Override
	public byte[] getISOFileIDs() {
		return (byte[]) run(new MFPGetISOFileIDCommand());
	}

	@Override
	public byte getKeyVersion(int keyNo) {
		return (Byte) run(new MFPGetKeyVersionCommand((byte) keyNo));
	}

	@Override
	public byte[] getManufacturerUID() {
		throw unsupported("getManufacturerUID");
	}

	@Override
	public IsoDepConnection getReader() {
		return uidReader.getReader();
	}

	@Override
	public int getTotalMemory() {
		throw unsupported("getTotalMemory");
	}

	@Override
	public CardType getType() {
		return CardType.DESFireLight;
	}

	@Override
	public byte[] getUID() {
		return uidReader.getUID();
	}

	@Override
	public int getValue(int fileNo) {
		return (Integer) run(new MFPGetValueCommand((byte) fileNo,
				(MFPDESFireFile.ValueFileSettings) getFileSettings(fileNo)));
	}

	@Override
	public byte[] getVersion() {
		return (byte[]) run(new MFPGetVersionCommand());
	}

	@Override
	public boolean isNXP() {
		throw unsupported("isNXP");
	}

	@Override
	public boolean isT4T() {
		throw unsupported("isT4T");
	}

	@Override
	public byte[] isoReadBinary(int offset, int elen) {
		return (byte[]) run(new MFPReadBinaryCommand(null, offset, elen));
	}

	@Override
	public byte[] isoReadBinary(byte[] fileID, int offset, int elen) {
		return (byte[]) run(new MFPReadBinaryCommand(fileID, offset, elen));
	}

	@Override
	public byte[] isoSelectApplicationByDFName(byte[] applicationID) {
		return (byte[]) run(new MFPSelectApplicationByDFName(applicationID));
	}

	@Override
	public byte[] isoSelectApplicationOrFile(byte[] applicationID) {
		return (byte[]) run(new MFPSelectApplicationOrFileCommand(applicationID));
	}

	@Override
	public void isoSelectPICC() {
		run(new MFPSelectPICCCommand());
	}

	@Override
	public void isoUpdateBinary(byte[] fileID, int offset, byte[] data) {
		run(new MFPUpdateBinaryCommand(fileID, offset, data));
	}

	@Override
	public void limitedCredit(int fileNo, int value) {
		run(new DESFireLightLimitedCreditOperationCommand((byte) fileNo, value,
				(MFPDESFireFile.ValueFileSettings) getFileSettings(fileNo)));
	}

	@Override
	public byte[] readData(int fileNo, int ofset, int elen) {
		return readData(fileNo, ofset, elen, getFileSettings(fileNo));
	}

	@Override
	public byte[] readData(int fileNo, int offset, int elen, MFPCard.CommunicationMode pMode, byte fMode, byte key) {
		return (byte[]) run(new MFPReadDataCommand((byte) fileNo, offset, elen, pMode, fMode, key, 0));
	}

	@Override
	public byte[] readData(int fileNo, int ofset, int elen, MFPDESFireFile.FileSettings fileSettings) {
		return (byte[]) run(new MFPReadDataCommand((byte) fileNo, ofset, elen, fileSettings));
	}

	@Override
	public NdefMessage readNDEF() {
		throw unsupported("readNDEF");
	}

	@Override
	public byte[] readRecords(int fileNo, int offset, int elen) {
		return readRecords(fileNo, offset, elen, getFileSettings(fileNo));
	}

	@Override
	public byte[] readRecords(int fileNo, int offset, int elen, MFPCard.CommunicationMode cMode, byte fCommand,
			byte key) {
		return (byte[]) run(new MFPReadRecordCommand(fileNo, offset, elen, cMode, fCommand, key));
	}

	@Override
	public byte[] readRecords(int fileNo, int offset, int elen, MFPDESFireFile.FileSettings fileSettings) {
		return readRecords(fileNo, offset, elen, fileSettings.getCommunicationMode(), fileSettings.getReadAccess(),
				fileSettings.getReadWriteAccess());
	}

	@Override
	public byte[] readSignature() {
		return (byte[]) run(new MFPReadSignatureCommand());
	}

	@Override
	public void setApplicationDFName(byte[] applicationID, byte[] dFName) {
		run(new DESFireLightSetDFNameConfigurationCommand(dFName, applicationID));
	}

	@Override
	public void setCapabilityData(boolean restrictcapabilityData, byte[] capabilityData) {
		run(new DESFireLightSetCapabilityDataCommand(restrictcapabilityData, capabilityData));
	}

	@Override
	public void setConfigRenameFile(FileRenamingConfigurationStructure fileRenamingConfigurationStructure) {
		setConfiguration(MFPSetConfigDataHelper.generateSetConfigDataForRenameFile(fileRenamingConfigurationStructure));
	}

	@Override
	public void setFailedAuthenticationCounterConfiguration(boolean enableFailedAuthenticationCounter,
			int maxNumberOfFailedAuthentication, int resetFailedAuthenticationCounter) {
		setConfiguration(MFPSetConfigDataHelper.generateFailedAuthenticationCounterConfig(
				enableFailedAuthenticationCounter, maxNumberOfFailedAuthentication, resetFailedAuthenticationCounter));
	}

	@Override
	public void setHardwareConfiguration(MFPCard.HardwareOption option) {
		setConfiguration(MFPSetConfigDataHelper.generateHardwareConfigData(option));
	}

	@Override
	public void setPICCConfiguration(boolean uIDMirroring, MFPCard.RandomIDType randomUIDON) {
		setConfiguration(MFPSetConfigDataHelper.generatePICCConfiguration(uIDMirroring, randomUIDON));
	}

	@Override
	public void setSecureMessagingConfig(boolean enableSecureMessaging) {
		setConfiguration(MFPSetConfigDataHelper.generateSecureMessagingConfig(enableSecureMessaging));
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
	public void updateRecord(int fileNumber, int dataOfset, int elen, byte[] data) {
		updateRecord(fileNumber, dataOfset, elen, data, getFileSettings(fileNumber));
	}

	@Override
	public void updateRecord(int fileNumber, int dataOfset, int elen, byte[] data, MFPCard.CommunicationMode commMode,
			byte commitReaderID, byte clearRecordFile) {
		run(new MFPUpdateRecordCommand(fileNumber, dataOfset, elen, data, commMode, commitReaderID, clearRecordFile));
	}

	@Override
	public void updateRecord(int fileNumber, int dataOfset, int elen, byte[] data,
			MFPDESFireFile.FileSettings fileSettings) {
		updateRecord(fileNumber, dataOfset, elen, data, fileSettings.getCommunicationMode(),
				fileSettings.getWriteAccess(), fileSettings.getReadWriteAccess());
	}

	@Override
	public void writeData(int fileNo, int offset, byte[] data) {
		writeData(fileNo, offset, data, getFileSettings(fileNo));
	}

	@Override
	public void writeData(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode cMode, byte fCommand,
			byte key) {
		run(new MFPWriteDataCommand(fileNo, offset, data, cMode, fCommand, key));
	}

	@Override
	public void writeData(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
		writeData(fileNo, offset, data, fileSettings.getCommunicationMode(), fileSettings.getWriteAccess(),
				fileSettings.getReadWriteAccess());
	}

	@Override
	public void writeNDEF(NdefMessage message) {
		throw unsupported("writeNDEF");
	}

	@Override
	public void writeRecord(int fileNo, int offset, byte[] data) {
		writeRecord(fileNo, offset, data, getFileSettings(fileNo));
	}

	@Override
	public void writeRecord(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode cMode, byte fCommand,
			byte key) {
		run(new MFPWriteRecordCommand(fileNo, offset, data, cMode, fCommand, key));
	}

	@Override
	public void writeRecord(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
		writeRecord(fileNo, offset, data, fileSettings.getCommunicationMode(), fileSettings.getWriteAccess(),
				fileSettings.getReadWriteAccess());
	}
}
