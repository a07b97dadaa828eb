package app.update;

import app.nfc.InstallStateUpdatedListener;

public interface AppUpdateManager {

    i5.Task getAppUpdateInfo();

    boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int appUpdateType,
                            android.app.Activity activity, int appUpdateRequestCode);

    void registerListener(InstallStateUpdatedListener listener);


    i5.Task completeUpdate2();
}
