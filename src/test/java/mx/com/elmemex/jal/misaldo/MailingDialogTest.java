package mx.com.elmemex.jal.misaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import api.ApiClient;
import app.dialog.MailingDialogFragment;
import mailserver.MailServer;

@RunWith(RobolectricTestRunner.class)
public class MailingDialogTest {
    private MailServer server;
    private MainActivity activity;

    @Before
    public void openMailingDialog() throws Exception {
        server = new MailServer();
        System.setProperty("mail.base.url", server.baseUrl());
        ApiClient.retrofit = null;
        activity = CardScreen.open().get();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_mailing, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("mail.base.url");
        ApiClient.retrofit = null;
    }

    private MailingDialogFragment dialog() {
        return (MailingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MailingDialogFragment.TAG);
    }

    /** Text of the snackbar on the main screen, waiting up to 5 s for the mail call's answer. */
    private String snackbarText() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            if (text != null && text.getText().length() > 0) {
                return text.getText().toString();
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void mailItemOpensTheDialogWithThePrivacyLink() {
        assertTrue(dialog().getDialog().isShowing());
        assertEquals(1, dialog().privacyText.getUrls().length);
        assertTrue(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().getItem(0).isChecked());
    }

    @Test
    public void sendingAnAddressSavesItOnTheMailServer() throws Exception {
        MailingDialogFragment dialog = dialog();
        dialog.mailEditText.setText("ana@example.org");
        dialog.sendMailButton.performClick();

        assertEquals(activity.getString(R.string.email_saved_success), snackbarText());
        assertEquals(Collections.singletonList("ana@example.org"), server.received());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void cancellingWhileTheAddressIsSentStillShowsItSaved() throws Exception {
        MailingDialogFragment dialog = dialog();
        dialog.mailEditText.setText("ana@example.org");
        dialog.sendMailButton.performClick();
        dialog.cancelButton.performClick();

        assertEquals(activity.getString(R.string.email_saved_success), snackbarText());
        assertEquals(Collections.singletonList("ana@example.org"), server.received());
    }

    @Test
    public void anErrorStatusFromTheServerIsShownAsNotSaved() throws Exception {
        System.setProperty("mail.base.url", server.baseUrl() + "missing/");
        MailingDialogFragment dialog = dialog();
        dialog.mailEditText.setText("ana@example.org");
        dialog.sendMailButton.performClick();

        assertEquals(activity.getString(R.string.email_save_failed), snackbarText());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void emptyAddressIsNotSent() throws Exception {
        MailingDialogFragment dialog = dialog();
        dialog.sendMailButton.performClick();

        assertEquals(activity.getString(R.string.email_no_empty), snackbarText());
        assertFalse(dialog.isAdded());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        MailingDialogFragment dialog = dialog();
        dialog.mailEditText.setText("ana@example.org");
        dialog.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isAdded());
        assertTrue(server.received().isEmpty());
    }
}
