/*
 * STAND-IN for an internal type of Google Play asset delivery (asset-pack cache and services),
 * which no served artifact exposes. Only the members that app.update calls.
 */
package assetpacks;

public class PackDownloader {
}
