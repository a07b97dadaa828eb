package tasks;

import android.content.Intent;

import mx.com.elmemex.jal.misaldo.MainActivity;
import mx.com.elmemex.jal.misaldo.SplashActivity;

/**
 * Posted by the splash screen: opens the main screen and closes the splash.
 */
public final class DelayedRunnable implements Runnable {
    private final SplashActivity activity;

    public DelayedRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing the splash takes it off the back stack, so Back from the main screen does not
        // return to it.
        activity.finish();
    }
}
