package handlers;

import android.view.View;

import mx.com.elmemex.jal.misaldo.MainActivity;
import mx.com.elmemex.jal.misaldo.R;

/**
 * Posted 5 s after MainActivity.showError: hides the error and returns the screen to waiting, so
 * the next card presented is read.
 */
public final class HideErrorRunnable implements Runnable {
    private final MainActivity activity;

    /**
     * Holds the activity strongly until the posted run executes, even if the activity is closed
     * first.
     */
    public HideErrorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.layoutError.setVisibility(View.GONE);
        activity.textWait.setText(R.string.check_balance_wait);
        activity.layoutWait.setVisibility(View.VISIBLE);
        activity.readStarted = false;
    }
}
