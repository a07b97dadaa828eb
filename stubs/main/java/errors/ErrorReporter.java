package errors;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the analytics SDK's crash guard (see README): an object whose call once threw is
 * remembered, and later calls on it are skipped.
 */
public final class ErrorReporter {
    private static final Set<Object> failed = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private ErrorReporter() {
    }

    /** True when a call on this object has already failed. */
    public static boolean isAvailable(Object o) {
        return failed.contains(o);
    }

    public static void report(Throwable t, Object o) {
        failed.add(o);
        Log.e("ErrorReporter", "event logging failed", t);
    }
}
