/*
 * STAND-IN for an internal type of Firebase Messaging, which the served artifact does not expose.
 * Only the members that app.update.PlayCoreDelegate uses.
 */
package messaging;

import java.util.ArrayDeque;
import java.util.Queue;

/** Pending topic operations, and whether a sync of them is scheduled or running. */
public class TokenRequest {

    public final Queue<String> store = new ArrayDeque<>();
    public boolean syncing;
    public long delaySeconds;

    /** Schedules a sync of the pending operations after {@code delaySeconds}. */
    public synchronized void schedule(long delaySeconds) {
        this.delaySeconds = delaySeconds;
        this.syncing = true;
    }
}
