package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.TestCards.present;
import static org.junit.Assert.assertArrayEquals;

import nfc.card.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.NfcSupport;

/**
 * The card families DESFireFactory hands out run their commands on the card they were made for: each
 * family object registers its card's reader, so GetVersion (three frames, joined) comes from that card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardFamiliesTest {

    private DESFireFactory factory;

    @Before
    public void openLibrary() {
        NfcSupport.setInitialized(true);
        factory = DESFireFactory.getInstance();
    }

    private static byte[] hex(String text) {
        return ServiceLocator.getProvider().hexToBytes(text);
    }

    @Test
    public void desfireLightReadsItsVersion() throws Exception {
        IDESFireLight light = factory.getDESFireLight(present("desfire-light.txt"));

        assertArrayEquals(hex("04 08 01 30 00 13 05 04 08 01 30 00 13 05 04 3C 51 6A 22 71 80 CF 39 D4 49 80 37 20"),
                light.getVersion());
    }

    @Test
    public void ntag424DnaReadsItsVersion() throws Exception {
        INTAG424DNA tag = factory.getNTAG424DNA(present("ntag424dna.txt"));

        assertArrayEquals(hex("04 04 02 30 00 11 05 04 04 02 01 00 11 05 04 6B 2E 1A 92 5F 80 CF 5D A1 62 51 36 21"),
                tag.getVersion());
    }

    @Test
    public void ntag424DnaTagTamperReadsItsVersion() throws Exception {
        INTAG424DNATT tag = factory.getNTAG424DNATT(present("ntag424dna-tt.txt"));

        assertArrayEquals(hex("04 04 08 30 00 11 05 04 04 08 01 00 11 05 04 1F 7A 3B C2 6E 80 CF 18 B2 73 41 29 21"),
                tag.getVersion());
    }

    @Test
    public void desfireEv3ReadsItsVersionInIsoFrames() throws Exception {
        IDESFireEV3 ev3 = factory.getDESFireEV3(present("desfire-ev3.txt"));
        ev3.setCommandSet(IDESFireEV1.CommandSet.ISO);

        assertArrayEquals(hex("04 01 01 33 00 1A 05 04 01 01 03 00 1A 05 04 21 43 65 87 A9 CB BA 66 95 70 30 22 22"),
                ev3.getVersion());
    }
}
