/*
 * STAND-IN for an internal type of Google Play asset delivery (asset-pack cache and services),
 * which no served artifact exposes. Only the members that app.update calls.
 */
package assetpacks;

import android.content.Context;

public class PackManager {

    public final Context context;
    public final PackDownloader downloader;
    public final PackInstaller installer;

    public PackManager(Context context, PackDownloader downloader, PackInstaller installer) {
        this.context = context;
        this.downloader = downloader;
        this.installer = installer;
    }
}
