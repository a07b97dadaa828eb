package com.ralvelor.nfclib.ultralight;

/** GetVersion answers of MIFARE Ultralight EV1 (emptied in this tree, like CardSignatures). */
public final class b_2 {
    public static byte[] a = new byte[]{};
    public static byte[] b = new byte[]{};
}
