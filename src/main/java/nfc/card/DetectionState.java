/*
 * Holds a tag and service locator per instance, plus two static counters shared by every instance.
 */
package nfc.card;

import android.nfc.Tag;

public final class DetectionState {

	public Tag tag = null;
	public ServiceLocator modules = null;
	public static int sessionCounter = 0;
	public static int rotationIndex = 1;

}
