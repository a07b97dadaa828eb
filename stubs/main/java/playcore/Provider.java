/*
 * STAND-IN for an internal type of Google Play Core (its provider and lazy-provider helpers, which
 * no served artifact exposes), used by the app.update factories. Only the members they call.
 */
package playcore;

/** Supplies an instance (the update library's own provider type, used by its factories). */
public interface Provider<T> {

    T get();
}
