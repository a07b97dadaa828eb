package app.update;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ParcelUtils {

    public static datatransport.Logger logger;

    // Reverses 16 Feistel-style rounds over the first two chars of the array.
    public static void decipher(char[] array, char key0, char key1, char key2, char key3) {
        char num = '\uE370';
        for (int i = 0; i < 16; i++) {
            array[1] -= (char) ((array[0] + num ^ (array[0] << 4) + key2) ^ (array[0] >>> 5) + key3);
            array[0] -= (char) ((array[1] + num ^ (array[1] << 4) + key0) ^ (array[1] >>> 5) + key1);
            num = (char) (num - 40503);
        }
    }


    public static void appendIdentity(Object id, StringBuilder builder) {
        if (id == null) {
            builder.append("null");
        } else {
            String name = id.getClass().getSimpleName();
            if (name.length() <= 0) {
                name = id.getClass().getName();
                int end = name.lastIndexOf('.');
                if (end > 0) {
                    name = name.substring(end + 1);
                }
            }
            builder.append(name);
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(id)));
        }
    }

    static public void logDebug(String tag, String format, Object arg) {
        Log.d(logTag(tag), String.format(format, arg));
    }

    public static void logDebugArgs(String tag, String format, Object... args) {
        android.util.Log.d(logTag(tag), String.format(format, args));
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(logTag(tag), message, e);
    }

    public static void mixChars(char[] state, char[] carry, int index) {
        char c = (char) ((state[index % 4] * 0x7FCE + carry[(index + 2) % 4]) % 65535);
        carry[(index + 3) % 4] = (char) ((state[(index + 3) % 4] * 0x7FCE + carry[(index + 2) % 4]) / 65535);
        state[(index + 3) % 4] = c;
    }

    public static String logTag(String tag) {
        return "TransportRuntime.".concat(tag);
    }

    public static void logInfo(String logTag, String message) {
        Log.i(logTag(logTag), message);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle outstateBundle, boolean nullAllowed) {
        if (outstateBundle == null) {
            if (nullAllowed) {
                writeHeaderWithSize(parcel, id, 0);
            }
            return;
        }
        int size = beginHeader(parcel, id);
        parcel.writeBundle(outstateBundle);
        endHeader(parcel, size);
    }

    public static void writeBinder(Parcel parcel, int size, IBinder dist, boolean nullAllowed) {
        if (dist == null) {
            if (nullAllowed) {
                writeHeaderWithSize(parcel, size, 0);
            }
            return;
        }
        int end = beginHeader(parcel, size);
        parcel.writeStrongBinder(dist);
        endHeader(parcel, end);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean nullAllowed) {
        if (value == null) {
            if (nullAllowed) {
                writeHeaderWithSize(parcel, id, 0);
            }
            return;
        }
        int header = beginHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        endHeader(parcel, header);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean nullable) {
        if (value == null) {
            if (nullable) {
                writeHeaderWithSize(parcel, id, 0);
            }
            return;
        }
        int header = beginHeader(parcel, id);
        parcel.writeString(value);
        endHeader(parcel, header);
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] items, int flags, boolean nullAllowed) {
        if (items == null) {
            if (nullAllowed) {
                writeHeaderWithSize(parcel, id, 0);
            }
            return;
        }
        int header = beginHeader(parcel, id);
        int arraySize = items.length;
        parcel.writeInt(arraySize);
        for (int i = 0; i < arraySize; i++) {
            T item = items[i];
            if (item == null) {
                parcel.writeInt(0);
            } else {
                writeNestedParcelable(parcel, item, flags);
            }
        }
        endHeader(parcel,  header);
    }

    public static int beginHeader(Parcel parcel, int dest) {
        parcel.writeInt(dest | 0xffff0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }


    public static <T extends Parcelable> void writeNestedParcelable(Parcel parcel, T value, int flags) {
        int startPos = parcel.dataPosition();
        parcel.writeInt(1);
        int startDataPos = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int currentPos = parcel.dataPosition();

        parcel.setDataPosition(startPos);
        parcel.writeInt(currentPos - startDataPos);
        parcel.setDataPosition(currentPos);
    }

    public static void endHeader(Parcel parcel, int callingStartPos) {
        int currentPos = parcel.dataPosition();

        parcel.setDataPosition(callingStartPos - 4);
        parcel.writeInt(currentPos - callingStartPos);
        parcel.setDataPosition(currentPos);
    }

    public static void writeHeaderWithSize(Parcel parcel, int id, int size) {
        if (size >= 65535) {
            parcel.writeInt(id | 0xFFFF0000);
            parcel.writeInt(size);
            return;
        }
        parcel.writeInt(id | size << 16);
    }
}
