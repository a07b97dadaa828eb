package app.update;

import assetpacks.CacheManager;
import assetpacks.ContextProvider;
import assetpacks.PackDownloader;
import assetpacks.PackInstaller;
import assetpacks.PackManager;
import assetpacks.PackService;
import assetpacks.ServiceLocator;
import assetpacks.TaskExecutor;
import assetpacks.TaskManager;

import android.content.Context;

import playcore.Lazies;
import playcore.LazyProvider;
import playcore.Provider;

import java.util.Objects;

public final class ManagerFactory implements Provider {

    public final int type;
    public final Provider<PlayCoreClient> updateManagerProvider;
    public final Provider<ListenerRegistry> listenerProvider;
    public final Provider<Context> contextProvider;

    public ManagerFactory(Provider updateManagerProvider, Provider listenerProvider, Provider contextProvider, int type) {
        this.type = type;
        this.updateManagerProvider = updateManagerProvider;
        this.listenerProvider = listenerProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        switch (type) {
            case 0:
                return new AppUpdateManagerImpl(updateManagerProvider.get(), listenerProvider.get(), ((ContextSupplier) contextProvider).getContext());
            case 1: {
                Context context = ((ContextProvider) updateManagerProvider).getContext();
                Object downloader = listenerProvider.get();
                Object installer = contextProvider.get();
                return new PackManager(context, (PackDownloader) downloader, (PackInstaller) installer);
            }
            case 2: {
                Object cache = updateManagerProvider.get();
                Object tasks = listenerProvider.get();
                TaskExecutor executor = (TaskExecutor) contextProvider.get();
                return new PackInstaller((CacheManager) cache, (TaskManager) tasks, executor);
            }
            default: {
                Context context = ((ContextProvider) updateManagerProvider).getContext();
                LazyProvider firstLazy = Lazies.lazy(listenerProvider);
                LazyProvider secondLazy = Lazies.lazy(contextProvider);
                PackService service;
                if (ServiceLocator.locate(context) == null) {
                    service = (PackService) firstLazy.get();
                } else {
                    service = (PackService) secondLazy.get();
                }
                Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method");
                return service;
            }
        }
    }
}
