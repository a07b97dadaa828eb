package app.nfc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The "Turn On" button of the splash screen's NFC dialog: opens the system NFC settings.
 */
public final class NfcSettingsClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public NfcSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the button pressed are ignored; every click opens the system NFC
        // settings.
        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }
}
