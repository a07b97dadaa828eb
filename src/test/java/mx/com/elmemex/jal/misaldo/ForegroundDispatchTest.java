package mx.com.elmemex.jal.misaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;
import android.view.View;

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
    public void nfcTurnedOffIsShownOnResumeAndPauseGoesOn() {
        CardScreen.nfc(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        CardScreen.nfc(false);
        MainActivity activity = controller.resume().get();
        assertEquals(View.VISIBLE, activity.layoutError.getVisibility());
        assertEquals(activity.getString(R.string.msg_nfcon), activity.textErrorMessage.getText().toString());
        assertNull(shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());

        ActivityController<MainActivity> running = CardScreen.open();
        CardScreen.nfc(false);
        running.pause().stop();
    }
}
