package app.update;

import android.content.Context;

import playcore.Provider;

/** Hands the application context to the update factories (ManagerFactory, SingletonFactory). */
public final class ContextSupplier implements Provider<Context> {

    private final Context context;

    /**
     * getContext() and get() return the same context that was passed in.
     */
    public ContextSupplier(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Context get() {
        return context;
    }
}
