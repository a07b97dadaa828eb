package app.update;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public interface AppUpdateManager {

    Task getAppUpdateInfo();

    boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int appUpdateType,
                            android.app.Activity activity, int appUpdateRequestCode);

    void registerListener(InstallStateUpdatedListener listener);


    Task completeUpdate();
}
