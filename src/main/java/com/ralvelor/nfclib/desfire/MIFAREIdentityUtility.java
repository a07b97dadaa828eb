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
		IdentityFCIInfoForC1Type fciObj = new IdentityFCIInfoForC1Type(fci);
		return fciObj;
	}

}
