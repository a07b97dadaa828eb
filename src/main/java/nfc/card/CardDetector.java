/*
 * Contract for classifying a tag into a CardType; the NFC-A and Plus detectors read the tag inside
 * detect, so setTag must come first.
 */
package nfc.card;

import android.nfc.Tag;

public interface CardDetector {
    public CardType detect(ServiceLocator modules);
    public void setTag(Tag tag);
    public void propagateError(RuntimeException e);
}
