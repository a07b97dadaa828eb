/*
 * A lazily created singleton whose one method wraps raw FCI bytes in a new
 * IdentityFCIInfoForC1Type on each call.
 */
package com.ralvelor.nfclib.desfire;

public class MIFAREIdentityUtility {

	private MIFAREIdentityUtility() {

	}

	private static MIFAREIdentityUtility instance;

	public static MIFAREIdentityUtility getInstance() {
		if (instance == null) {
			instance = new MIFAREIdentityUtility();
		}
		return instance;
	}

	public IdentityFCIInfoForC1Type getFCIInfoObjectForC1Type(byte[] fci) {
		return new IdentityFCIInfoForC1Type(fci);
	}

}
