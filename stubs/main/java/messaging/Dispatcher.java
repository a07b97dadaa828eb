/*
 * STAND-IN for an internal type of Firebase Messaging, which the served artifact does not expose.
 * Only the members that app.update.PlayCoreDelegate uses.
 */
package messaging;

public class Dispatcher {

    /** Run when a request has finished. */
    public interface Callback {
        void run();
    }
}
