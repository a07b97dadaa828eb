/*
 * STAND-IN for an internal type of Google Play asset delivery (its task executor), which no served
 * artifact exposes. ManagerFactory only casts to it.
 */
package assetpacks;

public interface TaskExecutor {
}
