/*
 * Ties the auto-scroll helper to a ListView, which the scroll logic casts to and scrolls.
 */
package app.autoscroll;

import android.widget.ListView;

public class ListViewAutoScroller extends AutoScrollHelper {
    public final ListView listView;

    public ListViewAutoScroller(ListView listView) {
        super(listView);
        this.listView = listView;
    }
}
