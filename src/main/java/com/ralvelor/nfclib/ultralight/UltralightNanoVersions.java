package com.ralvelor.nfclib.ultralight;

/** GetVersion answers of MIFARE Ultralight Nano (emptied in this tree, like CardSignatures). */
public final class c_2 {
    public static byte[] a = new byte[]{};
    public static byte[] b = new byte[]{};
    public static byte[] c = new byte[]{};
    public static byte[] d = new byte[]{};
}
