/*
 * STAND-IN for an internal type of Google Play services measurement (its configuration content
 * loader), which no served artifact exposes. Only the members that app.update.PlayCoreDelegate uses.
 */
package measurement;

import android.content.ContentResolver;
import android.net.Uri;

/** The content provider table that PlayCoreDelegate.readMap reads as key/value rows. */
public class CursorSource {

    public static final String[] COLUMNS = {"key", "value"};

    public final ContentResolver database;
    public final Uri table;

    public CursorSource(ContentResolver database, Uri table) {
        this.database = database;
        this.table = table;
    }
}
