/*
 * Drives the card-balance screen under Robolectric by presenting simulated card files to
 * MainActivity through CardScreen, then checks visible layouts, text and colours. A success shows
 * balance, UID, validity and, for a BPD profile, profile and trip lines. Expired, mixed
 * debit-credit and non-DESFire cards show an error, which clears after five seconds on the main
 * looper so that the next card can be read. The file also checks the native compact-date helpers
 * against a Java encoding of the same format.
 */
package mx.com.elmemex.jal.misaldo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;

import mx.com.elmemex.jal.misaldo.utilities.DataUtils;

@RunWith(RobolectricTestRunner.class)
public class BalanceReadTest {
    /**
     * Reads the current text of a view, which must be a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsBalanceUidAndValidity() throws Exception {
        // open creates the activity, and present feeds it the named card file. The returned
        // activity shows the read result.
        MainActivity activity = CardScreen.present(CardScreen.open(), "balance-positive.txt");

        assertEquals(View.VISIBLE, activity.layoutSuccess.getVisibility());
        assertEquals(View.GONE, activity.layoutWait.getVisibility());
        assertEquals("Balance: $50.50", text(activity, R.id.text_check_balance_success_balance));
        assertEquals("Card UID: 04112233445566", text(activity, R.id.text_check_balance_success_uid));
        assertEquals("Card valid until 31/12/2099", text(activity, R.id.text_check_balance_success_validity_date));
        // general fare: no profile line, no BPD lines
        assertEquals(View.GONE, activity.textSuccessProfile.getVisibility());
        assertEquals(View.GONE, activity.textSuccessBpdBalance.getVisibility());
        // The movement list of the positive-balance card holds three entries.
        assertEquals(3, activity.movements.size());
    }

    @Test
    public void bpdProfileShowsProfileAndBothBpdLines() throws Exception {
        MainActivity activity = CardScreen.present(CardScreen.open(), "balance-bpd.txt");

        assertEquals("Balance: $10.00", text(activity, R.id.text_check_balance_success_balance));
        assertEquals("Profile: Student", text(activity, R.id.text_check_balance_success_type_profile));
        assertEquals("Profile valid until 31/12/2099", text(activity, R.id.text_check_balance_success_profile_date));
        assertEquals(View.VISIBLE, activity.textSuccessBpdBalance.getVisibility());
        // Each of the two BPD lines shows its own trip count and its own end date.
        assertEquals("BPD trips: 10 (valid until 30/06/2099)", text(activity, R.id.text_check_balance_success_bpd_balance));
        assertEquals("BPD trips: 5 (valid until 31/12/2099)", text(activity, R.id.text_check_balance_success_bpd2_balance));
    }

    @Test
    public void negativeBalanceIsRed() throws Exception {
        MainActivity activity = CardScreen.present(CardScreen.open(), "balance-negative.txt");

        // The minus sign comes after the dollar sign, and the balance text is coloured with
        // negative_balance.
        assertEquals("Balance: $-25.00", text(activity, R.id.text_check_balance_success_balance));
        assertEquals(activity.getColor(R.color.negative_balance), activity.textSuccessBalance.getCurrentTextColor());
    }

    @Test
    public void rejectedCardsShowTheirError() throws Exception {
        // An expired card gets the date-specific message. A card with both debit and credit data
        // and a card that only answers as NFC-A get the generic one.
        MainActivity expired = CardScreen.present(CardScreen.open(), "balance-expired.txt");
        assertEquals(View.VISIBLE, expired.layoutError.getVisibility());
        assertEquals(expired.getString(R.string.invalid_card_date), text(expired, R.id.text_check_balance_error_message));

        MainActivity both = CardScreen.present(CardScreen.open(), "balance-debit-credit.txt");
        assertEquals(View.VISIBLE, both.layoutError.getVisibility());
        assertEquals(both.getString(R.string.error_check_balance), text(both, R.id.text_check_balance_error_message));

        MainActivity other = CardScreen.present(CardScreen.open(), "nfca-only.txt");
        assertEquals(other.getString(R.string.error_check_balance), text(other, R.id.text_check_balance_error_message));
    }

    @Test
    public void errorGoesAwayAfterFiveSecondsAndTheNextCardIsRead() throws Exception {
        ActivityController<MainActivity> controller = CardScreen.open();
        MainActivity activity = CardScreen.present(controller, "balance-expired.txt");

        // 4900 ms is just short of the timeout, so the error must still be visible. The next 100
        // ms reach 5000 ms and the screen returns to the wait layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, activity.layoutError.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, activity.layoutError.getVisibility());
        assertEquals(View.VISIBLE, activity.layoutWait.getVisibility());

        // The card is presented through the same controller, so the activity that showed the error
        // must now show the new balance.
        CardScreen.present(controller, "balance-positive.txt");
        assertEquals(View.VISIBLE, activity.layoutSuccess.getVisibility());
        assertEquals("Balance: $50.50", text(activity, R.id.text_check_balance_success_balance));
    }

    /** Compact date as the card stores it (the encoding of src/main/c/sfp_api_utilities.c). */
    private static byte[] compact(LocalDate date) {
        // The year minus 2000 is kept from bit 9 up, the month in bits 5 to 8 and the day in bits
        // 0 to 4. For 31/12/2099: 99 << 9 is 0xC600, 12 << 5 is 0x180 and 31 is 0x1F, which gives
        // 0xC79F, written high byte first as C7 9F.
        int value = ((date.getYear() - 2000) << 9) | (date.getMonthValue() << 5) | date.getDayOfMonth();
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    @Test
    public void nativeDatesRoundTripAndCompareWithToday() {
        // The library is loaded before any DataUtils call below.
        System.loadLibrary("sfp_api_utilities");
        DataUtils utils = DataUtils.INSTANCE;
        LocalDate today = LocalDate.now();
        byte[] now = utils.sfxUtilCaculateCurrentDateCompact();

        assertArrayEquals(compact(today), now);
        assertArrayEquals(new int[]{today.getYear(), today.getMonthValue(), today.getDayOfMonth()}, utils.uncompactDate(now));
        // The first two bytes, 0x3067, are the compact date 2024-03-07. The last two, 0x73CA, hold
        // the hour from bit 11 up (14 << 11 is 0x7000), the minute from bit 5 (30 << 5 is 0x3C0)
        // and the seconds halved in the low bits (20 / 2 = 0xA).
        assertArrayEquals(new int[]{2024, 3, 7, 14, 30, 20},
                utils.uncompactDateTime(new byte[]{0x30, 0x67, 0x73, (byte) 0xCA}));
        // Given only two bytes, uncompactDateTime returns the date alone, as three values.
        assertArrayEquals(new int[]{2099, 12, 31}, utils.uncompactDateTime(new byte[]{(byte) 0xC7, (byte) 0x9F}));

        // The comparison gives 1 only when the first date is strictly later. Equal dates and an
        // earlier first date both give 0.
        assertEquals(1, utils.sfxUtilCompareDates(now, compact(today.minusDays(1))));
        assertEquals(0, utils.sfxUtilCompareDates(now, compact(today)));
        assertEquals(0, utils.sfxUtilCompareDates(now, compact(today.plusDays(1))));
    }
}
