/*
 * Declares the DESFire EV3 operations on top of IDESFireEV2. It adds reading and changing EV3 file
 * settings, file counters, key derivation from an AuthKey and a system identifier, secure dynamic
 * messaging MAC checks, a proximity check, and creation of files and applications, including
 * MISmart applications and MACs over their creation parameters. The @Override members restate
 * inherited signatures without adding new ones.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.CardSession;
import nfc.card.CardType;
import android.nfc.NdefMessage;
import crypto.AuthKey;

public interface IDESFireEV3 extends IDESFireEV2 {

	/**
	 * The setter and getter share DESFireEV3File.EV3FileSettings, so a value returned by
	 * getDESFireEV3FileSettings can be edited and passed back here.
	 */
	public void changeDESFireEV3FileSettings(int fileNo, DESFireEV3File.EV3FileSettings evFileSettings);
	public DESFireEV3File.EV3FileSettings getDESFireEV3FileSettings(int fileNo);

	public byte[] getFileCounters(int fileNo);

	public AuthKey getDerivedNXPDAMKey(AuthKey key, byte[] systemIdentifier);
	/**
	 * Returns the verification result as a boolean; the SDM key and message come in as raw bytes,
	 * not as an AuthKey.
	 */
	public boolean verifySecureDynamicMessagingMacWithAESMode(byte [] ncIdInBytes,
			byte [] caIdinBytes, byte[] sdmKey, byte[] decryptedMessage, byte[] macFromPICC);

	//Proximity Check
	public void proximityCheckEV3(AuthKey key, int noOfRTTCycles);

	//Create File
	public void createFile(int fileNo, DESFireEV3File.EV3FileSettings settings);
	/**
	 * This overload addresses the new file by application number and ISO file ID instead of by
	 * file number alone.
	 */
	public void createFile(int applicationNo, byte[] isoFileID, DESFireEV3File.EV3FileSettings fileSettings);

	//MISMART
	public void createMISmartApplication(byte[] appId,EV3ApplicationKeySettings applicationKeySettings,MISmartApplicationSettings miSmartApplicationSettings, byte[] iSODFName,byte[] deviceType);
	public void createApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings);
	public void createApplication(byte[] appId, EV3ApplicationKeySettings applicationKeySettings,byte[] iSODFName,byte[] appIdentifier);
	/**
	 * Same as the five-argument overload, plus an application file identifier and sHTADV.
	 */
	public void createMISmartApplication(byte[] appId,EV3ApplicationKeySettings applicationKeySettings,MISmartApplicationSettings miSmartApplicationSettings, byte[] iSODFName,
			byte[] deviceType, byte[] applicationFileIdentifier, byte[] sHTADV);

	public byte[] generateMISmartAppMAC(byte[] appId,
			EV3ApplicationKeySettings applicationKeySettings,
			MISmartApplicationSettings miSmartApplicationSettings,
			byte[] iSODFName, AuthKey nXPBackEndKey, CardSession cs);
	/**
	 * The two MAC overloads follow the two createMISmartApplication parameter lists, each adding a
	 * back-end AuthKey and a CardSession.
	 */
	public byte[] generateMISmartAppMAC(byte[] appId, EV3ApplicationKeySettings applicationKeySettings,
			MISmartApplicationSettings miSmartApplicationSettings, byte[] iSODFName,
			AuthKey nXPBackEndKey, CardSession cs, byte[] applicationFileIdentifier, byte[] sHTADV);

	/**
	 * One overload names the application by number, the other by its ID bytes; both take a master
	 * key and a session.
	 */
	void deleteApplication(int applicationNo, AuthKey masterKey, CardSession cs);
	void deleteApplication(byte[] appId, AuthKey masterKey, CardSession cs);

	@Override
	public NdefMessage readNDEF();
	@Override
	public void writeNDEF(NdefMessage message);
	@Override
	public boolean isNXP();
	@Override
	public boolean isT4T();
	@Override
	public CardType getType();
	@Override
	public byte[] getUID();
	@Override
	public String getDeliveryType();
	@Override
	public int getTotalMemory();
	@Override
	public byte[] getManufacturerUID();
	public void formatT4T();
	@Override
	public void formatT4T(int selectedForSAM);
	@Override
	public void formatT4T(int selectedForSAM, AuthKey cardMasterKey, byte[] SAMChallenge);
}
