/*
 * STAND-IN for an internal type of Google Play asset delivery (asset-pack cache and services),
 * which no served artifact exposes. Only the members that app.update calls.
 */
package assetpacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The asset-pack cache: one folder per pack under {@link #root}, one numbered folder per version inside it. */
public class CacheManager {

    /** Tells which version of the packs the app wants now. */
    public interface VersionStrategy {
        int currentVersion();
    }

    public final File root;
    public final VersionStrategy versionStrategy;

    public CacheManager(File root, VersionStrategy versionStrategy) {
        this.root = root;
        this.versionStrategy = versionStrategy;
    }

    /** The pack folders in the cache. */
    public List<File> listFiles() {
        File[] packs = root.listFiles(File::isDirectory);
        return packs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(packs));
    }

    /** The newest (or, with {@code newest} false, the oldest) version held in a pack folder; -1 if none. */
    public static int versionOf(File pack, boolean newest) {
        int found = -1;
        File[] versions = pack.listFiles(File::isDirectory);
        if (versions != null) {
            for (File version : versions) {
                try {
                    int value = Integer.parseInt(version.getName());
                    if (found == -1 || (newest ? value > found : value < found)) {
                        found = value;
                    }
                } catch (NumberFormatException notAVersion) {
                    // not a version folder
                }
            }
        }
        return found;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
