package mx.com.elmemex.jal.misaldo.utilities;

import java.util.Arrays;

public final class DataUtils {
    public static final DataUtils INSTANCE = new DataUtils();

    public final native byte[] sfxUtilCaculateCurrentDateCompact();

    public final native int sfxUtilCompareDates(byte[] first, byte[] second);

    public final native int[] uncompactDate(byte[] bytes);

    public final native int[] uncompactDateTime(byte[] bytes);

    /**
     * Two lowercase hex digits per byte, e.g. {0x0A, (byte)0xFF} gives "0aff"; null gives an empty
     * string.
     */
    public final String toHex(byte[] bytes) {
        if (bytes == null)
            return "";

        StringBuilder sb = new StringBuilder();
        for(byte b : bytes) {
            Object[] args = { Byte.valueOf(b) };
            String s = String.format("%02x", Arrays.copyOf(args, 1));
            sb.append(s);
        }
        String hex = sb.toString();
        return hex;
    }

    /**
     * Returns 0 when cDate is on or before fDate and 1 when later. Both arrays need at least two
     * bytes; {0x01, 0x02} reads as 258.
     */
    public final int compareDates(byte[] cDate, byte[] fDate) {
        int low, high, current;
        int result = 1;
        int notLater = 0;

        // Compact dates are two unsigned bytes, high byte first
        low =  cDate[1] & 0xFF;
        high = cDate[0] & 0xFF;
        current = low + (high << 8);

        low =  fDate[1] & 0xFF;
        high = fDate[0] & 0xFF;
        int future = low + (high << 8);

        String str = "Current date: " + current + ". Future date: " + future;
        System.out.println(str);
        if (current <= future) result = notLater;
        return result;
    }
}
