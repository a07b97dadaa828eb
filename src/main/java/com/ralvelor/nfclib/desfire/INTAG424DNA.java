/*
 * Declares the NTAG 424 DNA tag operations without extending any other interface. Authentication
 * comes in EV2 form, keyed by an AuthKey, and LRP form, keyed by raw bytes, each with a first and
 * a non-first call. readData and writeData each have three overloads: default, explicit
 * CommunicationMode with access bytes, or NTAG424DNAFileSettings. Other members verify secure
 * dynamic messaging MACs in AES or LRP mode, read counters and signatures, set configuration, and
 * use NDEF and ISO commands.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.CardType;
import android.nfc.NdefMessage;
import crypto.AuthKey;
import nfc.connection.IsoDepConnection;

public interface INTAG424DNA {

	public byte[] getCardUID();
	public byte[] getFileCounters(int fileNo);
	public byte[] readSignature();
	public byte[] getManufacturerUID();
	public boolean verifySecureDynamicMessagingMacWithAESMode(byte [] ncIdInBytes,
			byte [] caIdinBytes, byte[] sdmKey, byte[] decryptedMessage, byte[] macFromPICC);
	/**
	 * Same parameters as the AES variant; only the MAC mode differs.
	 */
	public boolean verifySecureDynamicMessagingMacWithLRPMode(byte [] ncIdInBytes,
			byte [] caIdinBytes, byte[] sdmKey, byte[] decryptedMessage, byte[] macFromPICC);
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
	 * The First calls take an extra lenCapData array that the NonFirst calls lack.
	 */
	public void authenticateEV2First(int keyNumber, AuthKey key, byte[] lenCapData);
	public void authenticateEV2NonFirst(int keyNumber, AuthKey key);
	public void authenticateLRPFirst(int keyNumber, byte[] key, byte[] lenCapData);
	public void authenticateLRPNonFirst(int keyNumber, byte[] key);

	/**
	 * The old and new keys are both raw bytes, with the new key version as a separate byte.
	 */
	public void changeKey(int keyNumber, byte[] oldKey, byte[] newKey,
			byte keyVersion);

	/**
	 * getFileSettings and changeFileSettings share NTAG424DNAFileSettings, so a read value can be
	 * changed and written back.
	 */
	public NTAG424DNAFileSettings getFileSettings(int fileNo);


	/**
	 * Takes a single flag, unlike the DESFire Light setter that also takes a RandomIDType.
	 */
	public void setPICCConfiguration(boolean enableRandomUidFalsBit);


	public void setFailedAuthenticationCounterConfiguration(
			boolean enableFailedAuthenticationCounter,
			int maxNumberOfFailedAuthentication,
			int resetFailedAuthenticationCounter);

	public void setHardwareConfiguration( MFPCard.HardwareOption option);


	public void setSecureMessagingConfig(boolean enableEncipherSDM);


	public void setCapabilityData(boolean restrictcapabilityData,
			byte[] capabilityData);


	//Communication Modes
	public byte[] readData(int fileNumber, int offset, int length);
	public byte[] readData(int fileNumber, int offset, int length,
			MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess);

	public void writeData(int fileNumber, int offset, byte[] data);

	public void writeData(int fileNumber, int offset, byte[] data,
			MFPCard.CommunicationMode commMode, byte writeAccess, byte readWriteAccess);

	public void changeFileSettings(int fileNumber,
			NTAG424DNAFileSettings ntag424fileSettings);

//NDEF
	public NdefMessage readNDEF();
	public void writeNDEF(NdefMessage message);

	//ISO COMMANDS
	public byte[] isoReadBinary(byte[] fileID, int offset, int length);
	public void isoUpdateBinary(byte[] applicationID, int offset, byte[] data);
	public byte[] isoReadBinary(int offset, int length);
	/**
	 * Selection goes by file ID here and by DF name below.
	 */
	public byte[] isoSelectApplicationByFileID(byte[] fileID);
	public byte[] isoSelectApplicationByDFName(byte[] DF_NAME);

	public void isoSelectPICC();

	/**
	 * These overloads take the access settings as one NTAG424DNAFileSettings object instead of a
	 * mode and two access bytes.
	 */
	public byte[] readData(int fileNumber, int offset, int length, NTAG424DNAFileSettings fileSettings);

	public void writeData(int fileNumber, int offset, byte[] data, NTAG424DNAFileSettings fileSettings);

};
