/*
 * STAND-IN for an internal type of the Facebook app-events SDK, which is not served in a usable
 * version. Only the members that app.update.PlayCoreDelegate uses.
 */
package z1;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Shields the app from SDK faults: an object whose code threw once is not used again. */
public final class Safe {

    private static final Set<Object> failed = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private Safe() {
    }

    public static boolean isLocked(Object object) {
        return failed.contains(object);
    }

    public static void handleError(Throwable error, Object object) {
        if (object != null) {
            failed.add(object);
        }
    }
}
