/*
 * Immutable pair of the update type and the asset-pack deletion flag that AppUpdateOptions
 * exposes; both are fixed at construction.
 */
package app.update;

final class AppUpdateOptionsImpl extends AppUpdateOptions {

    private final int appUpdateType;
    private final boolean allowAssetPackDeletion;

    AppUpdateOptionsImpl(int appUpdateType, boolean allowAssetPackDeletion) {
        this.appUpdateType = appUpdateType;
        this.allowAssetPackDeletion = allowAssetPackDeletion;
    }

    @Override
    public int appUpdateType() {
        return appUpdateType;
    }

    @Override
    public boolean allowAssetPackDeletion() {
        return allowAssetPackDeletion;
    }
}
