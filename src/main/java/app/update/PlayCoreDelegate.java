package app.update;

import assetpacks.CacheManager;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import messaging.Constants;
import messaging.Dispatcher;
import messaging.TokenRequest;

import nfc.connection.CardConnection;
import nfc.connection.IsoDepConnection;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEvent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.PersistedEvents;
import com.facebook.appevents.SessionEventsState;
import com.facebook.internal.AttributionIdentifiers;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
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

import measurement.CursorSource;
import measurement.ResultListener;

public class PlayCoreDelegate implements javax.inject.Provider, ResultListener, OnSuccessListener, OnFailureListener, w3.Consumer, OnCompleteListener, CardConnection {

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

        return new StringBuilder(String.valueOf(TAG).length() + 3 + String.valueOf(msg).length()).append(TAG).append("").append(msg).toString();
    }

    public int logDebug(String format, Object... args) {
        return Log.isLoggable("PlayCore", Log.DEBUG) ? Log.d("PlayCore", formatMessage((String) this.target, format, args)) : 0;
    }

    public int logError(String format, Object... args) {
        return Log.isLoggable("PlayCore", Log.ERROR) ? Log.e("PlayCore", formatMessage((String) this.target, format, args)) : 0;
    }

    public int logErrorWithThrowable(Throwable error, String format, Object... args) {
        return Log.isLoggable("PlayCore", Log.ERROR) ? Log.e("PlayCore", formatMessage((String) this.target, format, args), error) : 0;
    }

    public int logInfo(String format, Object... args) {
        return Log.isLoggable("PlayCore", Log.INFO) ? Log.i("PlayCore", formatMessage((String) this.target, format, args)) : 0;
    }

    public int logWarning(String format, Object... args) {
        return Log.isLoggable("PlayCore", Log.WARN) ? Log.w("PlayCore", formatMessage((String) this.target, format, args)) : 0;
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
                    map = new androidx.collection.ArrayMap(count);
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
    public void onSuccess(Object result) {
        switch (this.type){
            case 9: {
                CountDownLatch latch = (CountDownLatch) this.target;
                latch.countDown();
                break;
            }
            case 7:{
                //缓存管理
                CacheManager that = (CacheManager) this.target;
                List<String> names = (List)result;
                int version = that.versionStrategy.currentVersion();
                for (File file : that.listFiles()) {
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
                    request = (TokenRequest) result;
                    if (messaging.isAutoInitEnabled()) {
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
    public void onComplete(Task result) {
        Dispatcher.Callback callback = (Dispatcher.Callback) this.target;
        int value = Constants.value;
        callback.run();
    }

    public PlayCoreDelegate(Context context) {
        this.type = 0;
        this.target = context;
    }

    public PlayCoreDelegate(javax.inject.Provider provider) {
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
            connection.connect();

            try {
                connection.waitForConnection(2000L);
            } catch (Throwable ignored) {
                ;
            }
        }
        return connection.transceive(bytes);
    }

    @Override
    public Object get() {
        Clock clock = (Clock) ((javax.inject.Provider) this.target).get();
        HashMap<Priority, SchedulerConfig.ConfigValue> configs = new HashMap<>();
        Priority defaultPriority = Priority.DEFAULT;
        SchedulerConfig.ConfigValue.Builder defaultConfig = SchedulerConfig.ConfigValue.builder();
        defaultConfig.setDelta(30000L);
        defaultConfig.setMaxAllowedDelay(86400000L);
        configs.put(defaultPriority, defaultConfig.build());
        Priority highestPriority = Priority.HIGHEST;
        SchedulerConfig.ConfigValue.Builder highestConfig = SchedulerConfig.ConfigValue.builder();
        highestConfig.setDelta(1000L);
        highestConfig.setMaxAllowedDelay(86400000L);
        configs.put(highestPriority, highestConfig.build());
        Priority veryLowPriority = Priority.VERY_LOW;
        SchedulerConfig.ConfigValue.Builder veryLowConfig = SchedulerConfig.ConfigValue.builder();
        veryLowConfig.setDelta(86400000L);
        veryLowConfig.setMaxAllowedDelay(86400000L);
        SchedulerConfig.Flag[] flags = {SchedulerConfig.Flag.NETWORK_UNMETERED,
                SchedulerConfig.Flag.DEVICE_IDLE};
        Set flagSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(flags)));
        Objects.requireNonNull(flagSet, "Null flags");
        veryLowConfig.setFlags(flagSet);
        configs.put(veryLowPriority, veryLowConfig.build());
        Objects.requireNonNull(clock, "missing required property: clock");
        if (configs.keySet().size() < Priority.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        SchedulerConfig.Builder config = SchedulerConfig.builder().setClock(clock);
        configs.forEach(config::addConfig);
        return config.build();
    }

    public PlayCoreDelegate(IsoDepConnection connection) {
        this.type = 13;
        this.target = connection;
    }

    public PlayCoreDelegate(int capacity, long duration, TimeUnit unit) {
        this.type = 15;
        this.target = new okhttp3.internal.connection.RealConnectionPool(capacity, duration, unit);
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
            this.target = new okhttp3.internal.connection.RealConnectionPool(5, 5L, TimeUnit.MINUTES);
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


    public synchronized void dispatchEvents(PersistedEvents stateEvents) {
        if (stateEvents == null) {
            return;
        }

        for (AccessTokenAppIdPair accessTokenAppIdPair : stateEvents.keySet()) {
            SessionEventsState state = getOrCreateState(accessTokenAppIdPair);
            if (state != null) {
                List<AppEvent> events = stateEvents.get(accessTokenAppIdPair);
                if (events == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                for (AppEvent event : events) {
                    state.addEvent(event);
                }
            }
        }

    }

    public synchronized SessionEventsState getState(AccessTokenAppIdPair accessTokenAppIdPair) {

        Intrinsics.checkNotNullParameter(accessTokenAppIdPair, "accessTokenAppIdPair");
        return (SessionEventsState)((HashMap) this.target).get(accessTokenAppIdPair);
    }

    public synchronized int countPendingItems() {
        int count = 0;

        for (SessionEventsState state : (Collection<SessionEventsState>) ((HashMap) this.target).values()) {
            int size;
            synchronized(state) {
                boolean locked = CrashShieldHandler.isObjectCrashing(state);
                if (locked) {
                    size = 0;
                } else {
                    try {
                        size = state.getAccumulatedEventCount();
                    } catch (Throwable error) {
                        CrashShieldHandler.handleThrowable(error, state);
                        size = 0;
                    }
                }
            }
            count += size;
        }

        return count;
    }

    public synchronized SessionEventsState getOrCreateState(AccessTokenAppIdPair accessTokenAppIdPair) {
        SessionEventsState state = (SessionEventsState) ((HashMap) this.target).get(accessTokenAppIdPair);
        if (state == null) {

            Context context = FacebookSdk.getApplicationContext();
            AttributionIdentifiers attributionStore = AttributionIdentifiers.getAttributionIdentifiers(context);
            if (attributionStore != null) {
                state = new SessionEventsState(attributionStore, AppEventsLogger.getAnonymousAppDeviceGUID(context));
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
        Set keys = ((HashMap) this.target).keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "stateMap.keys");
        return keys;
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
