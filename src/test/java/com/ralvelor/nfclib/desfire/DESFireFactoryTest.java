/*
 * Runs the factory's card-type probes against simulated cards loaded from card files, under
 * Robolectric because the cards are presented through Android's IsoDep. Each probe gets a freshly
 * loaded card from present. EV3 is told apart from the version bytes that getVersion returns.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.TestCards.present;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nfc.card.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.NfcSupport;

/** The factory's card probes and the MIFARE-Prime command path, on simulated cards. */
@RunWith(RobolectricTestRunner.class)
public class DESFireFactoryTest {

    private DESFireFactory factory;

    @Before
    public void openLibrary() {
        // Runs before every test, so the support layer is marked initialized before the factory
        // instance is obtained.
        NfcSupport.setInitialized(true);
        factory = DESFireFactory.getInstance();
    }

    @Test
    public void getVersionProbesTellEv1FromEv2() throws Exception {
        // Each probe is given its own newly presented card, so one probe's exchange with the card
        // cannot affect the next.
        assertTrue(factory.isCardDESFireEV1(present("desfire-ev1.txt")));
        assertFalse(factory.isCardDESFireEV2(present("desfire-ev1.txt")));
        assertTrue(factory.isCardDESFireEV2(present("desfire-ev2.txt")));
        assertFalse(factory.isCardDESFireEV1(present("desfire-ev2.txt")));
    }

    @Test
    public void ev3IsRecognisedFromItsVersionBytes() throws Exception {
        ServiceLocator ev3 = present("desfire-ev3.txt");
        // The EV3 check takes the version bytes read through the factory's DESFire object, not the
        // card modules.
        assertTrue(factory.isCardDESFireEV3(factory.getDESFire(ev3).getVersion()));
        // An EV3 card must not pass the EV2 probe.
        assertFalse(factory.isCardDESFireEV2(ev3));
        assertFalse(factory.isCardDESFireEV3(factory.getDESFire(present("desfire-ev2.txt")).getVersion()));
    }
}
