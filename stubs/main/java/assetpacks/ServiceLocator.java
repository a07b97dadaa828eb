/*
 * STAND-IN for an internal type of Google Play asset delivery (asset-pack cache and services),
 * which no served artifact exposes. Only the members that app.update calls.
 */
package assetpacks;

import android.content.Context;

public final class ServiceLocator {

    private ServiceLocator() {
    }

    /** The store's asset-delivery service; none is installed here, so always null. */
    public static Object locate(Context context) {
        return null;
    }
}
