package mx.com.elmemex.jal.misaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.dialog.MovementsDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class MovementsDialogTest {
    private static MovementsDialogFragment openMovements(MainActivity activity) {
        activity.btnViewMovements.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MovementsDialogFragment dialog = (MovementsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("movement_dialog");
        RecyclerView list = dialog.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return dialog;
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCardsMovementsAndPositiveStartsANewRead() throws Exception {
        ActivityController<MainActivity> controller = CardScreen.open();
        MainActivity activity = CardScreen.present(controller, "balance-positive.txt");
        MovementsDialogFragment dialog = openMovements(activity);
        RecyclerView list = dialog.recyclerView;

        assertEquals(3, list.getChildCount());
        assertEquals("Thu 7 Mar 2024 14:30:20", row(list, 0, R.id.text_movement_date));
        assertEquals("Top-up", row(list, 0, R.id.text_movement_type));
        assertEquals("Top-up point", row(list, 0, R.id.text_movement_location));
        assertEquals("$100.00", row(list, 0, R.id.text_movement_amount));
        assertEquals("Fare payment", row(list, 1, R.id.text_movement_type));
        assertEquals("Centro", row(list, 1, R.id.text_movement_location));
        assertEquals("$12.50", row(list, 1, R.id.text_movement_amount));
        assertEquals("1 trip", row(list, 2, R.id.text_movement_amount));

        dialog.getView().findViewById(R.id.btn_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity fresh = controller.get();
        assertFalse(dialog.isAdded());
        assertEquals(View.VISIBLE, fresh.layoutWait.getVisibility());
        assertEquals(View.GONE, fresh.layoutSuccess.getVisibility());
        assertNull(fresh.getSupportFragmentManager().findFragmentByTag("movement_dialog"));
    }

    @Test
    public void cardWithoutMovementsOpensAnEmptyList() throws Exception {
        MainActivity activity = CardScreen.present(CardScreen.open(), "balance-no-movements.txt");
        MovementsDialogFragment dialog = openMovements(activity);

        assertEquals(0, dialog.recyclerView.getAdapter().getItemCount());
        dialog.getView().findViewById(R.id.btn_dialog_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(View.VISIBLE, activity.layoutSuccess.getVisibility());
    }
}
