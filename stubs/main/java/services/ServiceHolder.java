package services;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's app-event logger (see README). It keeps no app id and sends
 * nothing: events go to the local {@link SharedPrefs} recorder.
 */
public final class ServiceHolder {
    public final SharedPrefs prefs;

    public ServiceHolder(Context context, String applicationId, Object accessToken, Object marker) {
        this.prefs = new SharedPrefs(context.getPackageName());
    }
}
