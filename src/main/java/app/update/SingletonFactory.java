package app.update;

import a5.AssetPackService;
import a5.ContextProvider;
import a5.StateStore;
import a5.TaskManager;

import android.content.Context;

import f5.Provider;

public final class SingletonFactory implements Provider {

    public final int type;
    public final Provider<Context> provider;

    public SingletonFactory(Provider provider, int type){
        this.type = type;
        this.provider = provider;
    }

    @Override
    public Object get() {
        switch (type) {
            case 0:
                return new ListenerRegistry(((ContextSupplier) this.provider).getContext());
            case 1:
                return new ContextService(((ContextSupplier) this.provider).getContext());
            case 2: {
                f5.LazyProvider lazy = f5.Lazies.lazy(this.provider);
                return new AssetPackService(lazy);
            }
            case 3:
                return new StateStore(((ContextProvider) this.provider).getContext());
            default:
                return new TaskManager(((ContextProvider) this.provider).getContext());
        }
    }
}
