/*
 * STAND-IN for an internal type of the Facebook app-events SDK, which is not served in a usable
 * version. Only the members that app.update.PlayCoreDelegate uses.
 */
package h1;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AppIdentifiers {

    private AppIdentifiers() {
    }

    /** This install's anonymous device id: made once, then kept in the app's preferences. */
    public static synchronized String create(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("app_events", Context.MODE_PRIVATE);
        String id = preferences.getString("anonymous_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("anonymous_id", id).apply();
        }
        return id;
    }
}
