/*
 * Declares DESFire Light card operations without extending any other interface. It covers EV2 and
 * LRP authentication, transactions with commit, abort, reader ID and transaction MAC files, and
 * credit, debit and value reads. It also has data and record file access, ISO select, read and
 * update, NDEF, and configuration setters. The readData, readRecords, writeData, writeRecord,
 * updateRecord and clearRecordFile methods each come in three overloads. The first takes only file
 * number and range, the second an explicit CommunicationMode with extra bytes, and the third a
 * MFPDESFireFile.FileSettings.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.CardType;
import android.nfc.NdefMessage;
import crypto.AuthKey;
import nfc.connection.IsoDepConnection;

public interface IDESFireLight {

	void abortTransaction();

	/**
	 * The First variant also takes diversifyData; the NonFirst variant below takes only the key
	 * number and the key.
	 */
	void authenticateEV2First(int keyNo, AuthKey desfireKey, byte[] diversifyData);

	void authenticateEV2NonFirst(int keyNo, AuthKey desfireKey);

	/**
	 * LRP authentication takes the key as raw bytes, while EV2 authentication takes an AuthKey.
	 */
	public void authenticateLRPFirst(int keyNo, byte[] desfireKey, byte[] diversifyData);

	public void authenticateLRPNonFirst(int keyNo, byte[] desfireKey);

	/**
	 * Takes the same MFPDESFireFile.FileSettings type that getFileSettings returns and that the
	 * FileSettings overloads of read, write, update and clear accept.
	 */
	void changeFileSettings(int fileNumber, MFPDESFireFile.FileSettings fileSettings);

	/**
	 * The key is passed as raw bytes here, not as an AuthKey.
	 */
	void changeKey(int keyNo, byte[] desfireKey, byte[] newCardKey, byte keyVersion);

	void clearRecordFile(int fileNo);

	/**
	 * In this overload the caller gives the communication mode, a load key byte, and the first and
	 * last location addresses directly, with no FileSettings object.
	 */
	void clearRecordFile(int fileNo, MFPCard.CommunicationMode communicationMode, byte loadKey, byte firstLocationAddress,
			byte lastLocationAddress);

	void clearRecordFile(int fileNo, MFPDESFireFile.FileSettings fileSettings);

	byte[] commitReaderId(byte[] key);

	byte[] commitTransaction(boolean returnTmac);

	/**
	 * The TMAC key comes in as raw bytes, not as an AuthKey, and commitIdOption is passed
	 * separately from the file settings.
	 */
	void createTransactionMACFile(int commitIdOption, MFPDESFireFile.TransactionMACFileSettings fileSettings,
			byte[] tmacKey);

	void credit(int fileNo, int value);

	void debit(int fileNo, int value);

	/**
	 * Removal takes a commit ID and, unlike createTransactionMACFile, returns bytes.
	 */
	byte[] deleteTransactionMACFile(int commitID);

	/**
	 * Checks the originality of the IC.
	 * @return true if the check succeeded, false otherwise.
	 */
	public boolean doOriginalityCheck();
	
	public void formatT4T(int selectedForSAM);
	
	byte[] getCardUID();

	String getDeliveryType();

	byte[] getFileIDs();

	MFPDESFireFile.FileSettings getFileSettings(int fileNo);

	byte[] getISOFileIDs();

	byte getKeyVersion(int keyNo);

	byte[] getManufacturerUID();

	IsoDepConnection getReader();

	int getTotalMemory();

	CardType getType();

	byte[] getUID();

	int getValue(int fileNo);

	byte[] getVersion();

	boolean isNXP();
	
	boolean isT4T();

	/**
	 * Takes only offset and length; the overload below also names the file by its ID.
	 */
	byte[] isoReadBinary(int offset, int elen);

	byte[] isoReadBinary(byte[] fileID, int offset, int elen);

	byte[] isoSelectApplicationByDFName(byte[] applicationID);

	byte[] isoSelectApplicationOrFile(byte[] applicationID);

	void isoSelectPICC();

	void isoUpdateBinary(byte[] fileID, int offset, byte[] data);

	void limitedCredit(int fileNo, int value);

	byte[] readData(int fileNo, int offset, int elen);

	byte[] readData(int fileNo, int offset, int elen, MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess);

	byte[] readData(int fileNo, int offset, int elen, MFPDESFireFile.FileSettings fileSettings);

	NdefMessage readNDEF();

	byte[] readRecords(int fileNo, int offset, int elen);

	byte[] readRecords(int fileNo, int offset, int elen, MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess);

	byte[] readRecords(int fileNo, int offset, int elen, MFPDESFireFile.FileSettings fileSettings);

	byte[] readSignature();

	void setApplicationDFName(byte[] applicationID, byte[] dFName);

	void setCapabilityData(boolean restrictcapabilityData, byte[] capabilityData);

	void setConfigRenameFile(FileRenamingConfigurationStructure fileRenamingConfigurationStructure);


	/**
	 * One call sets the enable flag, the maximum number of failed authentications and the reset
	 * value together.
	 */
	void setFailedAuthenticationCounterConfiguration(boolean enableFailedAuthenticationCounter, int maxNumberOfFailedAuthentication, int resetFailedAuthenticationCounter);

	void setHardwareConfiguration(MFPCard.HardwareOption option);

	/**
	 * Unlike the NTAG 424 DNA interfaces, this setter takes both a UID mirroring flag and a
	 * RandomIDType.
	 */
	void setPICCConfiguration(boolean uIDMirroring, MFPCard.RandomIDType randomUIDON);

	void setSecureMessagingConfig(boolean enableSecureMessaging);

	void setUserATS(byte[] atsValue);

	/**
	 * The SAK is given as a value together with a separate length byte.
	 */
	void setUserSAK(byte sakValue, byte sakLength);

	void setValueFileConfiguration(ValueFileConfigurationStructure valueFileConfigurationStructure);

	void updateRecord(int fileNumber, int dataOffset, int elen, byte[] data);

	/**
	 * This explicit-mode overload takes commitReaderID and clearRecordFile bytes, not the read or
	 * write access bytes used by the readData and writeData counterparts.
	 */
	void updateRecord(int fileNumber, int dataOffset, int elen, byte[] data, MFPCard.CommunicationMode commMode,
			byte commitReaderID, byte clearRecordFile);

	void updateRecord(int fileNumber, int dataOffset, int elen, byte[] data, MFPDESFireFile.FileSettings fileSettings);

	void writeData(int fileNo, int offset, byte[] data);

	void writeData(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccess, byte readWriteAccess);

	void writeData(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings);

	void writeNDEF(NdefMessage message);

	void writeRecord(int fileNo, int offset, byte[] data);

	void writeRecord(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccess, byte readWriteAccess);

	void writeRecord(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings);
}
