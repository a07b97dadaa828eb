/*
 * STAND-IN for an internal type of Google Play Core (its provider and lazy-provider helpers, which
 * no served artifact exposes), used by the app.update factories. Only the members they call.
 */
package playcore;

/** Asks its provider once, on the first get(), and hands back that instance from then on. */
public final class LazyProvider<T> implements Provider<T> {

    private static final Object UNSET = new Object();

    private volatile Provider<T> provider;
    private volatile Object instance = UNSET;

    public LazyProvider(Provider<T> provider) {
        this.provider = provider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object result = instance;
        if (result == UNSET) {
            synchronized (this) {
                result = instance;
                if (result == UNSET) {
                    result = provider.get();
                    instance = result;
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
