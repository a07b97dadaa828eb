/*
 * STAND-IN for an internal type of the Facebook app-events SDK, which is not served in a usable
 * version. Only the members that app.update.PlayCoreDelegate uses.
 */
package h1;

import java.util.HashMap;
import java.util.List;

/** Stored app events, by access token and app id. */
public class EventBatch extends HashMap<AccessTokenAppIdPair, List<Event>> {
}
