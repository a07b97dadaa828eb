/*
 * Logs messages through Android's Log and, on most paths, appends three strings per call to a
 * shared static list: a timestamp, the tag, then the message. Two static int counters are read and
 * rewritten by every method and by the static initializer; each step adds a constant, reduces
 * modulo 128 and stores the result in the other counter, and the parity of the sum chooses the
 * branch. As a result, the branch a call takes depends on the order of all earlier calls.
 * Timestamps come from a date pattern rebuilt on each call from keyChars and keySeed.
 */
package app.logging;

import android.util.Log;

import core.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class AppLogger implements Logger {
    /**
     * Only info(tag, message) reads this, to decide whether the call is also recorded in ENTRIES;
     * the static initializer sets it from counter parity.
     */
    public static boolean ENABLED;
    /**
     * Grows by three strings per recorded call, so record k's timestamp, tag and message sit at
     * 3k, 3k+1 and 3k+2; nothing shown removes entries.
     */
    public static ArrayList<String> ENTRIES;
    // Counters that select between the branches below.
    public static int slot1;
    public static int slot2;
    // Encoded table from which the timestamp pattern is built.
    public static char[] keyChars;
    public static long keySeed;

    /**
     * Writes no log output; it only derives slot2 from slot1 and returns when slot1 + 15 is even,
     * for example slot1 = 1 gives 16.
     */
    public static void warn(String tag, String message) {
        int i = slot1 + 15;
        slot2 = i % 128;
        if (i % 2 == 0) {
            return;
        }
        throw null;
    }

    public static void error(String tag, String message, Throwable throwable) {
        int i = slot1 + 79;
        slot2 = i % 128;
        if (i % 2 != 0) {
            int trap = 8 / 0;
        }
    }

    public static void error(String tag, String message) {
        int i = slot1 + 37;
        slot2 = i % 128;
        Log.e(tag, message);
        // The timestamp is added before tag and message so each three-entry group keeps the same
        // order.
        ENTRIES.add(timestamp());
        ENTRIES.add(tag);
        ENTRIES.add(message);
        int i2 = slot2 + 99;
        slot1 = i2 % 128;
        if (i2 % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Both branches log and record the same way; they differ only in how the counters are updated
     * afterwards.
     */
    public static void info(String tag, String message, Throwable throwable) {
        int i = slot1 + 67;
        slot2 = i % 128;
        if (i % 2 == 0) {
            Log.i(tag, message, throwable);
            ENTRIES.add(timestamp());
            ENTRIES.add(tag);
            ENTRIES.add(message);
            int i2 = slot2 + 55;
            slot1 = i2 % 128;
            return;
        }
        Log.i(tag, message, throwable);
        ENTRIES.add(timestamp());
        ENTRIES.add(tag);
        ENTRIES.add(message);
        throw null;
    }

    /**
     * Builds a 23-character pattern from keyChars and keySeed, then formats the current time with
     * it. A new SimpleDateFormat is made on each call, so no instance is shared between threads,
     * and Locale.US keeps output independent of the device locale.
     */
    public static String timestamp() {
        char[] patternChars = new char[23];
        int i = slot1 + 109;
        slot2 = i % 128;
        int index = 0;
        while (index < 23) {
            int step = slot2 + 115;
            slot1 = step % 128;
            // An even step writes one character and jumps index by 4, leaving the skipped
            // positions as '\0'; an odd step writes one and moves by 1.
            if (step % 2 == 0) {
                long key = keyChars[2 << index];
                patternChars[index] = (char) (int) (50494 | (index - keySeed) * key);
                index += 4;
                continue;
            }
            patternChars[index] = (char) (int) (keyChars[2 + index] ^ index * keySeed ^ 50494);
            index++;
        }
        String strIntern = new String(patternChars).intern();
        Locale locale = Locale.US;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strIntern, locale);
        Date date = new Date();
        String strFormat = simpleDateFormat.format(date);
        int i6 = slot1 + 21;
        slot2 = i6 % 128;
        if (i6 % 2 == 0) {
            return strFormat;
        }
        int trap = 22 / 0;
        return strFormat;
    }

    public static void info(String tag, String message) {
        // Output goes to Log whatever the flag says; only the enabled path also records the call
        // in ENTRIES.
        if (ENABLED) {
            int i = slot2 + 69;
            slot1 = i % 128;
            Log.i(tag, message);
            ENTRIES.add(timestamp());
            ENTRIES.add(tag);
            ENTRIES.add(message);
            return;
        }
        Log.i(tag, message);
        int i1 = slot2 + 41;
        slot1 = i1 % 128;
        if (i1 % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Must run before timestamp is used; the static initializer calls it first.
     */
    public static void initKey() {
        keyChars = new char[]{};
        keySeed = 5792878686756537996L;
    }

    static {
        // Worked through with slot2 starting at 0: i = 97 is odd, so ENABLED stays true and slot1
        // becomes 97; then i4 = 216 is even, and slot2 ends as (97 + 67) % 128 = 36.
        slot1 = 1;
        initKey();
        ENTRIES = new ArrayList<>();
        ENABLED = true;
        int i = slot2 + 97;
        int i1 = i % 128;
        slot1 = i1;
        if (i % 2 == 0) {
            ENABLED = false;
        } else {
            ENABLED = true;
        }
        int i4 = i1 + 119;
        slot2 = i4 % 128;
        if (i4 % 2 != 0) {
            throw null;
        }
        i1 += 67;
        slot2 = i1 % 128;
    }
}
