/*
 * Declares the NTAG 424 DNA TagTamper operations. It mirrors INTAG424DNA member for member but
 * does not extend it, and uses NTAG424DNATTFileSettings in place of NTAG424DNAFileSettings. It
 * adds configuring tag tamper status with a visual message byte and reading the tamper state as a
 * TagTamper value. An object of one interface cannot be passed where the other is expected.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.CardType;
import android.nfc.NdefMessage;
import crypto.AuthKey;
import nfc.connection.IsoDepConnection;

public interface INTAG424DNATT {

	public byte[] getCardUID();
	public byte[] getFileCounters(int fileNo);
	public byte[] readSignature();
	public byte[] getManufacturerUID();

	/**
	 * This API is used for the verification of Originality Signature of the associated NTAG 424 DNA Tag
	 * @return returns true if signature is valid otherwise false is returned
	 */
	public boolean doOriginalityCheck();

	public IsoDepConnection getReader();
	public boolean isNXP();
	public CardType getType();
	public byte[] getUID();

	public int getTotalMemory();

	public String getDeliveryType();

	byte[] getVersion();

	public byte getKeyVersion(int keyNumber);


	/**
	 * The First calls take lenCapData in addition to the key; the NonFirst calls do not.
	 */
	public void authenticateEV2First(int keyNumber, AuthKey key,
			byte[] lenCapData);

	public void authenticateEV2NonFirst(int keyNumber, AuthKey key);

	public void authenticateLRPFirst(int keyNumber, byte[] key, byte[] lenCapData);
	public void authenticateLRPNonFirst(int keyNumber, byte[] key);

	/**
	 * Both keys are raw bytes, and the key version is a separate byte.
	 */
	public void changeKey(int keyNumber, byte[] oldKey, byte[] newKey,
			byte keyVersion);

	/**
	 * Read and change use the same NTAG424DNATTFileSettings type, so settings can be fetched,
	 * edited and written back.
	 */
	public NTAG424DNATTFileSettings getFileSettings(int fileNo);


	public void setPICCConfiguration(boolean enableRandomUidFalsBit);


	public void setFailedAuthenticationCounterConfiguration(
			boolean enableFailedAuthenticationCounter,
			int maxNumberOfFailedAuthentication,
			int resetFailedAuthenticationCounter);

	public void setHardwareConfiguration( MFPCard.HardwareOption option);


	public void setSecureMessagingConfig(boolean enableEncipherSDM);


	public void setCapabilityData(boolean restrictcapabilityData,
			byte[] capabilityData);

	/**
	 * Same check as in INTAG424DNA, with the key parameter named sdmFileReadKey; the result is a
	 * boolean in both modes.
	 */
	public boolean verifySecureDynamicMessagingMacWithAESMode(byte[] ncIdInBytes,
			byte[] caIdInBytes, byte[] sdmFileReadKey, byte[] decryptedMessage, byte[] macFromPICC);

	public boolean verifySecureDynamicMessagingMacWithLRPMode(byte[] ncIdInBytes,
			byte[] caIdInBytes, byte[] sdmFileReadKey, byte[] decryptedMessage, byte[] macFromPICC);

	//Communication Modes
	public byte[] readData(int fileNumber,int offset,int length);
	public byte[] readData(int fileNumber, int offset, int length, MFPCard.CommunicationMode commMode, byte readAccess,byte readWriteAccess);

	public void writeData(int fileNumber, int offset, byte[] data);
	public void writeData(int fileNumber, int offset, byte[] data,MFPCard.CommunicationMode commMode, byte writeAccess,byte readWriteAccess);

	public void changeFileSettings(int fileNumber, NTAG424DNATTFileSettings ntag424fileSettings);

//NDEF

	public NdefMessage readNDEF();
	public void writeNDEF(NdefMessage message);

	//ISO COMMANDS
	public byte[] isoReadBinary(byte[] fileID, int offset, int length);
	public void isoUpdateBinary(byte[] applicationID,  int offset, byte[] data);
	public byte[] isoReadBinary(int offset, int length);
	public byte[] isoSelectApplicationByFileID(byte[] fileID);
	public byte[] isoSelectApplicationByDFName(byte[] DF_NAME);
	public void isoSelectPICC();

	/**
	 * The setter takes an enable flag and a visual message byte; getTTStatus returns the tamper
	 * state as a TagTamper object.
	 */
	public void setTagTamperConfiguration(boolean enableTagTamperStatus, byte tagTamperVisualMessage);
	public TagTamper getTTStatus();

	//file settings with tag tamper bit
	public byte[] readData(int fileNumber, int offset, int length, NTAG424DNATTFileSettings fileSettings);
	/**
	 * These overloads take the access settings as one NTAG424DNATTFileSettings object.
	 */
	public void writeData(int fileNumber, int offset, byte[] data, NTAG424DNATTFileSettings fileSettings);

};
