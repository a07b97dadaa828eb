/*
 * Drives a one-screen card balance check over NFC. onResume turns on foreground dispatch, so each
 * scanned tag reaches onNewIntent and then readCard. readCard uses the shared
 * DesfireManager.instance to read credit, dates, profile data and movement records, then fills the
 * success layout or calls showError to switch to the error layout. The wait, success and error
 * layouts are swapped by visibility. readStarted allows one read per activity instance, and Close
 * recreates the activity to start over. Movements kept from the read are turned into JSON for the
 * movements dialog, and an update check started in onCreate reports back through onActivityResult.
 */
package mx.com.elmemex.jal.misaldo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.navigation.NavigationView;
import app.update.AppUpdateInfo;
import app.update.AppUpdateManager;
import app.update.AppUpdateManagerFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import mx.com.elmemex.jal.misaldo.utilities.DataUtils;

import app.update.PlayCoreDelegate;
import app.nfc.DesfireManager;
import app.nfc.TagInfo;

import nfc.card.NfcLib;

import exceptions.NfcDisabledException;
import exceptions.NfcUnavailableException;

import update.UpdateListener;

import handlers.HideErrorRunnable;

import app.dialog.MovementsDialogFragment;

import model.Movement;
import types.EventType;
import types.MovementType;
import catalog.ProfileType;
import catalog.StationLocation;
import navigation.NavigationItemListener;
import app.buffers.CardAttributes;
import app.buffers.ExtendedInfo;
import app.buffers.FileRecord;
import app.buffers.FileSettings;
import app.buffers.ReadBuffer;
import app.buffers.ValueBlock;

/**
 * Both status buttons register this activity as their click listener, so onClick tells them apart
 * by view id.
 */
public final class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One static Gson instance is shared by all activity instances; onClick uses it to turn each
     * Movement into a JSON string.
     */
    public static final Gson gson = new Gson();
    public DrawerLayout drawerLayout;
    public LinearLayout layoutWait;
    public LinearLayout layoutSuccess;
    public LinearLayout layoutError;
    public TextView textWait;
    public TextView textSuccessBalance;
    public TextView textSuccessUID;
    public TextView textSuccessProfile;
    public TextView textSuccessBpdBalance;
    public TextView textSuccessBpd2Balance;
    public TextView textSuccessValidityCard;
    public TextView textSuccessValidityProfile;
    public TextView textErrorMessage;
    public Button btnViewMovements;
    public Button btnClose;
    /**
     * Set to true on the first tag and not cleared anywhere in this class, so later tags only
     * update the wait text until recreate() builds a new instance.
     */
    public boolean readStarted;
    /**
     * Stays null until a DESFire read reaches the record loop in readCard; onClick's null check
     * throws if the movements button is pressed before that.
     */
    public ArrayList<Movement> movements;
    public ImageView done;
    public AppUpdateManager appUpdateManager;
    public final PlayCoreDelegate cardReader = new PlayCoreDelegate(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // Gets the process-wide DesfireManager, creating and storing it if it is null. The same
        // get-or-create block comes before every use of the manager in this class.
        DesfireManager mDm = DesfireManager.instance;
        if (mDm == null) {
            mDm = new DesfireManager();
            DesfireManager.instance = mDm;
        } else {
            Intrinsics.checkNotNull(mDm);
        }

        // Any Exception from getInstance, init or start is only printed. If it happens before
        // m_libInstance is assigned, the field stays unset and the later null checks in onResume
        // and onPause throw UninitializedPropertyAccessException.
        try {
            System.loadLibrary("sfp_api_utilities");
            NfcLib libInstance = NfcLib.getInstance();
            Intrinsics.checkNotNullExpressionValue(libInstance, "getInstance()");
            // The library is stored on the shared manager before init and start, so the lifecycle
            // methods can find it there later.
            mDm.m_libInstance = libInstance;
            libInstance.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");
            // Reads the field back instead of reusing libInstance. The null branch throws
            // UninitializedPropertyAccessException with the field name, the same pattern used for
            // every view field below.
            NfcLib startedInstance = mDm.m_libInstance;
            if (startedInstance == null) {
                Intrinsics.throwUninitializedPropertyAccessException("m_libInstance");
                throw null;
            }
            startedInstance.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context applicationContext = this.getApplicationContext();
        // The update manager must be assigned before checkForUpdates runs at the end of this
        // method, or that call throws on the null check.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(applicationContext);
        Intrinsics.checkNotNullExpressionValue(appUpdateManager, "create(applicationContext)");
        this.appUpdateManager = appUpdateManager;

        View toolbarView = this.findViewById(R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbarView, "findViewById(R.id.toolbar)");
        Toolbar toolbar = (Toolbar) toolbarView;
        // The toolbar becomes the support action bar with its title hidden, so the toggle below
        // can draw its drawer icon there.
        this.getDelegate().setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        View view = this.findViewById(R.id.drawer_layout);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.drawer_layout)");
        DrawerLayout layout = this.drawerLayout = (DrawerLayout) view;
        // The toggle ties the drawer to the toolbar icon; it is added as a drawer listener, and
        // syncState sets the icon to match whether the drawer starts open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawerLayout");
            throw null;
        }

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = this.findViewById(R.id.navigation_view);
        Intrinsics.checkNotNullExpressionValue(navigationView, "findViewById(R.id.navigation_view)");
        DrawerLayout listenerDrawer = this.drawerLayout;
        if (listenerDrawer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawerLayout");
            throw null;
        }

        // Navigation clicks go to NavigationItemListener, which is given this activity and the
        // drawer.
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this, listenerDrawer));
        MenuItem firstItem = navigationView.getMenu().getItem(0);
        Intrinsics.checkNotNullExpressionValue(firstItem, "navigationView.menu.getItem(0)");
        // Marks the first menu entry as the selected one when the screen opens.
        firstItem.setChecked(true);
        // Each lookup is checked for null and then cast; a view whose type differs from the field
        // fails with ClassCastException here at startup.
        view = this.findViewById(R.id.check_balance_layout_wait);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.check_balance_layout_wait)");
        this.layoutWait = (LinearLayout) view;
        view = this.findViewById(R.id.check_balance_layout_success);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.check_balance_layout_success)");
        this.layoutSuccess = (LinearLayout) view;
        view = this.findViewById(R.id.check_balance_layout_error);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.check_balance_layout_error)");
        this.layoutError = (LinearLayout) view;
        view = this.findViewById(R.id.text_check_balance_wait);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_check_balance_wait)");
        this.textWait = (TextView) view;
        view = this.findViewById(R.id.text_check_balance_success_balance);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_c…_balance_success_balance)");
        this.textSuccessBalance = (TextView) view;
        view = this.findViewById(R.id.text_check_balance_success_type_profile);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_c…nce_success_type_profile)");
        this.textSuccessProfile = (TextView) view;
        view = this.findViewById(R.id.text_check_balance_success_bpd_balance);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_c…ance_success_bpd_balance)");
        this.textSuccessBpdBalance = (TextView) view;
        view = this.findViewById(R.id.text_check_balance_success_bpd2_balance);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_c…nce_success_bpd2_balance)");
        this.textSuccessBpd2Balance = (TextView) view;
        view = this.findViewById(R.id.text_check_balance_success_uid);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_check_balance_success_uid)");
        this.textSuccessUID = (TextView) view;
        view = this.findViewById(R.id.text_check_balance_success_validity_date);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_c…ce_success_validity_date)");
        this.textSuccessValidityCard = (TextView) view;
        view = this.findViewById(R.id.text_check_balance_success_profile_date);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_c…nce_success_profile_date)");
        this.textSuccessValidityProfile = (TextView) view;
        view = this.findViewById(R.id.text_check_balance_error_message);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.text_c…ck_balance_error_message)");
        this.textErrorMessage = (TextView) view;
        view = this.findViewById(R.id.button_check_balance_view_movements);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.button…k_balance_view_movements)");
        this.btnViewMovements = (Button) view;
        view = this.findViewById(R.id.button_check_balance_close);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.button_check_balance_close)");
        this.btnClose = (Button) view;
        view = this.findViewById(R.id.done);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.done)");
        this.done = (ImageView) view;
        // Starting state: wait layout visible, success and error layouts gone. Each step runs only
        // after the one before it passes its null check.
        LinearLayout statusLayout = this.layoutWait;
        if (statusLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutWait");
            throw null;
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout = this.layoutSuccess;
            if (statusLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("layoutSuccess");
                throw null;
            } else {
                statusLayout.setVisibility(View.GONE);
                statusLayout = this.layoutError;
                if (statusLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutError");
                    throw null;
                } else {
                    statusLayout.setVisibility(View.GONE);
                    Button button = this.btnViewMovements;
                    if (button == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnViewMovements");
                        throw null;
                    } else {
                        // Both buttons use this activity's onClick, which branches on the button
                        // id.
                        button.setOnClickListener(this);
                        button = this.btnClose;
                        if (button == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("btnClose");
                            throw null;
                        } else {
                            button.setOnClickListener(this);
                            // The update check starts only after every view and the update manager
                            // are set up.
                            this.checkForUpdates();
                        }
                    }
                }
            }
        }
    }

    /**
     * Foreground dispatch sends NFC tags to this activity while it is in front. An unavailable or
     * disabled adapter throws before dispatch is enabled, and the screen shows that as an error.
     */
    @Override
    public void onResume() {
        DesfireManager mDm = DesfireManager.instance;
        if (mDm == null) {
            mDm = new DesfireManager();
            DesfireManager.instance = mDm;
        } else {
            Intrinsics.checkNotNull(mDm);
        }

        // Needs the library that onCreate stored; if onCreate's try failed before assigning it,
        // this throws before dispatch or super.onResume is reached.
        NfcLib libInstance = mDm.m_libInstance;
        if (libInstance == null) {
            Intrinsics.throwUninitializedPropertyAccessException("m_libInstance");
            throw null;
        }

        // Counter bookkeeping of the NFC library
        int counter = NfcLib.stateIndex + 41;
        NfcLib.stateCounter = counter % 128;
        int parity = counter % 2;
        // Dispatch is enabled for the activity held by the library, not this reference. When that
        // is null the try block does nothing and no error is shown.
        Activity activity = libInstance.activity;
        try {
            if (activity != null) {
                Intent intent = new Intent(activity, activity.getClass());
                // Single top, so a scanned tag comes back through onNewIntent on
                // the running activity instead of creating a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // A null default adapter means the device has no NFC, which becomes the
                // unavailable message; an adapter that exists but is switched off gives the NFC-on
                // message instead.
                NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
                if (defaultAdapter == null) {
                    throw new NfcUnavailableException();
                }

                int nextCounter = NfcLib.stateCounter + 19;
                NfcLib.stateIndex = nextCounter % 128;
                int nextParity = nextCounter % 2;
                if (!defaultAdapter.isEnabled()) {
                    throw new NfcDisabledException();
                }

                // Null intent filters and null tech lists act as a wildcard, so every tag scanned
                // while this activity is in front is delivered to it. Request code 0 is used for
                // the PendingIntent.
                defaultAdapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0), null, null);
            }
        } catch (NfcUnavailableException e) {
            // Each failure shows its own message through showError, which also schedules the error
            // layout to be hidden after five seconds.
            this.showError(R.string.msg_nfc_unavailable);
        } catch (NfcDisabledException e) {
            this.showError(R.string.msg_nfcon);
        }

        // super.onResume runs after the dispatch attempt on every path, including the error paths.
        super.onResume();
    }

    /**
     * Hides the wait layout, puts the message in the error text and shows the error layout. It
     * does not touch the success layout. Each call posts its own HideErrorRunnable 5000 ms later
     * on the main looper, so two errors within five seconds schedule two hides.
     */
    public final void showError(int messageId) {
        LinearLayout layout = this.layoutWait;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutWait");
            throw null;
        } else {
            layout.setVisibility(View.GONE);
            TextView errorView = this.textErrorMessage;
            if (errorView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textErrorMessage");
                throw null;
            } else {
                errorView.setText(messageId);
                layout = this.layoutError;
                if (layout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutError");
                    throw null;
                } else {
                    layout.setVisibility(View.VISIBLE);
                    // A Handler on the main looper makes the delayed runnable run on the UI
                    // thread, whatever thread showError was called from.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new HideErrorRunnable(this), 5000L);
                }
            }
        }
    }

    /**
     * Plays the check-mark image only if its drawable is one of the two animated vector types,
     * checking the compat class first. Any other drawable, or null, does nothing. The null checks
     * after each cast cannot fire, because instanceof is false for null.
     */
    public final void startDoneAnimation() {
        ImageView doneView = this.done;
        if (doneView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("done");
            throw null;
        } else {
            Drawable drawable = doneView.getDrawable();
            // AnimatedVectorDrawableCompat and the framework AnimatedVectorDrawable do not share a
            // start method through a common type used here, so each is cast and started on its
            // own.
            if (drawable instanceof AnimatedVectorDrawableCompat) {
                AnimatedVectorDrawableCompat avdC = (AnimatedVectorDrawableCompat) drawable;
                if (avdC == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("avdC");
                    throw null;
                } else {
                    avdC.start();
                }
            } else if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
                if (avd == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("avd");
                    throw null;
                } else {
                    avd.start();
                }
            }
        }
    }

    /**
     * Runs the whole card read on the calling thread. It activates the tag, checks the card type,
     * then reads wallet, attributes, card data and header, checks dates, reads records and, for
     * some profiles, extra files. Any non-zero status ends in showError and a return. When result
     * is 0 it fills the success views; the finally block always closes the reader.
     */
    public final void readCard(Intent intent) {
        TextView waitView = this.textWait;
        if (waitView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textWait");
            throw null;
        }
        // The wait text changes on every tag, even when a read has already run and the rest of the
        // method is skipped.
        waitView.setText(R.string.detected_card);
        // The flag is set before the try, so a read that fails or throws still blocks later reads
        // on this instance.
        if (!this.readStarted) {
            this.readStarted = true;
            try {
                TagInfo details = new TagInfo();
                ReadBuffer creditBuffer = new ReadBuffer();
                ExtendedInfo profileInfo = new ExtendedInfo();
                CardAttributes cardData = new CardAttributes();
                // The settings and value holders are created empty here. Each is filled by the
                // manager read that takes it, and holders whose reads are skipped keep their
                // defaults.
                FileSettings cardHeader = new FileSettings(1);
                FileSettings altCardInfo = new FileSettings(0);
                FileSettings cardInfo = new FileSettings(0);
                ValueBlock secondaryFile = new ValueBlock();
                ValueBlock primaryFile = new ValueBlock();
                DataUtils dataUtils = DataUtils.INSTANCE;
                // Today's date in the card's compact form, taken once and compared against every
                // card date checked below.
                byte[] currentDate = dataUtils.sfxUtilCaculateCurrentDateCompact();

                DesfireManager mDm = DesfireManager.instance;
                if (mDm == null) {
                    mDm = new DesfireManager();
                    DesfireManager.instance = mDm;
                } else {
                    Intrinsics.checkNotNull(mDm);
                }

                // Each manager call returns 0 on success. A non-zero value shows the generic error
                // and returns, and the finally block still closes the reader.
                if (mDm.activateTag(intent, details) != 0) {
                    this.showError(R.string.error_check_balance);
                    return;
                }

                String cardType = details.getCardType();
                int result;
                // Only these two exact card-type strings pass; areEqual compares without failing
                // on a null type.
                if (Intrinsics.areEqual(cardType, "DESFire EV2") || Intrinsics.areEqual(cardType, "DESFire EV1")) {
                    mDm = DesfireManager.instance;
                    if (mDm == null) {
                        mDm = new DesfireManager();
                        DesfireManager.instance = mDm;
                    } else {
                        Intrinsics.checkNotNull(mDm);
                    }

                    // Fills creditBuffer with the credit and debit amounts used for the balance
                    // below.
                    if (mDm.readWalletCredit(creditBuffer) != 0) {
                        this.showError(R.string.error_check_balance);
                        return;
                    }

                    // A card holding both a debit and a credit is treated as a read error
                    if (creditBuffer.getDebit() > 0.0) {
                        if (creditBuffer.getCredit() > 0.0) {
                            this.showError(R.string.error_check_balance);
                            return;
                        }
                    }

                    // The balance is credit minus debit, with two decimals in the default locale.
                    // Because a card with both amounts above zero was rejected above, at most one
                    // of them is non-zero here. For example, credit 50.0 and debit 0 give "50.00",
                    // while credit 0 and debit 12.5 give "-12.50", which later turns the balance
                    // text to the negative colour.
                    String balance = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(creditBuffer.getCredit() - creditBuffer.getDebit())}, 1));
                    Intrinsics.checkNotNullExpressionValue(balance, "java.lang.String.format(format, *args)");
                    creditBuffer.setBalance(balance);
                    ArrayList<FileRecord> records = new ArrayList<>();

                    mDm = DesfireManager.instance;
                    if (mDm == null) {
                        mDm = new DesfireManager();
                        DesfireManager.instance = mDm;
                    } else {
                        Intrinsics.checkNotNull(mDm);
                    }

                    // profileInfo supplies the profile type byte and profile validity date used
                    // below and on screen.
                    if (mDm.readFileAttributes(profileInfo) != 0) {
                        this.showError(R.string.error_check_balance);
                        return;
                    }

                    mDm = DesfireManager.instance;
                    if (mDm == null) {
                        mDm = new DesfireManager();
                        DesfireManager.instance = mDm;
                    } else {
                        Intrinsics.checkNotNull(mDm);
                    }

                    // cardData's date is both checked against today and shown as the card's
                    // validity date.
                    if (mDm.readCardData(cardData) != 0) {
                        this.showError(R.string.error_check_balance);
                        return;
                    }

                    mDm = DesfireManager.instance;
                    if (mDm == null) {
                        mDm = new DesfireManager();
                        DesfireManager.instance = mDm;
                    } else {
                        Intrinsics.checkNotNull(mDm);
                    }

                    if (mDm.readCardHeader(cardHeader) != 0) {
                        this.showError(R.string.error_check_balance);
                        return;
                    }

                    // A non-zero comparison of today with either the card data date or the header
                    // date rejects the card with the invalid-date message before any records are
                    // read.
                    if (dataUtils.sfxUtilCompareDates(currentDate, cardData.getData()) != 0 || dataUtils.sfxUtilCompareDates(currentDate, cardHeader.getDate()) != 0) {
                        this.showError(R.string.invalid_card_date);
                        return;
                    }

                    mDm = DesfireManager.instance;
                    if (mDm == null) {
                        mDm = new DesfireManager();
                        DesfireManager.instance = mDm;
                    } else {
                        Intrinsics.checkNotNull(mDm);
                    }

                    // Fills records from the card. A non-zero status ends the read before
                    // movements is built.
                    result = mDm.readAllFiles(records, 0);
                    if (result != 0) {
                        this.showError(R.string.error_check_balance);
                        return;
                    }

                    // The list is rebuilt on each read that gets this far, so only the current
                    // card's records are kept for the dialog.
                    this.movements = new ArrayList<>();
                    for (FileRecord it : records) {
                        Movement data = new Movement();
                        MovementType.Companion movementTypes = MovementType.Companion;
                        Intrinsics.checkNotNull(it);
                        // The movement type is taken from the first byte of the record's type
                        // field.
                        data.setType(movementTypes.fromValue(it.getType()[0]));
                        DataUtils recordUtils = DataUtils.INSTANCE;
                        Log.d("MainActivity", Intrinsics.stringPlus("FECHA: ", recordUtils.toHex(it.getDateTime())));
                        // The unpacked date has 3 parts (year, month, day) or 6 (plus hour,
                        // minute, second). Any other length stops the whole read with the
                        // invalid-date message. The month is reduced by 1 because Calendar months
                        // start at 0, so a stored 1 becomes January. In the 3-part case only the
                        // date fields are set, so the time of day keeps the values from when the
                        // calendar was created.
                        int[] dateArr = recordUtils.uncompactDateTime(it.getDateTime());
                        GregorianCalendar calendar = new GregorianCalendar();
                        int length = dateArr.length;
                        if (length != 3) {
                            if (length != 6) {
                                this.showError(R.string.invalid_card_date);
                                return;
                            }
                            calendar.set(dateArr[0], dateArr[1] - 1, dateArr[2], dateArr[3], dateArr[4], dateArr[5]);
                        } else {
                            calendar.set(dateArr[0], dateArr[1] - 1, dateArr[2]);
                        }
                        // Formatted with the device's default locale, so day and month names
                        // follow the phone's language.
                        data.setDate(new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss", Locale.getDefault())
                                .format(new Date(calendar.getTimeInMillis())));
                        // The station is found through the location catalog from the record's raw
                        // location value.
                        data.setLocation(StationLocation.Companion.fromValue(it.getLocation()));
                        // ByteBuffer reads big-endian, so the first two amount bytes become a
                        // signed short. Bytes 0x01 and 0xF4 give 500. Fewer than two bytes throw
                        // BufferUnderflowException, which the outer catch turns into the error
                        // screen.
                        short amount = ByteBuffer.wrap(it.getAmount()).getShort();
                        EventType.Companion eventTypes = EventType.Companion;
                        // Events other than the two BPD types are money and are shown in
                        // hundredths: 500 becomes "$5.00". The two BPD event types show the value
                        // as a trip count, using the singular string when the amount is exactly 1
                        // and the plural string otherwise.
                        if (eventTypes.fromValue(it.getEvent()[0]) != EventType.BPD_EVENTO && eventTypes.fromValue(it.getEvent()[0]) != EventType.CONTRATO_BPD) {
                            String formattedAmount = String.format("$%.2f", Arrays.copyOf(new Object[]{Float.valueOf((float) amount / 100)}, 1));
                            Intrinsics.checkNotNullExpressionValue(formattedAmount, "java.lang.String.format(format, *args)");
                            data.setAmount(formattedAmount);
                        } else {
                            data.setAmount(amount == 1
                                    ? this.getString(R.string.trip, Short.valueOf(amount))
                                    : this.getString(R.string.trips, Short.valueOf(amount)));
                        }
                        ArrayList<Movement> movementList = this.movements;
                        if (movementList != null) {
                            movementList.add(data);
                        }
                    }

                    // A profile type byte of 0 skips the two card-info reads and the extra balance
                    // files. secondaryFile and primaryFile then keep their defaults, and
                    // creditBuffer's BPD balances stay as the wallet read left them.
                    if (profileInfo.getProfileType()[0] != 0) {
                        mDm = DesfireManager.instance;
                        if (mDm == null) {
                            mDm = new DesfireManager();
                            DesfireManager.instance = mDm;
                        } else {
                            Intrinsics.checkNotNull(mDm);
                        }

                        // Both info reads must succeed, and their first status bytes decide
                        // whether the extra files are read.
                        if (mDm.readCardInfoAlt(altCardInfo) != 0) {
                            this.showError(R.string.error_check_balance);
                            return;
                        }

                        mDm = DesfireManager.instance;
                        if (mDm == null) {
                            mDm = new DesfireManager();
                            DesfireManager.instance = mDm;
                        } else {
                            Intrinsics.checkNotNull(mDm);
                        }

                        result = mDm.readCardInfo(cardInfo);
                        if (result != 0) {
                            this.showError(R.string.error_check_balance);
                            return;
                        }

                        // A status byte of 1 in either info file is enough to read the wallet
                        // balance and both date files.
                        if (altCardInfo.getStatus()[0] == 1 || cardInfo.getStatus()[0] == 1) {
                            mDm = DesfireManager.instance;
                            if (mDm == null) {
                                mDm = new DesfireManager();
                                DesfireManager.instance = mDm;
                            } else {
                                Intrinsics.checkNotNull(mDm);
                            }

                            // Fills the same creditBuffer again; its BPD balances and the two
                            // files' dates decide later whether the BPD lines are shown.
                            if (mDm.readWalletBalance(creditBuffer) != 0) {
                                this.showError(R.string.error_check_balance);
                                return;
                            }

                            mDm = DesfireManager.instance;
                            if (mDm == null) {
                                mDm = new DesfireManager();
                                DesfireManager.instance = mDm;
                            } else {
                                Intrinsics.checkNotNull(mDm);
                            }

                            if (mDm.readSecondaryFile(secondaryFile) != 0) {
                                this.showError(R.string.error_check_balance);
                                return;
                            }

                            mDm = DesfireManager.instance;
                            if (mDm == null) {
                                mDm = new DesfireManager();
                                DesfireManager.instance = mDm;
                            } else {
                                Intrinsics.checkNotNull(mDm);
                            }

                            result = mDm.readPrimaryFile(primaryFile);
                            if (result != 0) {
                                this.showError(R.string.error_check_balance);
                                return;
                            }
                        }
                    }
                } else {
                    // Only DESFire EV1/EV2 cards are read; any other type ends in the error screen
                    result = 3845;
                }

                LinearLayout waitLayout = this.layoutWait;
                if (waitLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutWait");
                    throw null;
                }
                // The wait layout is hidden for both outcomes; the success branch or showError
                // then decides what shows.
                waitLayout.setVisibility(View.GONE);
                // result is 0 only when the DESFire branch finished every read it started, so the
                // success views are filled only from a complete read.
                if (result == 0) {
                    // Uses the same credit minus debit as the formatted balance. Only a negative
                    // result changes the text colour, and nothing in this method sets it back.
                    if (creditBuffer.getCredit() - creditBuffer.getDebit() < 0.0F) {
                        TextView balanceView = this.textSuccessBalance;
                        if (balanceView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textSuccessBalance");
                            throw null;
                        }

                        balanceView.setTextColor(this.getResources().getColor(R.color.negative_balance, this.getTheme()));
                    }

                    Log.d("MainActivity", Intrinsics.stringPlus("cardLogic: Balance = ", creditBuffer.getBalance()));
                    TextView balanceView = this.textSuccessBalance;
                    if (balanceView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textSuccessBalance");
                        throw null;
                    }

                    // The card_balance string wraps the balance text formatted earlier, so the
                    // shown value and the log line match.
                    balanceView.setText(this.getString(R.string.card_balance, creditBuffer.getBalance()));
                    TextView shownBalanceView = this.textSuccessBalance;
                    if (shownBalanceView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textSuccessBalance");
                        throw null;
                    }

                    shownBalanceView.setVisibility(View.VISIBLE);
                    TextView uidView = this.textSuccessUID;
                    if (uidView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textSuccessUID");
                        throw null;
                    }

                    String uidCard = details.getUidCard();
                    Intrinsics.checkNotNullExpressionValue(uidCard, "details.uidCard");
                    Locale locale = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                    // The UID is shown in upper case using the default locale.
                    String upperUid = uidCard.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(upperUid, "(this as java.lang.String).toUpperCase(locale)");
                    uidView.setText(this.getString(R.string.card_uid, upperUid));
                    TextView profileView = this.textSuccessProfile;
                    if (profileView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textSuccessProfile");
                        throw null;
                    }

                    // The profile text comes from the catalog entry for the first profile type
                    // byte.
                    profileView.setText(this.getString(R.string.profile_type, ProfileType.Companion.fromValue(profileInfo.getProfileType()[0])));
                    DataUtils displayUtils = DataUtils.INSTANCE;
                    // uncompactDate returns year, month and day at indexes 0, 1 and 2, and they
                    // are printed in reverse as day/month/year. Day 7 and month 3 become "07/03/"
                    // followed by the four-digit year.
                    int[] validityCard = displayUtils.uncompactDate(cardData.getData());
                    String cardValidity = String.format("%02d/%02d/%04d", Arrays.copyOf(new Object[]{Integer.valueOf(validityCard[2]), Integer.valueOf(validityCard[1]), Integer.valueOf(validityCard[0])}, 3));
                    Intrinsics.checkNotNullExpressionValue(cardValidity, "java.lang.String.format(format, *args)");
                    TextView cardValidityView = this.textSuccessValidityCard;
                    if (cardValidityView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textSuccessValidityCard");
                        throw null;
                    }

                    cardValidityView.setText(this.getString(R.string.card_validity, cardValidity));
                    // The profile validity is formatted the same way from the profile info's date.
                    int[] validityProfile = displayUtils.uncompactDate(profileInfo.getProfileValidity());
                    String profileValidity = String.format("%02d/%02d/%04d", Arrays.copyOf(new Object[]{Integer.valueOf(validityProfile[2]), Integer.valueOf(validityProfile[1]), Integer.valueOf(validityProfile[0])}, 3));
                    Intrinsics.checkNotNullExpressionValue(profileValidity, "java.lang.String.format(format, *args)");
                    TextView profileValidityView = this.textSuccessValidityProfile;
                    if (profileValidityView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("textSuccessValidityProfile");
                        throw null;
                    }

                    profileValidityView.setText(this.getString(R.string.profile_validity, profileValidity));
                    LinearLayout successLayout = this.layoutSuccess;
                    if (successLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("layoutSuccess");
                        throw null;
                    }

                    successLayout.setVisibility(View.VISIBLE);
                    // BPD lines are considered only when the profile is not the general fare and
                    // compareDates of today with the profile validity returns 0. Otherwise the
                    // else branch hides the profile type, its validity and both BPD lines, even
                    // though the profile text was set above.
                    if (profileInfo.getProfileType()[0] != ProfileType.TARIFA_GENERAL.getValor() && displayUtils.compareDates(currentDate, profileInfo.getProfileValidity()) == 0) {
                        // Each BPD line needs its own file date to pass compareDates and a balance
                        // above zero. The date from that file is shown with the balance in the
                        // same day/month/year form.
                        if (displayUtils.compareDates(currentDate, secondaryFile.getData()) == 0 && creditBuffer.getBpdBalance() > 0) {
                            int[] dateSt = displayUtils.uncompactDate(secondaryFile.getData());
                            String bpdDate = String.format("%02d/%02d/%04d", Arrays.copyOf(new Object[]{Integer.valueOf(dateSt[2]), Integer.valueOf(dateSt[1]), Integer.valueOf(dateSt[0])}, 3));
                            Intrinsics.checkNotNullExpressionValue(bpdDate, "java.lang.String.format(format, *args)");
                            TextView bpdView = this.textSuccessBpdBalance;
                            if (bpdView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("textSuccessBpdBalance");
                                throw null;
                            }

                            bpdView.setText(this.getString(R.string.bpd_balance, Integer.valueOf(creditBuffer.getBpdBalance()), bpdDate));
                            TextView shownBpdView = this.textSuccessBpdBalance;
                            if (shownBpdView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("textSuccessBpdBalance");
                                throw null;
                            }

                            shownBpdView.setVisibility(View.VISIBLE);
                        } else {
                            TextView bpdView = this.textSuccessBpdBalance;
                            if (bpdView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("textSuccessBpdBalance");
                                throw null;
                            }

                            bpdView.setVisibility(View.GONE);
                        }

                        // Same test as above for the second balance, using the primary file's date
                        // and the bpd_balance string again.
                        if (displayUtils.compareDates(currentDate, primaryFile.getData()) == 0 && creditBuffer.getBpd2Balance() > 0) {
                            int[] dateBp = displayUtils.uncompactDate(primaryFile.getData());
                            String bpd2Date = String.format("%02d/%02d/%04d", Arrays.copyOf(new Object[]{Integer.valueOf(dateBp[2]), Integer.valueOf(dateBp[1]), Integer.valueOf(dateBp[0])}, 3));
                            Intrinsics.checkNotNullExpressionValue(bpd2Date, "java.lang.String.format(format, *args)");
                            TextView bpd2View = this.textSuccessBpd2Balance;
                            if (bpd2View == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("textSuccessBpd2Balance");
                                throw null;
                            }

                            bpd2View.setText(this.getString(R.string.bpd_balance, Integer.valueOf(creditBuffer.getBpd2Balance()), bpd2Date));
                            TextView shownBpd2View = this.textSuccessBpd2Balance;
                            if (shownBpd2View == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("textSuccessBpd2Balance");
                                throw null;
                            }

                            shownBpd2View.setVisibility(View.VISIBLE);
                        } else {
                            TextView bpd2View = this.textSuccessBpd2Balance;
                            if (bpd2View == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("textSuccessBpd2Balance");
                                throw null;
                            }

                            bpd2View.setVisibility(View.GONE);
                        }
                    } else {
                        TextView hiddenProfile = this.textSuccessProfile;
                        if (hiddenProfile == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textSuccessProfile");
                            throw null;
                        }

                        hiddenProfile.setVisibility(View.GONE);
                        TextView hiddenBpd = this.textSuccessBpdBalance;
                        if (hiddenBpd == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textSuccessBpdBalance");
                            throw null;
                        }

                        hiddenBpd.setVisibility(View.GONE);
                        TextView hiddenBpd2 = this.textSuccessBpd2Balance;
                        if (hiddenBpd2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textSuccessBpd2Balance");
                            throw null;
                        }

                        hiddenBpd2.setVisibility(View.GONE);
                        TextView hiddenProfileValidity = this.textSuccessValidityProfile;
                        if (hiddenProfileValidity == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textSuccessValidityProfile");
                            throw null;
                        }

                        hiddenProfileValidity.setVisibility(View.GONE);
                    }

                    // The animation runs only on the success path, after all views are filled.
                    this.startDoneAnimation();
                } else {
                    // Non-DESFire cards reach this branch with their non-zero result and get the
                    // generic error.
                    this.showError(R.string.error_check_balance);
                }
            } catch (Exception e) {
                // Any Exception from parsing, formatting or the manager calls shows the generic
                // error, and readStarted stays true.
                this.showError(R.string.error_check_balance);
                e.printStackTrace();
            } finally {
                // The reader is closed after every attempt, whether it succeeded, returned early
                // with an error, or threw.
                DesfireManager mDm = DesfireManager.instance;
                if (mDm == null) {
                    mDm = new DesfireManager();
                    DesfireManager.instance = mDm;
                } else {
                    Intrinsics.checkNotNull(mDm);
                }

                mDm.closeReader();
            }
        }
    }

    @Override
    public void onPause() {
        DesfireManager mDm = DesfireManager.instance;
        if (mDm == null) {
            mDm = new DesfireManager();
            DesfireManager.instance = mDm;
        } else {
            Intrinsics.checkNotNull(mDm);
        }

        // Needs the same library reference as onResume and throws the same way if onCreate never
        // assigned it.
        NfcLib libInstance = mDm.m_libInstance;
        if (libInstance == null) {
            Intrinsics.throwUninitializedPropertyAccessException("m_libInstance");
            throw null;
        }

        // Counter bookkeeping of the NFC library
        int counter = NfcLib.stateIndex + 53;
        int nextCounter = counter % 128;
        NfcLib.stateCounter = nextCounter;
        int parity = counter % 2;
        // Dispatch is turned off for the library's activity, matching the one onResume turned it
        // on for; when it is null only super.onPause runs.
        Activity activity = libInstance.activity;
        try {
            if (activity != null) {
                nextCounter += 119;
                NfcLib.stateIndex = nextCounter % 128;
                if (nextCounter % 2 == 0) {
                    NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
                    // This branch always fails with a NullPointerException
                    Objects.requireNonNull(null);
                    throw null;
                }

                // Uses the same two checks as onResume, so the same devices and adapter states
                // lead into the catch below.
                NfcAdapter defaultAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
                if (defaultAdapter == null) {
                    throw new NfcUnavailableException();
                }

                int checkCounter = NfcLib.stateCounter + 51;
                NfcLib.stateIndex = checkCounter % 128;
                int checkParity = checkCounter % 2;
                if (!defaultAdapter.isEnabled()) {
                    throw new NfcDisabledException();
                }

                // Android requires foreground dispatch to be disabled while the activity is still
                // resumed, which is why this runs before super.onPause.
                defaultAdapter.disableForegroundDispatch(activity);
                int finalCounter = NfcLib.stateCounter + 55;
                NfcLib.stateIndex = finalCounter % 128;
                int finalParity = finalCounter % 2;
            }
        } catch (NfcUnavailableException | NfcDisabledException e) {
            // Without an enabled adapter there is no dispatch to disable.
        }

        // Reached on every path through the try, including the caught exceptions.
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // readCard blocks this callback on the UI thread until the card read and the reader close
        // are done.
        this.readCard(intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawerLayout");
            throw null;
        }
        // Back closes an open start drawer first and only otherwise
        // leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            DrawerLayout openDrawer = this.drawerLayout;
            if (openDrawer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("drawerLayout");
                throw null;
            }
            openDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The id is boxed so a null view gives null and falls through to the log in the last
        // branch.
        Integer viewId = v != null ? v.getId() : null;
        if (viewId != null && viewId == R.id.button_check_balance_view_movements) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // An existing dialog with the same tag is removed in the same transaction, so opening
            // it again replaces it instead of stacking a second copy.
            Fragment prev = this.getSupportFragmentManager().findFragmentByTag("movement_dialog");
            if (prev != null) {
                ft.remove(prev);
            }

            // Putting the transaction on the back stack lets Back dismiss the dialog and undo the
            // removal above.
            ft.addToBackStack(null);
            ArrayList<String> jsonStrings = new ArrayList<>();
            ArrayList<Movement> movementList = this.movements;
            // Throws if no read has filled movements; otherwise each Movement is turned into a
            // JSON string, because the Bundle carries them as a string list under the key
            // "movements".
            Intrinsics.checkNotNull(movementList);
            for (Movement it : movementList) {
                jsonStrings.add(gson.toJson(it));
            }

            Bundle args = new Bundle();
            args.putStringArrayList("movements", jsonStrings);
            MovementsDialogFragment dialog = new MovementsDialogFragment();
            dialog.setArguments(args);
            dialog.show(ft, "movement_dialog");
        } else if (viewId != null && viewId == R.id.button_check_balance_close) {
            // recreate builds a new instance, so readStarted, movements and every layout go back
            // to the state onCreate sets up, and the next tag is read again.
            this.recreate();
        } else {
            Log.e("MainActivity", "onClick: Unsupported click option");
        }

    }

    /**
     * Asks the update manager for update info without waiting. UpdateListener gets the result on
     * the main thread only if the task succeeds; no failure listener is added.
     */
    public final void checkForUpdates() {
        AppUpdateManager manager = this.appUpdateManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
            throw null;
        } else {
            Task<AppUpdateInfo> updateInfoTask = manager.getAppUpdateInfo();
            Intrinsics.checkNotNullExpressionValue(updateInfoTask, "appUpdateManager.appUpdateInfo");
            UpdateListener listener = new UpdateListener(this);
            // TaskExecutors.MAIN_THREAD runs the listener on the UI thread, so it can start UI
            // flows from this activity.
            updateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for UpdateListener's request code are handled; other request codes only
        // reach super.
        if (requestCode == UpdateListener.REQUEST_CODE) {
            // A cancelled flow or RESULT_FIRST_USER starts a new update check, RESULT_OK shows a
            // long toast, and any other code only reaches the log below.
            switch (resultCode) {
                case RESULT_CANCELED:
                    this.checkForUpdates();
                    break;
                case RESULT_OK:
                    Toast.makeText(this, R.string.update_app_successfully, Toast.LENGTH_LONG).show();
                    break;
                case RESULT_FIRST_USER:
                    this.checkForUpdates();
            }
            // Every result other than RESULT_OK is logged with its code, including the two that
            // start a new check.
            if (resultCode != RESULT_OK) {
                Log.d("MainActivity", "Update flow failed! Result code: " + resultCode);
            }
        }

    }
}
