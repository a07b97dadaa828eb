package app.update;

import assetpacks.AssetPackService;
import assetpacks.ContextProvider;
import assetpacks.StateStore;
import assetpacks.TaskManager;

import android.content.Context;

import playcore.Lazies;
import playcore.LazyProvider;
import playcore.Provider;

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
                LazyProvider lazy = Lazies.lazy(this.provider);
                return new AssetPackService(lazy);
            }
            case 3:
                return new StateStore(((ContextProvider) this.provider).getContext());
            default:
                return new TaskManager(((ContextProvider) this.provider).getContext());
        }
    }
}
