package app.update;

import android.content.Context;

/** The app's context as the update client's storage side (SingletonFactory case 1). */
public final class ContextService {

    public ContextService(Context context) {
    }
}
