/*
 * STAND-IN for an internal type of the Facebook app-events SDK, which is not served in a usable
 * version. Only the members that app.update.PlayCoreDelegate uses.
 */
package u1;

import android.content.Context;

/** The attribution identifiers of this device. */
public class Store {

    public final Context context;

    public Store(Context context) {
        this.context = context;
    }

    /** Null when there is no context to read them from. */
    public static Store create(Context context) {
        return context == null ? null : new Store(context);
    }
}
