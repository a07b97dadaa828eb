package mx.com.elmemex.jal.misaldo;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.nfc.NfcSettingsClickListener;

import errors.ErrorReporter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import services.ServiceHolder;
import services.SharedPrefs;

import tasks.DelayedRunnable;

import java.util.Objects;

public final class SplashActivity extends AppCompatActivity {
    public final Lazy lazyHelper;

    /**
     * The ServiceHolder is built only on the first getValue call; the synchronized lazy makes
     * concurrent first calls share one instance.
     */
    public SplashActivity() {
        final class SplashProvider extends Lambda<ServiceHolder> implements Function0<ServiceHolder> {
            @Override
            public final ServiceHolder invoke() {
                return new ServiceHolder(SplashActivity.this, null, null, null);
            }

            public SplashProvider() {
                super(0);
            }
        }
        SplashProvider provider = new SplashProvider();
        this.lazyHelper = LazyKt.lazy(provider);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);

        //Define acciones de actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
        // With NFC on, DelayedRunnable runs on the main looper after 3000 ms; with it off, nothing
        // is scheduled and the dialog is the only way forward. Without an adapter the main screen
        // opens and tells that NFC is unavailable.
        if (nfc != null && !nfc.isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed by back or outside taps, so only the positive button,
            // handled by NfcSettingsClickListener, closes it.
            builder.setCancelable(false);
            builder.setTitle("Info");
            builder.setMessage(getString(R.string.msg_nfcon));
            NfcSettingsClickListener listener = new NfcSettingsClickListener(this);
            builder.setPositiveButton("Turn On", listener);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            //Declaración de handler para splash activity
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedRunnable(this), 3000);
        }
        Lazy lazy = this.lazyHelper;

        // This first getValue creates the holder, after the dialog or delayed task is already set
        // up.
        SharedPrefs prefs = ((ServiceHolder)lazy.getValue()).prefs;
        Objects.requireNonNull(prefs);
        // The key is written only when the reporter reports unavailable; a failing write is passed
        // to the reporter with the same prefs.
        boolean available = ErrorReporter.isAvailable(prefs);
        if (!available) {
            try {
                prefs.put("sentFriendRequest", null);
            } catch (Throwable e) {
                ErrorReporter.report(e, prefs);
            }

        }
    }

    public static final int ZERO_FLAG = 0;
}
