package com.ralvelor.nfclib.desfire;

import crypto.AuthKey;

/** A MIFARE DESFire EV2 card: EV1 plus EV2 authentication, transaction MAC and ISO file selection. */
public interface IDESFireEV2 extends IDESFireEV1 {

	/**
	 * DESFireEV3 passes null for pcdCap2. After a successful call, DESFireEV2 reads file settings
	 * from the card for later reads.
	 */
	void authenticateEV2First(int keyNo, AuthKey key, byte[] pcdCap2);

	byte[] commitAndGetTransactionMac();

	byte[] commitReaderId(byte[] readerId);

	byte[] isoSelectFile(boolean selectByDFName, byte selectionQualifier, boolean commandChaining, byte[] fileBlock);

	byte[] selectVirtualCard(byte[] iid, AuthKey encKey, AuthKey macKey);

	byte[] readData(int fileNo, int offset, int length);

	byte[] readRecords(int fileNo, int offset, int count);

	void writeRecord(int fileNo, int offset, byte[] data, IDESFireEV1.CommunicationType communicationType);
}
