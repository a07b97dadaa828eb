/*
 * STAND-IN for an internal type of Google Play services measurement (its configuration content
 * loader), which no served artifact exposes. Only the members that app.update.PlayCoreDelegate uses.
 */
package measurement;

/** Supplies the key/value map read from a content provider. */
public interface ResultListener {

    Object readMap();
}
