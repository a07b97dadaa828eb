package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

/**
 * Helper class to save set of functions specific to DESFire designs to be used internally.
 *
 */
class NTAG424DNAHelper {
	private static final String TAG = "";
	private final int MAX_READ_LENGTH_WITH_AUTH;
	private final int MAX_READ_LENGTH_WITHOUT_AUTH;


	public NTAG424DNAHelper (ServiceLocator serviceLocator) {
		MAX_READ_LENGTH_WITH_AUTH = 239;
		MAX_READ_LENGTH_WITHOUT_AUTH = 247;
	}

	/**
	 * try to control the read of large amount of data in digestible chunks.
	 */
	public byte[] readDataHelper(int fileNumber, int len,int offSet, MFPDESFireFile.FileSettings settings) {
		boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
		byte[] fileData;
		byte[] responseData = null;
		if (authenticated && (len > MAX_READ_LENGTH_WITH_AUTH || len == 0)) {
			// two reads: the first at the given offset, the second 239 bytes on
			int toRead = MAX_READ_LENGTH_WITH_AUTH;
			for (int chunk = 0; chunk < 2; chunk++) {
				fileData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
						new MFPReadDataCommand((byte) fileNumber, offSet, toRead, settings));
				responseData = ((ByteUtils) ServiceLocator.getProvider()).concatAll(responseData, fileData);
				toRead = len != 0 ?  len - MAX_READ_LENGTH_WITH_AUTH : 16;
				offSet += MAX_READ_LENGTH_WITH_AUTH;
			}
		} else if (!authenticated && (len > MAX_READ_LENGTH_WITHOUT_AUTH || len == 0)) {
			// two reads: the first at the given offset, the second 247 bytes on
			int toRead = MAX_READ_LENGTH_WITHOUT_AUTH;
			for (int chunk = 0; chunk < 2; chunk++) {
				fileData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
						new MFPReadDataCommand((byte) fileNumber, offSet, toRead, settings));
				responseData = ((ByteUtils) ServiceLocator.getProvider()).concatAll(responseData, fileData);
				toRead = len != 0 ?  len - MAX_READ_LENGTH_WITHOUT_AUTH : 8;
				offSet += MAX_READ_LENGTH_WITHOUT_AUTH;
			}
		} else {
			responseData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
					new MFPReadDataCommand((byte) fileNumber, offSet, len, settings));
		}
		return responseData;
	}

	/**
	 * try to control the read of large amount of data in digestible chunks.
	 */
	public byte[] readDataWithCommModeAndAccessRightsHelper(int fileNumber, int len,int offSet,
															MFPCard.CommunicationMode communicationMode, byte readAccess,byte readWriteAccess,int cardState) {
		boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
		byte[] fileData;
		byte[] responseData = null;
		if (authenticated && (len > MAX_READ_LENGTH_WITH_AUTH || len == 0)) {
			// two reads: the first at the given offset, the second 239 bytes on
			int toRead = MAX_READ_LENGTH_WITH_AUTH;
			for (int chunk = 0; chunk < 2; chunk++) {
				fileData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
						new MFPReadDataCommand((byte) fileNumber, offSet, toRead,communicationMode,readAccess,readWriteAccess,cardState));
				responseData = ((ByteUtils) ServiceLocator.getProvider()).concatAll(responseData, fileData);
				toRead = len != 0 ?  len - MAX_READ_LENGTH_WITH_AUTH : 16;
				offSet += MAX_READ_LENGTH_WITH_AUTH;
			}
		} else if (!authenticated && (len > MAX_READ_LENGTH_WITHOUT_AUTH || len == 0)) {
			// two reads: the first at the given offset, the second 247 bytes on
			int toRead = MAX_READ_LENGTH_WITHOUT_AUTH;
			for (int chunk = 0; chunk < 2; chunk++) {
				fileData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
						new MFPReadDataCommand((byte) fileNumber, offSet, toRead,communicationMode,readAccess,readWriteAccess,cardState));
				responseData = ((ByteUtils) ServiceLocator.getProvider()).concatAll(responseData, fileData);
				toRead = len != 0 ?  len - MAX_READ_LENGTH_WITHOUT_AUTH : 8;
				offSet += MAX_READ_LENGTH_WITHOUT_AUTH;
			}
		} else {
			responseData = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(
					new MFPReadDataCommand((byte) fileNumber, offSet, len,communicationMode,readAccess,readWriteAccess,cardState));
		}
		return responseData;
	}
}
