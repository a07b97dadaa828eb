/*
 * Drives the app inside Robolectric as a scripted user. run declares NFC, starts a local
 * MailServer and puts its URL into mail.base.url, then launches the package's launch activity. For
 * each step it calls perform, drains the main looper, follows any activity the current one
 * started, and reports. controller holds the current activity, which perform, id, find and report
 * all read, and open replaces it. The mail server is stopped in finally, even when a step throws.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mailserver.MailServer;
import simcard.SimulatedCard;

/**
 * The start: runs the app in its host, Robolectric, from the launcher's SplashActivity, and plays the
 * user. Steps come from the system property {@code steps} (whitespace separated):
 * <pre>
 *   nfc=off             NFC is off when the app starts (first step only)
 *   wait=MS             let MS milliseconds pass (main thread and real time)
 *   card=FILE           present a simulated card (a card data file, see stubs/cards)
 *   tap=ID              click the view with that id name (activity or dialog)
 *   drawer=TITLE        open the navigation drawer and pick the item with that title
 *   type=ID:TEXT        type TEXT into the field with that id name
 *   back                press back
 * </pre>
 * After each step it prints the texts the screen shows (dialogs, snackbars and toasts included) and
 * writes a PNG screenshot into the folder named by {@code start.out} (default target/start).
 * The app's own classes do the work; this class only drives the host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Current screen, replaced by open whenever follow moves to another activity of the app.
     */
    private ActivityController<? extends Activity> controller;
    private File out;
    /**
     * Screenshot counter that prefixes file names 00, 01, 02 and so on, one per report.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        // The default script waits three seconds.
        String steps = System.getProperty("steps", "wait=3000").trim();
        out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // Declares the NFC feature; the adapter's enabled state then depends only on whether the
        // script begins with nfc=off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(!steps.startsWith("nfc=off"));

        MailServer mail = new MailServer();
        // Set before launch, so code that reads mail.base.url finds the local server.
        System.setProperty("mail.base.url", mail.baseUrl());
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(launch);
            report("start");
            for (String step : steps.split("\\s+")) {
                // nfc=off was applied before launch, so it is skipped at any position. The empty
                // check covers an empty script, because "".split gives one empty string.
                if (step.isEmpty() || step.equals("nfc=off")) {
                    continue;
                }
                perform(step);
                // Idling first lets posted work run, so follow sees any started activity and
                // report sees the settled screen.
                idle();
                follow();
                report(step);
            }
        } finally {
            mail.stop();
        }
    }

    private void perform(String step) throws Exception {
        Activity activity = controller.get();
        // Splits at the first '=': "type=f:a=b" gives key "type" and value "f:a=b", and "back"
        // gives key "back" with an empty value.
        String key = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        String value = step.contains("=") ? step.substring(step.indexOf('=') + 1) : "";
        switch (key) {
            case "wait":
                // real time too: the mail call answers on OkHttp's own thread
                Thread.sleep(Long.parseLong(value));
                // wait=500 sleeps 500 ms, then advances the main looper by 500 ms and runs tasks
                // due in that span; a non-numeric value throws NumberFormatException.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(value)));
                break;
            case "card":
                Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                        .putExtra(NfcAdapter.EXTRA_TAG, SimulatedCard.load(new File(value)).toTag());
                // Delivered to the current activity as a new intent, as when a tag arrives while
                // the activity is in front.
                controller.newIntent(tag);
                break;
            case "tap":
                find(value).performClick();
                break;
            // Splits at the first ':', so the text may contain colons. A value with no ':' makes
            // substring throw, and a view that is not an EditText fails the cast.
            case "type":
                ((EditText) find(value.substring(0, value.indexOf(':'))))
                        .setText(value.substring(value.indexOf(':') + 1));
                break;
            case "drawer":
                DrawerLayout drawer = activity.findViewById(id("drawer_layout"));
                drawer.openDrawer(GravityCompat.START);
                // Lets the drawer open before its menu is read.
                idle();
                Menu menu = ((NavigationView) activity.findViewById(id("navigation_view"))).getMenu();
                MenuItem pick = null;
                for (int i = 0; i < menu.size(); i++) {
                    // Underscores stand for spaces because steps are split on whitespace;
                    // "drawer=My_card" matches the title "my card" in any case. If several items
                    // match, the last one wins.
                    if (value.replace('_', ' ').equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                        pick = menu.getItem(i);
                    }
                }
                if (pick == null) {
                    throw new IllegalArgumentException("no drawer item " + value);
                }
                // Runs the item's action as a click in the drawer would.
                menu.performIdentifierAction(pick.getItemId(), 0);
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Opens the activity an intent names, as the system would, and makes it the current one. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Needs an explicit component in the intent, because the class is loaded by its name.
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume to visible.
        controller = Robolectric.buildActivity(cls, intent).setup();
    }

    /** Follows an activity the current one started (the splash hands over to the main screen). */
    private void follow() throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each started activity is handled
        // once. Only activities in this package are opened; the rest are printed.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(controller.get().getPackageName())) {
            open(next);
            idle();
        } else if (next != null) {
            System.out.println("  [started outside the app] " + next);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(String name) {
        Activity activity = controller.get();
        // getIdentifier returns 0 for an unknown name, which becomes an exception here.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private View find(String name) {
        int id = id(name);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog, so a showing dialog's view wins over one with the same
        // id beneath it or in the activity.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        View view = controller.get().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on screen");
        }
        return view;
    }

    private void report(String step) throws Exception {
        Activity activity = controller.get();
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Uses at least 1 by 1, because createBitmap rejects a zero size before layout has given
        // the view one.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills with white first, so parts the views do not paint show white instead of the
        // bitmap's transparent start.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                List<String> dialogTexts = new ArrayList<>();
                collect(window, dialogTexts);
                System.out.println("  [dialog]");
                for (String text : dialogTexts) {
                    System.out.println("    " + text);
                }
                canvas.save();
                // Centres each showing dialog over the activity, clamped to 0 when the dialog is
                // larger.
                canvas.translate(Math.max(0, (root.getWidth() - window.getWidth()) / 2f),
                        Math.max(0, (root.getHeight() - window.getHeight()) / 2f));
                window.draw(canvas);
                canvas.restore();
            }
        }
        // getTextOfLatestToast returns the most recent toast of the whole run, not only one from
        // this step.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  [toast] " + toast);
        }
        // Characters outside letters, digits, _, = and - become '_'; the step "type=pin:12" as the
        // fourth report becomes "03-type=pin_12.png".
        File file = new File(out, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_=-]", "_")));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  [screenshot] " + file.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // A hidden subtree is skipped with its children. Depth-first order makes texts print in
        // view tree order, and EditText contents count because an EditText is a TextView.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
