package com.ralvelor.nfclib.desfire;

import android.nfc.NdefMessage;
import crypto.AuthKey;
import java.util.Arrays;
import nfc.card.CardType;
import nfc.card.ServiceLocator;
import nfc.connection.IsoDepConnection;

/**
 * NTAG 424 DNA tag: each operation runs its command of the MIFARE-Prime command layer through
 * {@link MIFAREPrimeCommandController} (reads through {@link NTAG424DNAHelper}). Operations that no
 * command of this package backs throw UnsupportedOperationException.
 */
class NTAG424DNAImpl implements INTAG424DNA {

	private final ServiceLocator locator;
	private final MFPGetUID uidReader;
	private final NTAG424DNAHelper readHelper;

	public NTAG424DNAImpl(ServiceLocator locator) {
		this.locator = locator;
		this.uidReader = new MFPGetUID(locator);
		this.readHelper = new NTAG424DNAHelper(locator);
		DESFireLightContext.getInstance().setLogger(locator.source);
		MIFAREPrimeAPDUHandler.INS.setAPDUHandler(locator.fallback);
	}

	private static Object run(IMIFAREPrimeCommand command) {
		return MIFAREPrimeCommandController.INS.executeCommand(command);
	}

	private static UnsupportedOperationException unsupported(String method) {
		return new UnsupportedOperationException("NTAG424DNAImpl." + method);
	}

	private static void setConfiguration(byte[] optionAndData) {
		run(new MFPSetConfigurationCommand(optionAndData[0], Arrays.copyOfRange(optionAndData, 1, optionAndData.length)));
	}

	/** The file's settings as GetFileSettings gives them (access rights and communication mode). */
	private static MFPDESFireFile.FileSettings readFileSettings(int fileNo) {
		return MFPDESFireFile.FileSettings.parse((byte[]) run(new MFPGetFileSettings(fileNo)));
	}

	@Override
	public byte[] getCardUID() {
		return (byte[]) run(new MFPGetCardUIDCommand());
	}

	@Override
	public byte[] getFileCounters(int fileNo) {
		return (byte[]) run(new NTAG424GetFileCounters(fileNo, getFileSettings(fileNo)));
	}

	@Override
	public byte[] readSignature() {
		return (byte[]) run(new MFPReadSignatureCommand());
	}

	@Override
	public byte[] getManufacturerUID() {
		throw unsupported("getManufacturerUID");
	}

	@Override
	public boolean verifySecureDynamicMessagingMacWithAESMode(byte[] ncIdInBytes, byte[] caIdinBytes, byte[] sdmKey,
			byte[] decryptedMessage, byte[] macFromPICC) {
		return SUNMessageUtility.verifySecureDynamicMessagingMacAESMode(locator, ncIdInBytes, caIdinBytes,
				decryptedMessage, sdmKey, macFromPICC);
	}

	@Override
	public boolean verifySecureDynamicMessagingMacWithLRPMode(byte[] inputString, byte[] decryptstring, byte[] sdmKey,
			byte[] decryptedMessage, byte[] macFromPICC) {
		return SUNMessageUtility.verifySecureDynamicMessagingMacLRPMode(locator, inputString, decryptstring,
				decryptedMessage, sdmKey, macFromPICC);
	}

	@Override
	public boolean doOriginalityCheck() {
		throw unsupported("doOriginalityCheck");
	}

	@Override
	public IsoDepConnection getReader() {
		return uidReader.getReader();
	}

	@Override
	public boolean isNXP() {
		throw unsupported("isNXP");
	}

	@Override
	public CardType getType() {
		return CardType.NTAG424DNA;
	}

	@Override
	public byte[] getUID() {
		return uidReader.getUID();
	}

	@Override
	public int getTotalMemory() {
		throw unsupported("getTotalMemory");
	}

	@Override
	public String getDeliveryType() {
		throw unsupported("getDeliveryType");
	}

	@Override
	public byte[] getVersion() {
		return (byte[]) run(new MFPGetVersionCommand());
	}

	@Override
	public byte getKeyVersion(int keyNumber) {
		return (Byte) run(new MFPGetKeyVersionCommand((byte) keyNumber));
	}

	@Override
	public void authenticateEV2First(int keyNumber, AuthKey key, byte[] lenCapData) {
		new AESSecureMessagingTypeInitializer(locator).initialize((byte) keyNumber, lenCapData, key);
	}

	@Override
	public void authenticateEV2NonFirst(int keyNumber, AuthKey key) {
		new AESSecureMessagingTypeInitializer(locator).setNonFirstAuthentication(true).initialize((byte) keyNumber,
				null, key);
	}

	@Override
	public void authenticateLRPFirst(int keyNumber, byte[] key, byte[] lenCapData) {
		throw unsupported("authenticateLRPFirst");
	}

	@Override
	public void authenticateLRPNonFirst(int keyNumber, byte[] key) {
		throw unsupported("authenticateLRPNonFirst");
	}

	@Override
	public void changeKey(int keyNumber, byte[] oldKey, byte[] newKey, byte keyVersion) {
		run(new MFPChangeKeyCommand(keyNumber, oldKey, newKey, keyVersion));
	}

	@Override
	public NTAG424DNAFileSettings getFileSettings(int fileNo) {
		throw unsupported("getFileSettings");
	}

	@Override
	public void setPICCConfiguration(boolean enableRandomUidFalsBit) {
		setConfiguration(MFPSetConfigDataHelper.generatePICCConfiguration(enableRandomUidFalsBit,
				MFPCard.RandomIDType.ISOCompliantRandomID));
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
	public void setSecureMessagingConfig(boolean enableEncipherSDM) {
		setConfiguration(MFPSetConfigDataHelper.generateSecureMessagingConfig(enableEncipherSDM));
	}

	@Override
	public void setCapabilityData(boolean restrictcapabilityData, byte[] capabilityData) {
		run(new DESFireLightSetCapabilityDataCommand(restrictcapabilityData, capabilityData));
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length) {
		return readHelper.readDataHelper(fileNumber, length, offset, readFileSettings(fileNumber));
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length, MFPCard.CommunicationMode commMode, byte firstKey,
			byte firstKeyInRange) {
		return readHelper.readDataWithCommModeAndAccessRightsHelper(fileNumber, length, offset, commMode, firstKey,
				firstKeyInRange, 0);
	}

	@Override
	public void writeData(int fileNumber, int offset, byte[] data) {
		MFPDESFireFile.FileSettings settings = readFileSettings(fileNumber);
		writeData(fileNumber, offset, data, settings.getCommunicationMode(), settings.getWriteAccess(),
				settings.getReadWriteAccess());
	}

	@Override
	public void writeData(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte firstKey,
			byte firstKeyInRange) {
		run(new MFPWriteDataCommand(fileNumber, offset, data, commMode, firstKey, firstKeyInRange));
	}

	@Override
	public void changeFileSettings(int fileNumber, NTAG424DNAFileSettings ntag424fileSettings) {
		run(new MFPChangeFileSettings(fileNumber, ntag424fileSettings, readFileSettings(fileNumber)));
	}

	@Override
	public NdefMessage readNDEF() {
		throw unsupported("readNDEF");
	}

	@Override
	public void writeNDEF(NdefMessage message) {
		throw unsupported("writeNDEF");
	}

	@Override
	public byte[] isoReadBinary(byte[] fileID, int offset, int length) {
		return (byte[]) run(new MFPReadBinaryCommand(fileID, offset, length));
	}

	@Override
	public void isoUpdateBinary(byte[] applicationID, int offset, byte[] data) {
		run(new MFPUpdateBinaryCommand(applicationID, offset, data));
	}

	@Override
	public byte[] isoReadBinary(int offset, int length) {
		return (byte[]) run(new MFPReadBinaryCommand(null, offset, length));
	}

	@Override
	public byte[] isoSelectApplicationByFileID(byte[] fileID) {
		return (byte[]) run(new MFPSelectApplicationOrFileCommand(fileID));
	}

	@Override
	public byte[] isoSelectApplicationByDFName(byte[] DF_NAME) {
		return (byte[]) run(new MFPSelectApplicationByDFName(DF_NAME));
	}

	@Override
	public void isoSelectPICC() {
		run(new MFPSelectPICCCommand());
	}

	@Override
	public byte[] readData(int fileNumber, int offset, int length, NTAG424DNAFileSettings fileSettings) {
		return readHelper.readDataHelper(fileNumber, length, offset, fileSettings);
	}

	@Override
	public void writeData(int fileNumber, int offset, byte[] data, NTAG424DNAFileSettings fileSettings) {
		writeData(fileNumber, offset, data, fileSettings.getCommunicationMode(), fileSettings.getWriteAccess(),
				fileSettings.getReadWriteAccess());
	}
}
