package services;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's event logger implementation (see README): it records each
 * event in the device log instead of sending it.
 */
public final class SharedPrefs {
    private final String source;

    public SharedPrefs(String source) {
        this.source = source;
    }

    public void put(String eventName, Bundle parameters) {
        Log.i("AppEvents", source + ": event " + eventName + (parameters == null ? "" : " " + parameters));
    }
}
