package mx.com.elmemex.jal.misaldo;

import static org.junit.Assert.assertThrows;

import exceptions.NfcDisabledException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundDispatchTest {
    @Test
    public void pauseAndResumeWithNfcOnDoNotThrow() {
        ActivityController<MainActivity> controller = CardScreen.open();
        controller.pause().resume().pause().resume();
    }

    @Test
    public void nfcTurnedOffMakesResumeAndPauseThrow() {
        CardScreen.nfc(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        CardScreen.nfc(false);
        assertThrows(NfcDisabledException.class, controller::resume);

        ActivityController<MainActivity> running = CardScreen.open();
        CardScreen.nfc(false);
        assertThrows(NfcDisabledException.class, running::pause);
    }
}
