package com.ralvelor.nfclib.desfire;

import android.nfc.NdefMessage;
import crypto.AuthKey;
import crypto.cmac.EcdsaSignatureVerifier;
import java.util.Arrays;
import nfc.card.ServiceLocator;
import nfc.connection.IsoDepConnection;

/**
 * What the MIFARE-Prime card families (DESFire Light, NTAG 424 DNA, NTAG 424 DNA TagTamper) share: each
 * operation runs its command of the MIFARE-Prime command layer through {@link MIFAREPrimeCommandController}.
 * Its public methods implement the members of the families' interfaces that work alike; the few operations
 * that no command of this package backs (LRP authentication, the delivery type) throw
 * UnsupportedOperationException naming the concrete class.
 */
abstract class MIFAREPrimeCard {

	protected final ServiceLocator locator;
	/**
	 * Built once per card; getReader and getUID both go through it.
	 */
	private final MFPGetUID uidReader;

	/** Keeps the locator and registers its logger and reader for the commands. */
	protected MIFAREPrimeCard(ServiceLocator locator) {
		this.locator = locator;
		this.uidReader = new MFPGetUID(locator);
		// register is static and not tied to this instance. MFPNdefHelper registers the locator
		// again before each NDEF operation.
		MIFAREPrimeCommandController.register(locator);
	}

	protected static Object run(IMIFAREPrimeCommand command) {
		return MIFAREPrimeCommandController.INS.executeCommand(command);
	}

	/** The exception for an operation without a command: "<concrete class>.<method>". */
	protected UnsupportedOperationException unsupported(String method) {
		// Yields, for example, "<concrete class>.getDeliveryType".
		return new UnsupportedOperationException(getClass().getSimpleName() + "." + method);
	}

	protected static void setConfiguration(byte[] optionAndData) {
		// The first byte is the option and the rest is its data; an empty array throws on index 0.
		run(new MFPSetConfigurationCommand(optionAndData[0], Arrays.copyOfRange(optionAndData, 1, optionAndData.length)));
	}

	/** The file's settings as GetFileSettings gives them (access rights and communication mode). */
	protected static MFPDESFireFile.FileSettings readFileSettings(int fileNo) {
		return MFPDESFireFile.FileSettings.parse((byte[]) run(new MFPGetFileSettings(fileNo)));
	}

	public byte[] getCardUID() {
		return (byte[]) run(new MFPGetCardUIDCommand());
	}

	public byte[] readSignature() {
		return (byte[]) run(new MFPReadSignatureCommand());
	}

	/** GetCardUID; the card answers it in an authenticated session only. */
	public byte[] getManufacturerUID() {
		return getCardUID();
	}

	public boolean verifySecureDynamicMessagingMacWithAESMode(byte[] ncIdInBytes, byte[] caIdinBytes, byte[] sdmKey,
			byte[] decryptedMessage, byte[] macFromPICC) {
		return SUNMessageUtility.verifySecureDynamicMessagingMacAESMode(locator, ncIdInBytes, caIdinBytes,
				decryptedMessage, sdmKey, macFromPICC);
	}

	public boolean verifySecureDynamicMessagingMacWithLRPMode(byte[] ncIdInBytes, byte[] caIdinBytes, byte[] sdmKey,
			byte[] decryptedMessage, byte[] macFromPICC) {
		return SUNMessageUtility.verifySecureDynamicMessagingMacLRPMode(locator, ncIdInBytes, caIdinBytes,
				decryptedMessage, sdmKey, macFromPICC);
	}

	/**
	 * ReadSig, then the ECDSA check of the signature over the UID. The card's originality key is not held in
	 * this tree, so none is handed to the verifier.
	 */
	public boolean doOriginalityCheck() {
		return new EcdsaSignatureVerifier().verify(null, readSignature(), getUID());
	}

	public IsoDepConnection getReader() {
		return uidReader.getReader();
	}

	/** The vendor byte of GetVersion is NXP's (04). */
	public boolean isNXP() {
		// Every call sends a new GetVersion to the card.
		return getVersion()[0] == 0x04;
	}

	public byte[] getUID() {
		return uidReader.getUID();
	}

	/** The storage size byte of GetVersion: 2^(n>>1) bytes. */
	public int getTotalMemory() {
		// The low bit is dropped: 0x1A and 0x1B both give 1 << 13 = 8192 bytes.
		return 1 << ((getVersion()[5] & 0xFF) >> 1);
	}

	public String getDeliveryType() {
		throw unsupported("getDeliveryType");
	}

	public byte[] getVersion() {
		return (byte[]) run(new MFPGetVersionCommand());
	}

	public byte getKeyVersion(int keyNumber) {
		// The result is unboxed from Byte, so a null result throws NullPointerException.
		return (Byte) run(new MFPGetKeyVersionCommand((byte) keyNumber));
	}

	public void authenticateEV2First(int keyNumber, AuthKey key, byte[] lenCapData) {
		// The key number is narrowed to one byte.
		new AESSecureMessagingTypeInitializer(locator).initialize((byte) keyNumber, lenCapData, key);
	}

	public void authenticateEV2NonFirst(int keyNumber, AuthKey key) {
		// A non-first authentication passes no capability data.
		new AESSecureMessagingTypeInitializer(locator).setNonFirstAuthentication(true).initialize((byte) keyNumber,
				null, key);
	}

	public void authenticateLRPFirst(int keyNumber, byte[] key, byte[] lenCapData) {
		throw unsupported("authenticateLRPFirst");
	}

	public void authenticateLRPNonFirst(int keyNumber, byte[] key) {
		throw unsupported("authenticateLRPNonFirst");
	}

	public void changeKey(int keyNumber, byte[] oldKey, byte[] newKey, byte keyVersion) {
		run(new MFPChangeKeyCommand(keyNumber, oldKey, newKey, keyVersion));
	}

	/** The file's settings changed to the given ones (the current ones read from the card first). */
	public void changeFileSettings(int fileNumber, MFPDESFireFile.FileSettings fileSettings) {
		// The current settings cost a GetFileSettings round trip and are sent to the command
		// alongside the new ones.
		run(new MFPChangeFileSettings(fileNumber, fileSettings, readFileSettings(fileNumber)));
	}

	/** PICC configuration with ISO-compliant random IDs. */
	public void setPICCConfiguration(boolean enableRandomUidFalsBit) {
		// The flag is passed on as the uIDMirroring argument of the two-argument overload.
		setPICCConfiguration(enableRandomUidFalsBit, MFPCard.RandomIDType.ISOCompliantRandomID);
	}

	public void setPICCConfiguration(boolean uIDMirroring, MFPCard.RandomIDType randomUIDON) {
		setConfiguration(MFPSetConfigDataHelper.generatePICCConfiguration(uIDMirroring, randomUIDON));
	}

	public void setFailedAuthenticationCounterConfiguration(boolean enableFailedAuthenticationCounter,
			int maxNumberOfFailedAuthentication, int resetFailedAuthenticationCounter) {
		setConfiguration(MFPSetConfigDataHelper.generateFailedAuthenticationCounterConfig(
				enableFailedAuthenticationCounter, maxNumberOfFailedAuthentication, resetFailedAuthenticationCounter));
	}

	public void setHardwareConfiguration(MFPCard.HardwareOption option) {
		setConfiguration(MFPSetConfigDataHelper.generateHardwareConfigData(option));
	}

	public void setSecureMessagingConfig(boolean enableSecureMessaging) {
		setConfiguration(MFPSetConfigDataHelper.generateSecureMessagingConfig(enableSecureMessaging));
	}

	public void setCapabilityData(boolean restrictcapabilityData, byte[] capabilityData) {
		run(new DESFireLightSetCapabilityDataCommand(restrictcapabilityData, capabilityData));
	}

	/** Writes with the communication mode and access rights of the file's settings on the card. */
	public void writeData(int fileNumber, int offset, byte[] data) {
		// The settings are read first. A file type that parse rejects makes this throw before any
		// data is written.
		writeData(fileNumber, offset, data, readFileSettings(fileNumber));
	}

	public void writeData(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccess,
			byte readWriteAccess) {
		run(new MFPWriteDataCommand(fileNumber, offset, data, commMode, writeAccess, readWriteAccess));
	}

	public void writeData(int fileNumber, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
		// Only write and RW access are passed on; the read and change rights of the settings are
		// not used.
		writeData(fileNumber, offset, data, fileSettings.getCommunicationMode(), fileSettings.getWriteAccess(),
				fileSettings.getReadWriteAccess());
	}

	public NdefMessage readNDEF() {
		return MFPNdefHelper.readNDEF(locator);
	}

	public void writeNDEF(NdefMessage message) {
		MFPNdefHelper.writeNDEF(locator, message);
	}

	public boolean isT4T() {
		return MFPNdefHelper.isT4T(locator);
	}

	public byte[] isoReadBinary(byte[] fileID, int offset, int length) {
		return (byte[]) run(new MFPReadBinaryCommand(fileID, offset, length));
	}

	public byte[] isoReadBinary(int offset, int length) {
		// No file ID is passed; MFPNdefHelper uses this form after selecting the file.
		return (byte[]) run(new MFPReadBinaryCommand(null, offset, length));
	}

	public void isoUpdateBinary(byte[] fileID, int offset, byte[] data) {
		run(new MFPUpdateBinaryCommand(fileID, offset, data));
	}

	public byte[] isoSelectApplicationOrFile(byte[] fileID) {
		return (byte[]) run(new MFPSelectApplicationOrFileCommand(fileID));
	}

	public byte[] isoSelectApplicationByFileID(byte[] fileID) {
		// Same command as isoSelectApplicationOrFile.
		return isoSelectApplicationOrFile(fileID);
	}

	public byte[] isoSelectApplicationByDFName(byte[] dfName) {
		return (byte[]) run(new MFPSelectApplicationByDFName(dfName));
	}

	public void isoSelectPICC() {
		run(new MFPSelectPICCCommand());
	}
}
