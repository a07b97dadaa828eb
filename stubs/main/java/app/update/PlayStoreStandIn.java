package app.update;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * STAND-IN for Google Play's in-app update service (the store app's update service that
 * PlayCoreClient talks to). It answers "no update available". Only a test's own call to
 * {@link #setUpdateAvailable} makes an update available, with the PendingIntent that starts the
 * store's update flow. Nothing in the app's code calls setUpdateAvailable or reset.
 */
public final class PlayStoreStandIn {

    private static volatile int availableVersionCode;
    private static volatile PendingIntent updateIntent;

    private PlayStoreStandIn() {
    }

    /** The connection to the store's update service; the stand-in store is always installed. */
    public static PlayStoreStandIn connect(Context context) {
        return new PlayStoreStandIn();
    }

    /** Test use only: the store offers version {@code versionCode}, its flow started by {@code intent}. */
    public static void setUpdateAvailable(int versionCode, PendingIntent intent) {
        availableVersionCode = versionCode;
        updateIntent = intent;
    }

    /** Test use only: back to "no update available". */
    public static void reset() {
        availableVersionCode = 0;
        updateIntent = null;
    }

    /** Runs a request at once; {@code task} is where a lost connection would be reported. */
    public void execute(Runnable request, TaskCompletionSource task) {
        request.run();
    }

    /** The store's answer about {@code packageName}. */
    public Bundle requestUpdateInfo(String packageName) {
        Bundle answer = new Bundle();
        PendingIntent intent = updateIntent;
        if (intent == null) {
            answer.putInt("update.availability", UpdateAvailability.UPDATE_NOT_AVAILABLE);
            answer.putInt("version.code", 0);
        } else {
            answer.putInt("update.availability", UpdateAvailability.UPDATE_AVAILABLE);
            answer.putInt("version.code", availableVersionCode);
            answer.putParcelable("blocking.intent", intent);
            answer.putParcelable("nonblocking.intent", intent);
        }
        return answer;
    }

    /** Installing a downloaded update: the stand-in store has none to install. */
    public void completeUpdate(String packageName) {
    }
}
