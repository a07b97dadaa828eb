package mx.com.elmemex.jal.misaldo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

import simcard.SimulatedCard;

/** Test support: the main screen with NFC on, and a simulated card presented to it. */
final class CardScreen {
    private CardScreen() {
    }

    static void nfc(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
    }

    static ActivityController<MainActivity> open() {
        nfc(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Presents the card file stubs/cards/NAME to the activity in front, as foreground dispatch does. */
    static MainActivity present(ActivityController<MainActivity> controller, String name) throws IOException {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, SimulatedCard.load(new File("stubs/cards/" + name)).toTag());
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
