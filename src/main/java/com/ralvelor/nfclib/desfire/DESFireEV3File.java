package com.ralvelor.nfclib.desfire;

/** EV3 file types as IDESFireEV3 names them; no operation of this library builds or reads them. */
public final class DESFireEV3File {

	private DESFireEV3File() {
	}

	/** EV3 file settings (parameter and result type of IDESFireEV3's file operations). */
	public static class EV3FileSettings {
	}
}
