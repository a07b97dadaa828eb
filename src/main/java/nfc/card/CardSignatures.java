/*
 * Holds eighteen public static final byte-array references named as signatures; final fixes each
 * reference but not the array contents, so any code holding one can still change its bytes.
 */
package nfc.card;

public final class CardSignatures {
	/**
	 * Each array is one shared instance, so a change made through one reader is seen by every
	 * other reader.
	 */
	public static final byte[] signatureA = new byte[]{};
	public static final byte[] signatureB = new byte[]{};
	public static final byte[] signatureC = new byte[]{};
	public static final byte[] signatureD = new byte[]{};
	public static final byte[] signatureE = new byte[]{};
	public static final byte[] signatureF = new byte[]{};
	public static final byte[] signatureG = new byte[]{};
	public static final byte[] signatureH = new byte[]{};
	public static final byte[] signatureI = new byte[]{};
	public static final byte[] signatureJ = new byte[]{};
	public static final byte[] signatureK = new byte[]{};
	public static final byte[] signatureL = new byte[]{};
	public static final byte[] signatureM = new byte[]{};
	public static final byte[] signatureN = new byte[]{};
	public static final byte[] signatureO = new byte[]{};
	public static final byte[] signatureP = new byte[]{};
	public static final byte[] signatureQ = new byte[]{};
	public static final byte[] signatureR = new byte[]{};

}
