package app.update;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;

/**
 * Client of Google Play's in-app update service. {@link #service} is the connection to the store;
 * it is null when no store is installed, and then every request fails with ERROR_API_NOT_AVAILABLE.
 */
public final class PlayCoreClient {

    public static final PlayCoreDelegate logger = new PlayCoreDelegate("AppUpdateService");

    public final PlayStoreStandIn service;

    public PlayCoreClient(Context context, ContextService storage) {
        this.service = PlayStoreStandIn.connect(context);
    }

    /**
     * The returned task has already failed with ERROR_API_NOT_AVAILABLE.
     */
    public static Task apiUnavailable() {
        return Tasks.forException(new InstallException(InstallErrorCode.ERROR_API_NOT_AVAILABLE));
    }

    /** The store's answer to an update-info request, in AppUpdateInfo's constructor order. */
    public AppUpdateInfo toUpdateInfo(Bundle answer, String packageName) {
        // A missing availability key reads as 0, a missing version.code as -1, and a missing
        // intent as null. A null answer throws NullPointerException.
        return new AppUpdateInfo(
                packageName,
                answer.getInt("update.availability"),
                0, 0, answer.getInt("version.code", -1), 0, 0L, 0L, 0L, 0L,
                (PendingIntent) answer.getParcelable("blocking.intent"),
                (PendingIntent) answer.getParcelable("nonblocking.intent"),
                null, null);
    }
}
