package app.update;

import android.app.PendingIntent;

import com.google.android.play.core.install.model.AppUpdateType;

public class AppUpdateInfo {

  //prevents multiple attempts to start a flow, when one is pending
  public boolean flowStarted = false;

  public final int updateAvailability;
  public final long additionalSpaceRequired;
  public final long assetPackStorageSize;
  public final PendingIntent immediateIntent;
  public final PendingIntent flexibleIntent;
  public final PendingIntent immediateFallbackIntent;
  public final PendingIntent flexibleFallbackIntent;

  public final boolean fitsAfterAssetPackDeletion(AppUpdateOptions options) {
    if (options.allowAssetPackDeletion()) {
      return additionalSpaceRequired <= assetPackStorageSize;
    }
    return false;
  }

  public final PendingIntent getPendingIntent(AppUpdateOptions options) {
    if (options.appUpdateType() == AppUpdateType.FLEXIBLE) {
      if (flexibleIntent != null) {
        return flexibleIntent;
      } else if (fitsAfterAssetPackDeletion(options)) {
        return flexibleFallbackIntent;
      } else {
        return null;
      }
    }
    if (options.appUpdateType() == AppUpdateType.IMMEDIATE) {
      if (immediateIntent != null) {
        return immediateIntent;
      } else if (fitsAfterAssetPackDeletion(options)) {
        return immediateFallbackIntent;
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
          long additionalSpaceRequired,
          long assetPackStorageSize,
          PendingIntent immediateIntent,
          PendingIntent flexibleIntent,
          PendingIntent immediateFallbackIntent,
          PendingIntent flexibleFallbackIntent) {
    this.updateAvailability = updateAvailability;
    this.additionalSpaceRequired = additionalSpaceRequired;
    this.assetPackStorageSize = assetPackStorageSize;
    this.immediateIntent = immediateIntent;
    this.flexibleIntent = flexibleIntent;
    this.immediateFallbackIntent = immediateFallbackIntent;
    this.flexibleFallbackIntent = flexibleFallbackIntent;
  }
}
