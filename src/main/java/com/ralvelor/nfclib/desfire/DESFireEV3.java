package com.ralvelor.nfclib.desfire;

import crypto.AuthKey;
import nfc.card.CardSession;
import nfc.card.CardType;
import nfc.card.ServiceLocator;

/**
 * A MIFARE DESFire EV3 card: the EV2 operations of {@link DESFireEV2}, and the SUN MAC check of
 * {@link SUNMessageUtility}. The EV3 application, file, MISmart, proximity-check and DAM-key operations
 * have no command in this package and throw UnsupportedOperationException.
 */
class DESFireEV3 extends DESFireEV2 implements IDESFireEV3 {

	/** DESFireEV2's constructor registers the locator's logger and reader for the commands. */
	public DESFireEV3(ServiceLocator locator) {
		super(locator);
	}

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

	@Override
	public void changeDESFireEV3FileSettings(int fileNo, DESFireEV3File.EV3FileSettings evFileSettings) {
		throw unsupported("changeDESFireEV3FileSettings");
	}

	@Override
	public DESFireEV3File.EV3FileSettings getDESFireEV3FileSettings(int fileNo) {
		throw unsupported("getDESFireEV3FileSettings");
	}

	@Override
	public byte[] getFileCounters(int fileNo) {
		throw unsupported("getFileCounters");
	}

	@Override
	public AuthKey getDerivedNXPDAMKey(AuthKey key, byte[] systemIdentifier) {
		throw unsupported("getDerivedNXPDAMKey");
	}

	@Override
	public void proximityCheckEV3(AuthKey key, int noOfRTTCycles) {
		throw unsupported("proximityCheckEV3");
	}

	@Override
	public void createFile(int fileNo, DESFireEV3File.EV3FileSettings settings) {
		throw unsupported("createFile");
	}

	@Override
	public void createFile(int applicationNo, byte[] isoFileID, DESFireEV3File.EV3FileSettings fileSettings) {
		throw unsupported("createFile");
	}

	@Override
	public void createMISmartApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings,
			MISmartApplicationSettings miSmartApplicationSettings, byte[] iSODFName, byte[] deviceType) {
		throw unsupported("createMISmartApplication");
	}

	@Override
	public void createApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings) {
		throw unsupported("createApplication");
	}

	@Override
	public void createApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings, byte[] iSODFName,
			byte[] appIdentifier) {
		throw unsupported("createApplication");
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

	@Override
	public void deleteApplication(int applicationNo, AuthKey masterKey, CardSession cs) {
		throw unsupported("deleteApplication");
	}

	@Override
	public void deleteApplication(byte[] appId, AuthKey masterKey, CardSession cs) {
		throw unsupported("deleteApplication");
	}

	@Override
	public void formatT4T() {
		throw unsupported("formatT4T");
	}
}
