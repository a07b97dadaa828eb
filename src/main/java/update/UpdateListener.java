package update;

import app.update.AppUpdateInfo;
import app.update.AppUpdateManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import mx.com.elmemex.jal.misaldo.MainActivity;

/**
 * Receives the update info requested by MainActivity.checkForUpdates. When the store has an
 * update, starts the immediate (blocking) update flow; its result comes back to
 * MainActivity.onActivityResult with request code 666.
 */
public final class UpdateListener implements OnSuccessListener<AppUpdateInfo> {

    /**
     * MainActivity.onActivityResult uses this code to tell this flow's result apart from others.
     */
    public static final int REQUEST_CODE = 666;

    public final MainActivity activity;

    public UpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        AppUpdateManager manager = activity.appUpdateManager;
        // A null manager, or any availability other than UPDATE_AVAILABLE, starts nothing. The
        // callback then does nothing.
        if (manager != null && info.updateAvailability == UpdateAvailability.UPDATE_AVAILABLE) {
            manager.startUpdateFlow(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE);
        }
    }
}
