package app.update;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class AppUpdateManagerImpl implements AppUpdateManager {

    public final PlayCoreClient client;
    public final ListenerRegistry listenerRegistry;
    public final Context context;

    public AppUpdateManagerImpl(PlayCoreClient client, ListenerRegistry listenerRegistry, Context context) {
        new Handler(Looper.getMainLooper());
        this.client = client;
        this.listenerRegistry = listenerRegistry;
        this.context = context;
    }

    @Override
    public final Task getAppUpdateInfo() {
        String packageName = context.getPackageName();
        if (client.service == null) {
            return PlayCoreClient.apiUnavailable();
        }
        PlayCoreClient.logger.logInfo("requestUpdateInfo(%s)", packageName);
        TaskCompletionSource source = new TaskCompletionSource<>();
        client.service.execute(new UpdateRequest(client, source, packageName, source), source);
        return source.getTask();
    }

    @Override
    public final synchronized void registerListener(InstallStateUpdatedListener listener) {
        this.listenerRegistry.register(listener);
    }

    @Override
    public final boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int activityRequestCode) {
        try {
            AppUpdateOptions options = AppUpdateOptions.create(appUpdateType);
            PendingIntent pendingIntent = appUpdateInfo.getPendingIntent(options);
            if (pendingIntent == null || appUpdateInfo.flowStarted) {
                return false;
            }
            appUpdateInfo.flowStarted = true;
            activity.startIntentSenderForResult(appUpdateInfo.getPendingIntent(options).getIntentSender(), activityRequestCode, null, 0, 0, 0, null);
            return true;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public final Task completeUpdate() {
        String packageName = context.getPackageName();
        if (client.service == null) {
            return PlayCoreClient.apiUnavailable();
        }
        PlayCoreClient.logger.logInfo("completeUpdate(%s)", packageName);
        TaskCompletionSource source = new TaskCompletionSource<>();
        client.service.execute(new UpdateRequest(client, source, source, packageName), source);
        return source.getTask();
    }

    // Rethrows checked exceptions (such as from startIntentSenderForResult) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
