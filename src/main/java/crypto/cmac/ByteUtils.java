/*
 * Byte helpers used across the library. They join arrays, convert little-endian numbers, do xor,
 * shifts and rotation, compute CRC32 and convert to and from hex. Each call works only on its
 * arguments and keeps no state, so one instance can be shared.
 */
package crypto.cmac;

import crypto.BlockHelper;

import java.util.Locale;

/** The library's shared byte helper: concatenation, little-endian numbers, hex, xor and shifts. */
public class ByteUtils implements BlockHelper {

    /** Joins the parts in order; null parts count as empty. */
    public byte[] concatAll(byte[]... parts) {
        // Two passes: the first sizes the result, the second copies. So {1,2}, null, {3} gives
        // {1,2,3}.
        int length = 0;
        for (byte[] part : parts) {
            if (part != null) {
                length += part.length;
            }
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, result, offset, part.length);
                offset += part.length;
            }
        }
        return result;
    }

    public byte[] concat(byte[] first, byte[] second) {
        return concatAll(first, second);
    }

    public byte[] concatArrays(byte[] first, byte[] second) {
        return concatAll(first, second);
    }

    /**
     * The head byte comes before all of the joined parts.
     */
    public byte[] concatWithHead(byte head, byte[]... parts) {
        return concatAll(new byte[]{head}, concatAll(parts));
    }

    public byte[] packPair(byte first, byte second) {
        return new byte[]{first, second};
    }

    public byte[] prependByte(byte head, byte[] data) {
        return concatAll(new byte[]{head}, data);
    }

    public byte[] appendByte(byte[] data, byte tail) {
        return concatAll(data, new byte[]{tail});
    }

    /** The low {@code length} bytes of {@code value}, least significant first. */
    public byte[] intToLeBytes(int value, int length) {
        // Only four bytes of an int exist, so any bytes past the fourth stay 0. For example,
        // 0x01020304 with length 3 gives 04 03 02.
        byte[] result = new byte[length];
        for (int i = 0; i < length && i < 4; i++) {
            result[i] = (byte) (value >> (8 * i));
        }
        return result;
    }

    public int bytesToIntLe(byte[] data) {
        // Reads from the last byte back to the first, and at most four bytes. For example, 00 01
        // 00 gives 256. Four bytes whose last byte has its top bit set give a negative int.
        int value = 0;
        for (int i = Math.min(data.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /** A reversed copy. */
    public byte[] reverse(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[data.length - 1 - i];
        }
        return result;
    }

    /** A copy rotated left by one byte. */
    public byte[] rotateLeft(byte[] data) {
        byte[] result = new byte[data.length];
        // Empty input gives an empty array. For example, {1,2,3} becomes {2,3,1}.
        if (data.length > 0) {
            System.arraycopy(data, 1, result, 0, data.length - 1);
            result[data.length - 1] = data[0];
        }
        return result;
    }

    /** A copy of the whole array shifted left by one bit. */
    public byte[] shiftLeftBits(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each byte takes the top bit of the byte after it, and the first byte's top bit is
            // lost. For example, {0x80,0x80} becomes {0x01,0x00}.
            int next = i + 1 < data.length ? (data[i + 1] & 0xFF) >> 7 : 0;
            result[i] = (byte) ((data[i] << 1) | next);
        }
        return result;
    }

    public byte[] xor(byte[] first, byte[] second) {
        // The result is as long as the shorter input, so extra bytes of the longer one are
        // ignored.
        byte[] result = new byte[Math.min(first.length, second.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (first[i] ^ second[i]);
        }
        return result;
    }

    /** The DESFire CRC32: IEEE polynomial, preset 0xFFFFFFFF, no final inversion. */
    public int crc32(byte[] data) {
        // Reflected polynomial 0xEDB88320. Leaving out the final inversion makes the result the
        // bitwise complement of java.util.zip.CRC32's value for the same data.
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
            }
        }
        return crc;
    }

    public String toHexString(byte[] data) {
        return joinBytes(data, "", "");
    }

    public String bytesToHex(byte[] data) {
        return toHexString(data);
    }

    public String toDelimitedString(byte[] data) {
        return joinBytes(data, "", " ");
    }

    /** {@code prefix} then each byte as two upper-case hex digits, separated by {@code separator}. */
    public String joinBytes(byte[] data, String prefix, String separator) {
        // A null array gives the prefix followed by the text null instead of throwing.
        if (data == null) {
            return prefix + "null";
        }
        StringBuilder builder = new StringBuilder(prefix);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // Locale.ROOT keeps the hex digits ASCII whatever the default locale is.
            builder.append(String.format(Locale.ROOT, "%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    public byte[] hexToBytes(String hex) {
        // Every character that is not a hex digit is dropped first, so "0A:1b" gives 0A 1B. An odd
        // count of digits loses the last digit.
        String digits = hex.replaceAll("[^0-9A-Fa-f]", "");
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
