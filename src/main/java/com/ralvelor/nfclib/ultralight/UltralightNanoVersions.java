package com.ralvelor.nfclib.ultralight;

/** GetVersion answers of MIFARE Ultralight Nano (emptied in this tree, like CardSignatures). */
public final class UltralightNanoVersions {
    /**
     * Public, static and not final, so any caller can reassign them.
     */
    public static byte[] nano40A = new byte[]{};
    public static byte[] nano40B = new byte[]{};
    public static byte[] nano48A = new byte[]{};
    public static byte[] nano48B = new byte[]{};
}
