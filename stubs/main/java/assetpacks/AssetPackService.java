/*
 * STAND-IN for an internal type of Google Play asset delivery (asset-pack cache and services),
 * which no served artifact exposes. Only the members that app.update calls.
 */
package assetpacks;

import playcore.LazyProvider;

public class AssetPackService {

    public final LazyProvider provider;

    public AssetPackService(LazyProvider provider) {
        this.provider = provider;
    }
}
