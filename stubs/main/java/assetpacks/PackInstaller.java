/*
 * STAND-IN for an internal type of Google Play asset delivery (asset-pack cache and services),
 * which no served artifact exposes. Only the members that app.update calls.
 */
package assetpacks;

public class PackInstaller {

    public final CacheManager cache;
    public final TaskManager tasks;
    public final TaskExecutor executor;

    public PackInstaller(CacheManager cache, TaskManager tasks, TaskExecutor executor) {
        this.cache = cache;
        this.tasks = tasks;
        this.executor = executor;
    }
}
