package mx.com.elmemex.jal.misaldo;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;

import exceptions.NfcDisabledException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class ForegroundDispatchTest {
    @Test
    public void resumeEnablesAndPauseDisablesForegroundDispatch() {
        ActivityController<MainActivity> controller = CardScreen.open();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        assertSame(controller.get(), adapter.getEnabledActivity());

        controller.pause();
        assertSame(controller.get(), adapter.getDisabledActivity());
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
