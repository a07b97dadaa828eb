/*
 * STAND-IN for an internal type of the Facebook app-events SDK, which is not served in a usable
 * version. Only the members that app.update.PlayCoreDelegate uses.
 */
package h1;

/** The access token and app id that a batch of app events is sent under. */
public class AccessTokenAppIdPair {
}
