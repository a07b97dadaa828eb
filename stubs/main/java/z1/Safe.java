/*
 * STAND-IN for an internal type of the Facebook app-events SDK, which is not served in a usable
 * version. Only the members that app.update.PlayCoreDelegate uses.
 */
package z1;

import errors.ErrorReporter;

/**
 * Shields the app from SDK faults: an object whose code threw once is not used again. The same
 * crash guard as {@link ErrorReporter}, under the names PlayCoreDelegate calls.
 */
public final class Safe {

    private Safe() {
    }

    public static boolean isLocked(Object object) {
        return ErrorReporter.isAvailable(object);
    }

    public static void handleError(Throwable error, Object object) {
        ErrorReporter.report(error, object);
    }
}
