package mx.com.elmemex.jal.misaldo.utilities;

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
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Returns 0 when currentDate is on or before limitDate and 1 when later. Both arrays need at
     * least two bytes; {0x01, 0x02} reads as 258.
     */
    public final int compareDates(byte[] currentDate, byte[] limitDate) {
        int low, high, current;
        int result = 1;
        int notLater = 0;

        // Compact dates are two unsigned bytes, high byte first
        low =  currentDate[1] & 0xFF;
        high = currentDate[0] & 0xFF;
        current = low + (high << 8);

        low =  limitDate[1] & 0xFF;
        high = limitDate[0] & 0xFF;
        int future = low + (high << 8);

        System.out.println("Current date: " + current + ". Future date: " + future);
        if (current <= future) result = notLater;
        return result;
    }
}
