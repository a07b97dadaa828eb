package nfc.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import app.update.PlayCoreDelegate;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import simcard.SimulatedCard;

@RunWith(RobolectricTestRunner.class)
public class CardDetectionTest {

    private NfcLib lib;

    @Before
    public void startLibrary() {
        lib = NfcLib.getInstance();
        lib.init(Robolectric.buildActivity(Activity.class).get(), "YOUR_APP_ID", "YOUR_APP_SECRET");
        lib.start();
    }

    static Intent present(String cardFile) throws IOException {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, SimulatedCard.load(new File("stubs/cards", cardFile)).toTag());
    }

    @Test
    public void desfireEv1IsDetected() throws IOException {
        assertEquals("DESFire EV1", lib.getCardType(present("desfire-ev1.txt")).getTagName());
    }

    @Test
    public void nfcAOnlyTagIsNotTakenForDesfire() throws IOException {
        assertEquals(CardType.UnknownCard, lib.getCardType(present("nfca-only.txt")));
    }

    @Test
    public void modulesConnectionCarriesNativeCommandsToTheDetectedCard() throws IOException {
        lib.getCardType(present("desfire-ev1.txt"));
        PlayCoreDelegate connection = (PlayCoreDelegate) lib.getModules().connection;

        assertArrayEquals(new byte[]{0x00}, connection.transformBytes(new byte[]{0x5A, 0x00, 0x40, 0x48}));
        assertArrayEquals(new byte[]{0x00, 0x46, (byte) 0xEC, (byte) 0xFF, (byte) 0xFF},
                connection.transformBytes(new byte[]{0x6C, 0x0C}));
    }

    @Test
    public void ultralightFamilyIsToldApartByItsFallbackProbes() throws IOException {
        assertEquals(CardType.Ultralight, lib.getCardType(present("ultralight.txt")));
        assertEquals(CardType.UltralightC, lib.getCardType(present("ultralight-c.txt")));
        assertEquals(CardType.NTag203X, lib.getCardType(present("ntag203.txt")));
    }
}
