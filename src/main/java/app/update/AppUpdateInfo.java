package app.update;

import android.app.PendingIntent;

public class AppUpdateInfo {

  //prevents multiple attempts to start a flow, when one is pending
  public boolean flowStarted = false;

  public final int updateAvailability;
  public final long triggerTime;
  public final long currentTime;
  public final PendingIntent flexibleIntent;
  public final PendingIntent immediateIntent;
  public final PendingIntent flexibleFallbackIntent;
  public final PendingIntent immediateFallbackIntent;

  public final boolean isTriggerReached(AppUpdateOptions options) {
    if (options.allowAssetPackDeletion()) {
      return triggerTime <= currentTime;
    }
    return false;
  }

  public final PendingIntent getPendingIntent(AppUpdateOptions options) {
    if (options.appUpdateType() == 0) {
      if (immediateIntent != null) {
        return immediateIntent;
      } else if (isTriggerReached(options)) {
        return immediateFallbackIntent;
      } else {
        return null;
      }
    }
    if (options.appUpdateType() == 1) {
      if (flexibleIntent != null) {
        return flexibleIntent;
      } else if (isTriggerReached(options)) {
        return flexibleFallbackIntent;
      } else {
        return null;
      }
    }
    return null;
  }

  public AppUpdateInfo(
          String packageName,
          int updateAvailability,
          int updatePriority,
          int clientVersionStalenessDays,
          Integer availableVersionCode,
          int installStatus,
          long bytesDownloaded,
          long totalBytesToDownload,
          long triggerTime,
          long currentTime,
          PendingIntent flexibleIntent,
          PendingIntent immediateIntent,
          PendingIntent flexibleFallbackIntent,
          PendingIntent immediateFallbackIntent) {
    this.updateAvailability = updateAvailability;
    this.triggerTime = triggerTime;
    this.currentTime = currentTime;
    this.flexibleIntent = flexibleIntent;
    this.immediateIntent = immediateIntent;
    this.flexibleFallbackIntent = flexibleFallbackIntent;
    this.immediateFallbackIntent = immediateFallbackIntent;
  }
}
