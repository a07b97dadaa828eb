/*
 * Collects install-state listeners in a synchronized set, so register may be called from several
 * threads. A listener added twice is kept once, as decided by its equals.
 */
package app.update;

import android.content.Context;

import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Keeps the install-state listeners registered through AppUpdateManager.registerListener. */
public final class ListenerRegistry {

    /**
     * Code that iterates this set must synchronize on it, as Collections.synchronizedSet requires.
     */
    public final Set<InstallStateUpdatedListener> listeners = Collections.synchronizedSet(new HashSet<>());

    public ListenerRegistry(Context context) {
    }

    public void register(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }
}
