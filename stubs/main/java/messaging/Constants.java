/*
 * STAND-IN for an internal type of Firebase Messaging, which the served artifact does not expose.
 * Only the members that app.update.PlayCoreDelegate uses.
 */
package messaging;

public class Constants {

    public static int value;
}
