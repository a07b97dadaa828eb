package com.ralvelor.nfclib.desfire;

import java.util.Arrays;
import java.util.List;
import nfc.card.CardType;
import crypto.AuthKey;
import nfc.connection.IsoDepConnection;

public interface IMIFAREIdentity {

	/**
	 * Authenticate with the desired key number and the key.
	 */
	public void authenticate(int keyNo, AuthKey key);

	/**
	 * Commit the transaction.
	 */
	public byte[] commitTransaction();

	/**
	 * Commit the transaction.
	 */
	public byte[] commitTranscation();


	/**
	 * This command is used to get the card details.
	 */
	public CardDetails getCardDetails();

	/**
	 * Returns the application UID.
	 */
	public byte[] getApplicationUID(AuthKey mifareIdentityAdministrationKey);


	/**
	 * Returns the validation attributes for the given transaction.
	 *
	 * @return MIFAREIdentityValidationAttributes
	 */
	public MIFAREIdentityValidationAttributes getMIFAREIdentityValidationAttributes(IssueTransactionParams params, AuthKey applicationKey, AuthKey tsiKey, int TSIAttributeNo, int TSITokenOption);


	/**
	 * Get the manufacturer UID
	 */
	public byte[] getManufacturerUID();

	/**
	 * Get the type of delivery of the card.
	 */
	public String getDeliveryType();


	/**
	 * Reads a MIFARE Identity secure token.
	 */
	public byte[] readMIFARESecureToken(AuthKey tokenKey, int applicationDirectoryNumber, int recordNum);


	/**
	 * Reads the offline transactions.
	 */
	public List<byte[]> readOfflineTransaction( );


	/**
	 * Selects the MIFARE Identity application.
	 *
	 * @return The FCI information
	 */
	public byte[] selectMIFAREIdentityAppAndReturnFCI();


	/**
	 * This command is used to select the user application so that all the new information can be
	 * pulled from the application
	 */
	public byte[] selectVirtualCard(byte[] applicationUID, AuthKey masterKey, AuthKey tsiKey);

	/**
	 * Writes an offline transaction. In this command following information will be used, POS Id,
	 * Transaction summary etc.
	 *
	 * @param transactionDetails MIFARE Identity Transaction Summary
	 */
	public void writeOfflineTransaction(IssueTransactionParams transactionDetails);

	/**
	 * Issues a transaction.
	 *
	 * @param transactionDetails MIFARE Identity Transaction Summary
	 */
	public byte[] issueTransaction(IssueTransactionParams transactionDetails);

	/**
	 * This method is used to determine the manufacturer of the IC
	 */
	public boolean isNXP();
	/**
	 * This method returns the type of the card
	 */
	public CardType getType();
	/**
	 * This method returns the Reader of the card
	 */
	public IsoDepConnection getReader();
	/**
	 * This method returns the UID of the card
	 */
	public byte[] getUID();
	/**
	 * This method returns the Total Memory available on the card
	 */
	public int getTotalMemory();

	/**
	 * Numeric fields start at -1 and arrays at null, which means not yet filled; sak starts at 0,
	 * so it cannot show that it is unset.
	 */
	public static class CardDetails{
		public int vendorID = -1;
		public String cardName = "";
		public String deliveryType = "";
		public byte[] uid = null;
		public int maxTranscieveLength = -1;
		public int totalMemory = -1 ;
		public int majorVersion = -1;
		public int minorVersion = -1;
		public byte[] atqa = null;
		public short sak = 0;
		public byte[] historicalBytes = null;

		public CardDetails() {

		}
	}

	/**
	 * Holds copies of the caller's arrays, so later changes to the caller's arrays have no effect
	 * here; a null argument throws NullPointerException.
	 */
	public static class IssueTransactionParams {
		private final byte[] posId;
		private final byte[] unixTime;
		private final byte[] gpsCoordinates;
		private final byte[] transactionSummary;

		public IssueTransactionParams(byte[] posId, byte[] unixTime, byte[] gpsCoordinate,byte[] transactionSummary) {
			this.posId = Arrays.copyOfRange(posId, 0, posId.length);
			this.unixTime = Arrays.copyOfRange(unixTime, 0, unixTime.length);
			this.gpsCoordinates = Arrays.copyOfRange(gpsCoordinate, 0, gpsCoordinate.length);
			this.transactionSummary = Arrays.copyOfRange(transactionSummary, 0, transactionSummary.length);
		}

		/**
		 * The getters return the inner arrays as they are, so a change made by a caller changes
		 * this object.
		 */
		public byte[] getGpsCoordinates() {
			return gpsCoordinates;
		}

		public byte[] getPosId() {
			return posId;
		}

		public byte[] getTransactionSummary() {
			return transactionSummary;
		}

		public byte[] getUnixTime() {
			return unixTime;
		}
	}

};
