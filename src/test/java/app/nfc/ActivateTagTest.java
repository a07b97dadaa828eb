/*
 * Robolectric tests of DesfireManager.activateTag on simulated cards loaded from stubs/cards. The
 * DESFire card file gives status 0 with the tag name and a lowercase hex UID filled in, while a
 * card file offering only NfcA gives status 3845.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import java.io.File;
import java.io.IOException;

import nfc.card.NfcLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import simcard.SimulatedCard;

@RunWith(RobolectricTestRunner.class)
public class ActivateTagTest {

    private DesfireManager manager;

    @Before
    public void startLibrary() {
        NfcLib lib = NfcLib.getInstance();
        // NfcLib.init only records the activity and sets NfcSupport's flag; it does not use the id
        // and secret strings.
        lib.init(Robolectric.buildActivity(Activity.class).get(), "YOUR_APP_ID", "YOUR_APP_SECRET");
        // start must follow init on every run, because it clears the shared singleton's detector
        // list and registers the detectors again.
        lib.start();
        manager = new DesfireManager();
        // The manager gets the same singleton, so activateTag sees the detectors just registered.
        manager.m_libInstance = lib;
    }

    private static Intent present(String cardFile) throws IOException {
        // The tag goes under EXTRA_TAG, the key NfcLib.getCardType reads; without it the card type
        // would be UnknownCard.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, SimulatedCard.load(new File("stubs/cards", cardFile)).toTag());
    }

    @Test
    public void desfireCardFillsTagNameAndUid() throws IOException {
        TagInfo details = new TagInfo();

        assertEquals(0, manager.activateTag(present("desfire-ev1.txt"), details));
        assertEquals("DESFire EV1", details.tagName);
        // The UID is expected as lowercase hex of the card's seven ID bytes, with no separators.
        assertEquals("045a2b92c13f80", details.cardUid);
        assertEquals(0, manager.closeReader());
    }

    @Test
    public void tagOfAnotherKindIsUnsupported() throws IOException {
        assertEquals(3845, manager.activateTag(present("nfca-only.txt"), new TagInfo()));
    }
}
