/*
 * STAND-IN for an internal type of the Facebook app-events SDK, which is not served in a usable
 * version. Only the members that app.update.PlayCoreDelegate uses.
 */
package g1;

import android.content.Context;

/** The application context that the SDK was started with; null until then. */
public final class AppContext {

    public static Context context;

    private AppContext() {
    }

    public static Context get() {
        return context;
    }
}
