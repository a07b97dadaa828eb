package com.ralvelor.nfclib.ultralight;

/** GetVersion answers of MIFARE Ultralight EV1 (emptied in this tree, like CardSignatures). */
public final class UltralightEV1Versions {
    /**
     * Public, static and not final, so any caller can reassign them.
     */
    public static byte[] ultralightEV1_11 = new byte[]{};
    public static byte[] ultralightEV1_21 = new byte[]{};
}
