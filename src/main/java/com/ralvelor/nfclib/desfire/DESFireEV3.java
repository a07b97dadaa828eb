package com.ralvelor.nfclib.desfire;

import crypto.AuthKey;
import crypto.cmac.ByteUtils;
import nfc.card.CardSession;
import nfc.card.CardType;
import nfc.card.ServiceLocator;

/**
 * A MIFARE DESFire EV3 card: the EV2 operations of {@link DESFireEV2}, the SUN MAC check of
 * {@link SUNMessageUtility}, file counters, and application and file management. The MISmart,
 * proximity-check and DAM-key operations have no command in this package and throw
 * UnsupportedOperationException.
 */
class DESFireEV3 extends DESFireEV2 implements IDESFireEV3 {

	/** DESFireEV2's constructor registers the locator's logger and reader for the commands. */
	public DESFireEV3(ServiceLocator locator) {
		super(locator);
	}

	/**
	 * The exception is returned rather than thrown, so callers write throw unsupported(...) and
	 * the message names the method.
	 */
	private static UnsupportedOperationException unsupported(String method) {
		return new UnsupportedOperationException("DESFireEV3." + method);
	}

	@Override
	public CardType getType() {
		return CardType.DESFireEV3;
	}

	@Override
	public boolean verifySecureDynamicMessagingMacWithAESMode(byte[] ncIdInBytes, byte[] caIdinBytes, byte[] sdmKey,
			byte[] decryptedMessage, byte[] macFromPICC) {
		return SUNMessageUtility.verifySecureDynamicMessagingMacAESMode(modulesObj, ncIdInBytes, caIdinBytes,
				decryptedMessage, sdmKey, macFromPICC);
	}

	/** The file's settings changed to the given ones (the current ones read from the card first). */
	@Override
	public void changeDESFireEV3FileSettings(int fileNo, DESFireEV3File.EV3FileSettings evFileSettings) {
		// The current settings are read before the change is sent, so each call makes two card
		// exchanges. The new settings go first and the current ones second.
		execute(new MFPChangeFileSettings(fileNo, evFileSettings.getFileSettings(),
				getDESFireEV3FileSettings(fileNo).getFileSettings()));
	}

	@Override
	public DESFireEV3File.EV3FileSettings getDESFireEV3FileSettings(int fileNo) {
		return DESFireEV3File.EV3FileSettings.parse((byte[]) execute(new MFPGetFileSettings(fileNo)));
	}

	/** GetFileCounters (F6) of a data file with SDM, with the file's SDM access rights. */
	@Override
	public byte[] getFileCounters(int fileNo) {
		// This takes two exchanges. The GetFileSettings answer is parsed as NTAG 424 DNA settings
		// whatever the file type, then GetFileCounters runs.
		return (byte[]) execute(new NTAG424GetFileCounters(fileNo,
				NTAG424DNAFileSettingsHelper.parse((byte[]) execute(new MFPGetFileSettings(fileNo)))));
	}

	@Override
	public AuthKey getDerivedNXPDAMKey(AuthKey key, byte[] systemIdentifier) {
		throw unsupported("getDerivedNXPDAMKey");
	}

	@Override
	public void proximityCheckEV3(AuthKey key, int noOfRTTCycles) {
		throw unsupported("proximityCheckEV3");
	}

	/** Creates a file in the selected application, of the settings' type. */
	@Override
	public void createFile(int fileNo, DESFireEV3File.EV3FileSettings settings) {
		// A null ISO file ID creates the file without one.
		createFile(fileNo, null, settings);
	}

	/** The same with an ISO file ID (LSB first); the number is the one the file gets in the selected application. */
	@Override
	public void createFile(int applicationNo, byte[] isoFileID, DESFireEV3File.EV3FileSettings fileSettings) {
		execute(new MFPCreateFileCommand(applicationNo, isoFileID, fileSettings.getFileSettings()));
	}

	@Override
	public void createMISmartApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings,
			MISmartApplicationSettings miSmartApplicationSettings, byte[] iSODFName, byte[] deviceType) {
		throw unsupported("createMISmartApplication");
	}

	@Override
	public void createApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings) {
		// Both the ISO DF name and the ISO file ID are left out (null).
		createApplication(appId, applicationKeySettings, null, null);
	}

	/** CreateApplication with an ISO DF name and an ISO file ID (LSB first), either of them null when absent. */
	@Override
	public void createApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings, byte[] iSODFName,
			byte[] appIdentifier) {
		// The command takes the ISO file ID before the DF name, the reverse of this method's
		// parameter order.
		execute(new MFPCreateApplicationCommand(appId, applicationKeySettings.toByteArray(), appIdentifier, iSODFName));
	}

	@Override
	public void createMISmartApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings,
			MISmartApplicationSettings miSmartApplicationSettings, byte[] iSODFName, byte[] deviceType,
			byte[] applicationFileIdentifier, byte[] sHTADV) {
		throw unsupported("createMISmartApplication");
	}

	@Override
	public byte[] generateMISmartAppMAC(byte[] appId, EV3ApplicationKeySettings applicationKeySettings,
			MISmartApplicationSettings miSmartApplicationSettings, byte[] iSODFName, AuthKey nXPBackEndKey,
			CardSession cs) {
		throw unsupported("generateMISmartAppMAC");
	}

	@Override
	public byte[] generateMISmartAppMAC(byte[] appId, EV3ApplicationKeySettings applicationKeySettings,
			MISmartApplicationSettings miSmartApplicationSettings, byte[] iSODFName, AuthKey nXPBackEndKey,
			CardSession cs, byte[] applicationFileIdentifier, byte[] sHTADV) {
		throw unsupported("generateMISmartAppMAC");
	}

	/** The application number is its AID, least significant byte first. */
	@Override
	public void deleteApplication(int applicationNo, AuthKey masterKey, CardSession cs) {
		// Only three bytes of the number are used. Example: 0x123456 gives the AID bytes 56 34 12.
		deleteApplication(((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(applicationNo, 3), masterKey, cs);
	}

	/** Authenticates with the given master key (EV2 authentication, key 0) first, then deletes the application. */
	@Override
	public void deleteApplication(byte[] appId, AuthKey masterKey, CardSession cs) {
		// This opens an EV2 session on key 0 and sets mIsEv2Authenticated, so later readData and
		// readRecords fetch file settings from the card. If authentication throws, nothing is
		// deleted.
		authenticateEV2First(0, masterKey, null);
		execute(new MFPDeleteApplicationCommand(appId));
	}

	@Override
	public void formatT4T() {
		// This uses flag 0 with no authentication before formatting, unlike the three-argument
		// formatT4T.
		formatT4T(0);
	}
}
