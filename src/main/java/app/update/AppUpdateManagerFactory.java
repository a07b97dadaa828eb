/*
 * Builds an AppUpdateManager from one ContextSupplier shared by all factories. SingletonFactory is
 * created with index 0 for the registry and index 1 for the storage. The client provider builds a
 * new PlayCoreClient with that storage each time it is asked.
 */
package app.update;

import android.content.Context;

import playcore.Provider;

/** Creates the app's AppUpdateManager, wiring the update library's factories together. */
public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        ContextSupplier contextSupplier = new ContextSupplier(context);
        Provider registry = new SingletonFactory(contextSupplier, 0);
        Provider storage = new SingletonFactory(contextSupplier, 1);
        Provider<PlayCoreClient> client = () -> new PlayCoreClient(contextSupplier.getContext(), (ContextService) storage.get());
        return (AppUpdateManager) new ManagerFactory(client, registry, contextSupplier, 0).get();
    }
}
