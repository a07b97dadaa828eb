package app.update;

import a5.CacheManager;
import a5.ContextProvider;
import a5.PackDownloader;
import a5.PackInstaller;
import a5.PackManager;
import a5.PackService;
import a5.ServiceLocator;
import a5.TaskManager;

import android.content.Context;

import f5.Provider;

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
                c5.TaskExecutor executor = (c5.TaskExecutor) contextProvider.get();
                return new PackInstaller((CacheManager) cache, (TaskManager) tasks, executor);
            }
            default: {
                Context context = ((ContextProvider) updateManagerProvider).getContext();
                f5.LazyProvider firstLazy = f5.Lazies.lazy(listenerProvider);
                f5.LazyProvider secondLazy = f5.Lazies.lazy(contextProvider);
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
