/*
 * Drives MainActivity through Robolectric while PlayStoreStandIn decides whether an update is
 * offered. Three effects are observed: PlayCore log lines counting update-info requests, the last
 * intent-sender request the activity launched, and the latest toast. A RESULT_OK under request
 * code 666 must end the checking with a success toast, while RESULT_CANCELED must start a fresh
 * check that launches the flow again without a toast.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.stream.Collectors;

import mx.com.elmemex.jal.misaldo.MainActivity;
import mx.com.elmemex.jal.misaldo.R;

import update.UpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's in-app update check (MainActivity.checkForUpdates) against the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both NFC settings are applied in setUp, so they are in place before each test builds the
        // activity.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        // Without INFO logging enabled for PlayCore, ShadowLog would not capture the request lines
        // that updateInfoRequests counts.
        ShadowLog.setLoggable("PlayCore", Log.INFO);
        // Resetting before and after each test keeps an offered update from one test out of the
        // next.
        PlayStoreStandIn.reset();
    }

    @After
    public void tearDown() {
        PlayStoreStandIn.reset();
    }

    private MainActivity startMainScreen() {
        // setup runs create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper delivers posted work, so any update-info answer has arrived
        // before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The update-info requests the update client has logged. */
    private List<String> updateInfoRequests() {
        // Only lines naming this app's package in requestUpdateInfo are counted; each check adds
        // one such line.
        return ShadowLog.getLogsForTag("PlayCore").stream()
                .map(item -> item.msg)
                .filter(msg -> msg.contains("requestUpdateInfo(" + context.getPackageName() + ")"))
                .collect(Collectors.toList());
    }

    private PendingIntent storeOffersUpdate() {
        // The action string does not matter; tests match the launched request by this
        // PendingIntent's IntentSender.
        PendingIntent flow = PendingIntent.getActivity(context, 0, new Intent("test.UPDATE_FLOW"), PendingIntent.FLAG_IMMUTABLE);
        PlayStoreStandIn.setUpdateAvailable(2, flow);
        return flow;
    }

    @Test
    public void noUpdateAvailable_checkRunsAndStartsNoFlow() {
        MainActivity activity = startMainScreen();

        // A non-null manager is needed, since UpdateListener skips the flow when
        // activity.appUpdateManager is null.
        assertTrue(activity.appUpdateManager instanceof AppUpdateManagerImpl);
        assertEquals(1, updateInfoRequests().size());
        // A null request means no update flow was launched.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAvailable_startsImmediateFlowWithUpdateRequestCode() {
        PendingIntent flow = storeOffersUpdate();

        MainActivity activity = startMainScreen();

        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        // Request code 666 is what routes the flow's result back through
        // MainActivity.onActivityResult.
        assertEquals(UpdateListener.REQUEST_CODE, request.requestCode);
        // The launched sender must be the one the store offered, which proves the flow came from
        // the update info.
        assertEquals(flow.getIntentSender(), request.intentSender);
    }

    @Test
    public void updateFlowOk_showsToastAndDoesNotCheckAgain() {
        storeOffersUpdate();
        MainActivity activity = startMainScreen();

        // onActivityResult is called directly, as the system would call it when the immediate flow
        // returns.
        activity.onActivityResult(UpdateListener.REQUEST_CODE, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.update_app_successfully), ShadowToast.getTextOfLatestToast());
        // The count is still 1: the single start-up check, with no check again after success.
        assertEquals(1, updateInfoRequests().size());
    }

    @Test
    public void updateFlowCancelled_checksAgainAndRestartsFlow() {
        storeOffersUpdate();
        MainActivity activity = startMainScreen();
        ShadowActivity.IntentSenderRequest first = shadowOf(activity).getLastIntentSenderRequest();

        activity.onActivityResult(UpdateListener.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Two requests: one at start-up and one caused by the cancellation.
        assertEquals(2, updateInfoRequests().size());
        ShadowActivity.IntentSenderRequest again = shadowOf(activity).getLastIntentSenderRequest();
        // A different request object shows a new flow was launched rather than the first one being
        // observed again.
        assertNotSame(first, again);
        assertEquals(UpdateListener.REQUEST_CODE, again.requestCode);
        // Cancelling shows no toast; only a successful update does.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
