package app.update;

import a5.CacheManager;
import a5.Intrinsics;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import c6.Constants;
import c6.Dispatcher;
import c6.TokenRequest;

import c7.CardConnection;
import c7.IsoDepConnection;

import com.google.firebase.messaging.FirebaseMessaging;

import h1.AccessTokenAppIdPair;
import h1.AppIdentifiers;
import h1.Event;
import h1.EventBatch;
import h1.EventState;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import q3.CursorSource;
import q3.ResultListener;

public class PlayCoreDelegate implements h7.Provider, ResultListener, i5.TaskListener, i5.FailureListener, w3.Consumer, w3.Callback, CardConnection {

    public int type;
    public Object target;

    public PlayCoreDelegate(CacheManager cache){
        this.type = 7;
        this.target = cache;
    }

    /** 对参数结构组装输出 */
    public static String formatMessage(String TAG, String msg, Object... args) {
        if (args.length > 0) {
            try {
                msg = String.format(Locale.US, msg, args);
            } catch (IllegalFormatException formatError) {
                Log.e("PlayCore", String.valueOf(msg).length() != 0 ? "Unable to format ".concat(String.valueOf(msg)) : new String("Unable to format "), formatError);
                String params = TextUtils.join(", ", args);
                msg = (new StringBuilder(String.valueOf(msg).length() + 3 + String.valueOf(params).length())).append(msg).append(" [").append(params).append("]").toString();
            }
        }

        return androidx.fragment.app.a_2.a(new StringBuilder(String.valueOf(TAG).length() + 3 + String.valueOf(msg).length()), TAG, "", msg);
    }

    public int logDebug(String format, Object... args) {
        return Log.isLoggable("PlayCore", 3) ? Log.d("PlayCore", formatMessage((String) this.target, format, args)) : 0;
    }

    public int logError(String format, Object... args) {
        return Log.isLoggable("PlayCore", 6) ? Log.e("PlayCore", formatMessage((String) this.target, format, args)) : 0;
    }

    public int logErrorWithThrowable(Throwable error, String format, Object... args) {
        return Log.isLoggable("PlayCore", 6) ? Log.e("PlayCore", formatMessage((String) this.target, format, args), error) : 0;
    }

    public int logInfo(String format, Object... args) {
        return Log.isLoggable("PlayCore", 4) ? Log.i("PlayCore", formatMessage((String) this.target, format, args)) : 0;
    }

    public int logWarning(String format, Object... args) {
        return Log.isLoggable("PlayCore", 5) ? Log.w("PlayCore", formatMessage((String) this.target, format, args)) : 0;
    }

    @Override
    public Object readMap() {
        CursorSource that = (CursorSource) this.target;
        Cursor cursor = that.database.query(that.table, CursorSource.COLUMNS, null, null, null);
        if (cursor == null) {
            return Collections.emptyMap();
        } else {
            Object result;
            try {
                int count = cursor.getCount();
                if (count == 0) {
                    result = Collections.emptyMap();
                    return result;
                }

                Map map;
                if (count <= 256) {
                    map = new o.ArrayMap(count);
                } else {
                    map = new HashMap(count, 1.0F);
                }
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(0), cursor.getString(1));
                }
                result = map;

                return result;
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void onSuccess(Object invalidPackages) {
        switch (this.type){
            case 9: {
                CountDownLatch latch = (CountDownLatch) this.target;
                latch.countDown();
                break;
            }
            case 7:{
                //缓存管理
                CacheManager that = (CacheManager) this.target;
                List<String> names = (List)invalidPackages;
                int version = that.versionStrategy.currentVersion();
                for (File file : (ArrayList<File>) (ArrayList) that.listFiles()) {
                    if (!names.contains(file.getName()) && CacheManager.versionOf(file, true) != version) {
                        CacheManager.delete(file);
                    }
                }
                return;
            }
            default: {
                FirebaseMessaging messaging;
                TokenRequest request;
                boolean hasPending;
                pending: {
                    messaging = (FirebaseMessaging) this.target;
                    request = (TokenRequest) invalidPackages;
                    if (messaging.g.b()) {
                        if (request.store.peek() == null) {
                            hasPending = false;
                        } else {
                            hasPending = true;
                        }

                        if (hasPending) {
                            break pending;
                        }
                    }

                    return;
                }

                boolean syncing;
                synchronized(request) {
                    syncing = request.syncing;
                }

                if (!syncing) {
                    request.schedule(0L);
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(Exception exception) {
        CountDownLatch countDownLatch = (CountDownLatch) this.target;
        countDownLatch.countDown();
    }

    @Override
    public void onComplete(w3.Result result) {
        Dispatcher.Callback callback = (Dispatcher.Callback) this.target;
        int value = Constants.value;
        callback.run();
    }

    public PlayCoreDelegate(Context context) {
        this.type = 0;
        this.target = context;
    }

    public PlayCoreDelegate(h7.Provider provider) {
        this.type = 4;
        this.target = provider;
    }

    public PlayCoreDelegate(CursorSource cursorSource){
        this.type = 5;
        this.target = cursorSource;
    }

    public PlayCoreDelegate(ViewGroup group) {
        this.type = 2;
        this.target = group.getOverlay();
    }

    public PlayCoreDelegate(String tag) {
        this.type = 8;
        int uid = android.os.Process.myUid();
        int pid = android.os.Process.myPid();
        String log = String.valueOf((new StringBuilder(39)).append("UID: [").append(uid).append("]").append("  ").append("PID: [").append(pid).append("] ").toString());
        this.target = tag.length() != 0 ? log.concat(tag) : new String(log);
    }


    public byte[] transformBytes(byte[] bytes) {
        IsoDepConnection connection = ((IsoDepConnection) this.target);
        if (!connection.isConnected()) {
            ((IsoDepConnection) this.target).connect();

            try {
                ((IsoDepConnection) this.target).waitForConnection(2000L);
            } catch (Throwable ignored) {
                ;
            }
        }
        return connection.transceive(bytes);
    }

    @Override
    public Object get() {
        s2.Clock clock = (s2.Clock) ((h7.Provider) this.target).get();
        HashMap<i2.Priority, com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2> configs = new HashMap<>();
        i2.Priority defaultPriority = i2.Priority.DEFAULT;
        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 defaultConfig = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
        defaultConfig.b(30000L);
        defaultConfig.c(86400000L);
        configs.put(defaultPriority, defaultConfig.a());
        i2.Priority highestPriority = i2.Priority.HIGHEST;
        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 highestConfig = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
        highestConfig.b(1000L);
        highestConfig.c(86400000L);
        configs.put(highestPriority, highestConfig.a());
        i2.Priority veryLowPriority = i2.Priority.VERY_LOW;
        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 veryLowConfig = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
        veryLowConfig.b(86400000L);
        veryLowConfig.c(86400000L);
        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2[] flags = {com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2.NETWORK_UNMETERED,
                com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2.DEVICE_IDLE};
        Set flagSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(flags)));
        com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3 veryLowBuilder = (com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3) veryLowConfig;
        Objects.requireNonNull(flagSet, "Null flags");
        veryLowBuilder.c = flagSet;
        configs.put(veryLowPriority, veryLowBuilder.a());
        Objects.requireNonNull(clock, "missing required property: clock");
        if (configs.keySet().size() < i2.Priority.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        new HashMap<>();
        return new com.google.android.datatransport.runtime.scheduling.jobscheduling.a_2(clock, configs);
    }

    public PlayCoreDelegate(IsoDepConnection connection) {
        this.type = 13;
        this.target = null;
        this.target = connection;
    }

    public PlayCoreDelegate(int capacity, long duration, TimeUnit unit) {
        this.type = 15;
        this.target = new t8.ExpiringQueue(capacity, duration, unit);
    }

    public PlayCoreDelegate(int i) {
        this.type = i;
        if (i == 6) {
            this.target = new HashMap();
        } else if (i == 3) {
            this.target = new HashMap();
        } else if (i == 9) {
            this.target = new CountDownLatch(1);
        } else if (i == 15) {
            // same setup as PlayCoreDelegate(5, 5L, TimeUnit.MINUTES)
            this.target = new t8.ExpiringQueue(5, 5L, TimeUnit.MINUTES);
        } else {
            this.target = new ArrayDeque();
        }
    }

    public PlayCoreDelegate(Dispatcher.Callback callback) {
        this.type = 11;
        this.target = callback;
    }

    public PlayCoreDelegate(FirebaseMessaging messaging) {
        this.type = 10;
        this.target = messaging;
    }


    public synchronized void dispatchEvents(EventBatch stateEvents) {
        if (stateEvents == null) {
            return;
        }

        for (AccessTokenAppIdPair accessTokenAppIdPair : stateEvents.keySet()) {
            EventState state = getOrCreateState(accessTokenAppIdPair);
            if (state != null) {
                List<Event> events = stateEvents.get(accessTokenAppIdPair);
                if (events == null) {
                    throw new IllegalStateException("Required value was null.".toString());
                }
                for (Event event : events) {
                    state.add(event);
                }
            }
        }

    }

    public synchronized EventState getState(AccessTokenAppIdPair accessTokenAppIdPair) {

        Intrinsics.checkNotNullParameter(accessTokenAppIdPair, "accessTokenAppIdPair");
        return (EventState)((HashMap) this.target).get(accessTokenAppIdPair);
    }

    public synchronized int countPendingItems() {
        int count = 0;

        for (EventState state : (Collection<EventState>) ((HashMap) this.target).values()) {
            int size;
            synchronized(state) {
                boolean locked = z1.Safe.isLocked(state);
                if (locked) {
                    size = 0;
                } else {
                    try {
                        size = state.events.size();
                    } catch (Throwable error) {
                        z1.Safe.handleError(error, state);
                        size = 0;
                    }
                }
            }
            count += size;
        }

        return count;
    }

    public synchronized EventState getOrCreateState(AccessTokenAppIdPair accessTokenAppIdPair) {
        EventState state = (EventState) ((HashMap) this.target).get(accessTokenAppIdPair);
        if (state == null) {

            Context context = g1.AppContext.get();
            u1.Store attributionStore = u1.Store.create(context);
            if (attributionStore != null) {
                state = new EventState(attributionStore, AppIdentifiers.create(context));
            } else {
                state = null;
            }
        }
        if (state == null) {
            return null;
        } else {
            ((HashMap) this.target).put(accessTokenAppIdPair, state);
            return state;
        }
    }

    public synchronized Set<AccessTokenAppIdPair> getStateKeys() {
        Set handler = ((HashMap) this.target).keySet();
        Intrinsics.checkNotNullExpressionValue(handler, "stateMap.keys");
        return handler;
    }

    public void removeOverlayView(View view) {
        ViewGroupOverlay group = ((ViewGroupOverlay) this.target);
        group.remove(view);
    }

    public PlayCoreDelegate(Field field) {
        this.type = 12;
        this.target = field;
    }

}
