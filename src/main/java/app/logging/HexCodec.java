/*
 * Converts between byte arrays and hexadecimal text and joins byte arrays. toHex passes bytes to
 * formatBytes with a prefix built by decodeChars, and formatBytes gets its per-byte format strings
 * from decodeChars too. fromHex removes characters matching a pattern also built by decodeChars,
 * upper-cases the rest, and turns each pair of digits into one byte through hexDigitValue. As in
 * AppLogger, slot1 and slot2 are shared static counters: each method adds a constant, keeps the
 * value modulo 128, and uses parity to pick a branch, so results can depend on call order.
 */
package app.logging;

import java.util.Arrays;
import java.util.Locale;

public final class HexCodec {
    // Counters that select between the branches below.
    public static int slot1;
    public static int slot2;
    // Encoded table from which decodeChars builds its strings.
    public static char[] keyChars;
    public static long keySeed;

    /**
     * Only static members are used, so no instances are created.
     */
    private HexCodec() {
    }

    public static String toHex(byte[] bytes) {
        int i = slot2 + 117;
        slot1 = i % 128;
        // The separator is empty, so digits for successive bytes run together. The prefix is
        // decoded from offset 61 when slot2 + 117 is even, and from offset 59 when it is odd.
        return formatBytes(bytes, decodeChars(2, '\u4e9f', i % 2 == 0 ? 61 : 59).intern(), "");
    }

    /**
     * Builds an n-character string from keyChars starting at offset i. In the even branch each
     * character is keyChars[i + i2] XORed with i2 * keySeed and with c, then cut to 16 bits by the
     * char cast. The odd branch moves i2 forward by 107.
     */
    public static String decodeChars(int n, char c, int i) {
        char[] cArr = new char[n];
        int i2 = 0;
        while (i2 < n) {
            int i3 = slot1 + 19;
            slot2 = i3 % 128;
            if (i3 % 2 == 0) {
                cArr[i2] = (char) (int) (keyChars[i + i2] ^ i2 * keySeed ^ c);
                i2++;
                continue;
            }
            cArr[i2] = (char) (int) ((keyChars[i % i2] & (i2 | keySeed)) * c);
            i2 += 107;
        }
        String valueOf = new String(cArr);
        int i4 = slot2 + 81;
        slot1 = i4 % 128;
        if (i4 % 2 != 0) {
            return valueOf;
        }
        throw null;
    }

    /**
     * Starts from an empty array and appends each argument in order. With no arguments the loop
     * ends at once, with result still empty. For example, ({1,2}, null, {3}) gives {1,2}, then a
     * copy of {1,2}, then {1,2,3}.
     */
    public static byte[] concat(byte[]... arrays) {
        byte[] result = new byte[0];
        int length = arrays.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                int i1 = slot1 + 103;
                slot2 = i1 % 128;
                if (i1 % 2 == 0) {
                    return result;
                }
                throw null;
            }
            int counter = slot2;
            int i1 = counter + 87;
            slot1 = i1 % 128;
            byte[] next = arrays[index];
            merge: {
                // result is null only after an earlier step set it to null; a non-null next then
                // becomes a fresh copy, otherwise result stays null.
                if (result == null) {
                    int i4 = counter + 107;
                    slot1 = i4 % 128;
                    if (i4 % 2 == 0) {
                        int trap = 93 / 0;
                        if (next != null) {
                            result = Arrays.copyOfRange(next, 0, next.length);
                            break merge;
                        }
                    } else if (next != null) {
                        result = Arrays.copyOfRange(next, 0, next.length);
                        break merge;
                    }
                    counter += 123;
                    slot1 = counter % 128;
                    if (counter % 2 == 0) {
                        throw null;
                    }
                    result = null;
                } else if (next == null) {
                    counter += 81;
                    slot1 = counter % 128;
                    // A null argument adds nothing; result is replaced by a copy with the same
                    // contents.
                    result = Arrays.copyOfRange(result, 0, result.length);
                } else {
                    // The new length is the sum of both lengths; the old bytes come first, and
                    // next is copied in starting at result.length.
                    byte[] merged = new byte[result.length + next.length];
                    System.arraycopy(result, 0, merged, 0, result.length);
                    System.arraycopy(next, 0, merged, result.length, next.length);
                    result = merged;
                }
            }
            index++;
        }
    }

    /**
     * A null or empty array gives the prefix plus a fixed decoded suffix. Otherwise each byte
     * except the last is written with a decoded six-character format that also takes the
     * separator. The last byte uses a four-character format with no separator.
     */
    public static String formatBytes(byte[] bytes, String prefix, String separator) {
        int i = slot2 + 79;
        slot1 = i % 128;
        format: {
            if (i % 2 == 0) {
                int trap = 97 / 0;
                if (bytes == null) {
                    break format;
                }
            } else if (bytes == null) {
                break format;
            }
            if (bytes.length != 0) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(prefix);
                // Stopping one byte short keeps a separator from following the last byte; three
                // bytes give two separated items and one plain item.
                for (int i5 = 0; i5 < bytes.length - 1; i5++) {
                    stringBuffer.append(String.format(decodeChars(6, '\u3c18', 31).intern(), Byte.valueOf(bytes[i5]), separator));
                }
                return stringBuffer.append(String.format(decodeChars(4, '\u60c5', 21).intern(), Byte.valueOf(bytes[bytes.length - 1])))
                        .toString();
            }
        }
        String empty = new StringBuilder().append(prefix).append(decodeChars(6, '\u8420', 25).intern()).toString();
        int i3 = slot1 + 123;
        slot2 = i3 % 128;
        if (i3 % 2 == 0) {
            return empty;
        }
        throw null;
    }

    /**
     * Maps '0'..'9' to 0..9 and 'A'..'F' to 10..15, for example 'C' gives 67 - 65 + 10 = 12. Any
     * other character, lowercase included, gives 0, which is why fromHex upper-cases first.
     */
    public static byte hexDigitValue(char c) {
        int i = slot1 + 7;
        int i1 = i % 128;
        slot2 = i1;
        int value = 0;
        if (c <= '9') {
            int i4 = i1 + 5;
            slot1 = i4 % 128;
            if (c >= '0') {
                i1 += 81;
                slot1 = i1 % 128;
                value = c - 48;
                return (byte) value;
            }
        }
        if (c <= 'F' && c >= 'A') {
            value = c - 65 + 10;
            i1 += 31;
            slot1 = i1 % 128;
        }
        return (byte) value;
    }

    /**
     * An empty string gives an empty array. After cleaning, an odd length gives a zero-filled
     * array of length 1 or 0 depending on parity. Otherwise each pair of characters becomes one
     * byte.
     */
    public static byte[] fromHex(String str) {
        int i = slot1 + 93;
        slot2 = i % 128;
        int length = str.length();
        int index = 0;
        if (length != 0) {
            String cleaned = str.replaceAll(decodeChars(2, '\ue8f8', 161).intern(), "");
            if (cleaned.length() % 2 != 0) {
                int i3 = slot1 + 47;
                slot2 = i3 % 128;
                return i3 % 2 != 0 ? new byte[1] : new byte[0];
            }
            // Locale.ENGLISH keeps upper-casing free of locale-specific letter mappings.
            char[] charArray = cleaned.toUpperCase(Locale.ENGLISH).toCharArray();
            int count = charArray.length / 2;
            byte[] bytes = new byte[count];
            for (; index < count; index++) {
                byte current = bytes[index];
                int pos = index << 1;
                // The first digit of each pair is shifted left 4 bits; "7F" gives 112 + 15 = 127,
                // and "FF" gives 240 + 15 = 255, which the byte cast turns into -1.
                int high = hexDigitValue(charArray[pos]) << 4;
                bytes[index] = (byte) (hexDigitValue(charArray[pos + 1]) + high + current);
            }
            return bytes;
        }
        int i3 = slot2 + 41;
        slot1 = i3 % 128;
        return new byte[0];
    }

    /**
     * Must run before decodeChars is used; the static initializer calls it.
     */
    public static void initKey() {
        keyChars = new char[]{};
        keySeed = -5519119460691073910L;
    }

    static {
        // With slot2 starting at 0, slot1 ends at (0 + 41) % 128 = 41.
        slot1 = 1;
        initKey();
        int i = slot2 + 41;
        slot1 = i % 128;
        if (i % 2 == 0) {
            int trap = 29 / 0;
        }
    }
}
