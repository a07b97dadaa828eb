/*
 * STAND-IN for an internal type of the Facebook app-events SDK, which is not served in a usable
 * version. Only the members that app.update.PlayCoreDelegate uses.
 */
package h1;

import java.util.ArrayList;
import java.util.List;

/** The app events collected for one access token and app id, not sent yet. */
public class EventState {

    public final u1.Store store;
    public final String deviceId;
    public final List<Event> events = new ArrayList<>();

    public EventState(u1.Store store, String deviceId) {
        this.store = store;
        this.deviceId = deviceId;
    }

    public synchronized void add(Event event) {
        events.add(event);
    }
}
