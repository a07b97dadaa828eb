/*
 * STAND-IN for an internal type of Google Play Core (its provider and lazy-provider helpers, which
 * no served artifact exposes), used by the app.update factories. Only the members they call.
 */
package playcore;

public final class Lazies {

    private Lazies() {
    }

    /** Wraps the provider so that it is asked only once; a LazyProvider is returned as it is. */
    @SuppressWarnings("unchecked")
    public static LazyProvider lazy(Provider provider) {
        if (provider instanceof LazyProvider) {
            return (LazyProvider) provider;
        }
        return new LazyProvider(provider);
    }
}
