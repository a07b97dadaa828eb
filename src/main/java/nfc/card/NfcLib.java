package nfc.card;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;

import app.update.PlayCoreDelegate;

import com.ralvelor.nfclib.classic.MifareClassicConnection;

import crypto.cmac.AesCryptoImpl;

import exceptions.CryptoException;

import nfc.connection.IsoDepConnection;

import support.NfcSupport;

/** The NFC library's entry point: start-up, card-type detection and the modules of the last tag. */
public class NfcLib {

    /** Counters the host activity steps in onResume/onPause; stateIndex starts odd and the library never changes it. */
    public static int stateIndex = DetectionState.rotationIndex;
    public static int stateCounter = DetectionState.sessionCounter;

    private static NfcLib instance;

    /** The activity that receives the tags (foreground dispatch). */
    public Activity activity;

    private final DetectorRegistry registry = new DetectorRegistry();
    private final DetectionState state = new DetectionState();

    public static NfcLib getInstance() {
        // Created on the first call, without locking.
        if (instance == null) {
            instance = new NfcLib();
        }
        return instance;
    }

    /** Records the activity and opens the library's initialisation gates. */
    public void init(Activity activity, String appId, String appSecret) {
        this.activity = activity;
        NfcSupport.setInitialized(true);
    }

    /** Registers the card detectors, DESFire first. */
    public void start() {
        // Cleared first, so calling start again does not register each detector twice.
        registry.detectors.clear();
        // Order matters: the first detector that returns a known type wins.
        registry.detectors.add(new DesFireDetector());
        registry.detectors.add(new PlusDetector());
        registry.detectors.add(new NfcAPlusDetector());
        registry.detectors.add(new UltralightCardResolver());
        registry.detectors.add(new SliCardResolver());
    }

    /**
     * Runs the detectors that fit the intent's tag and returns the first type they know; UnknownCard when
     * none does. A detector's failure other than the library's CryptoException is passed on as one.
     */
    public CardType getCardType(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return CardType.UnknownCard;
        }
        // Only IsoDep, MIFARE Classic, NfcV and NfcA tags get a reader. Any other tag is
        // UnknownCard.
        IsoDepConnection reader = readerFor(tag);
        if (reader == null) {
            return CardType.UnknownCard;
        }
        ServiceLocator modules = new ServiceLocator(new PlayCoreDelegate(reader));
        modules.cipher = new AesCryptoImpl();
        // Stored before detection, so getModules returns this tag's modules whatever type comes
        // back.
        state.tag = tag;
        state.modules = modules;
        for (CardDetector detector : registry.detectors) {
            // A detector is skipped unless the reader is of its technology.
            if (!fits(detector, reader)) {
                continue;
            }
            detector.setTag(tag);
            CardType type;
            try {
                type = detector.detect(modules);
            } catch (CryptoException e) {
                throw e;
            } catch (RuntimeException e) {
                // The detector is told of the failure first, then the same exception is rethrown.
                detector.propagateError(e);
                throw e;
            }
            // Both null and UnknownCard mean: try the next detector.
            if (type != null && type != CardType.UnknownCard) {
                return type;
            }
        }
        return CardType.UnknownCard;
    }

    /** The modules (reader, logger, helpers) built for the last tag. */
    public ServiceLocator getModules() {
        return state.modules;
    }

    /**
     * The first technology found wins, so IsoDep, then MIFARE Classic, both come before NfcA.
     */
    private static IsoDepConnection readerFor(Tag tag) {
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep != null) {
            return new IsoDepReader(isoDep);
        }
        MifareClassic mifareClassic = MifareClassic.get(tag);
        if (mifareClassic != null) {
            return new MifareClassicConnection(mifareClassic);
        }
        NfcV nfcV = NfcV.get(tag);
        if (nfcV != null) {
            return new NfcVConnection(nfcV);
        }
        NfcA nfcA = NfcA.get(tag);
        if (nfcA != null) {
            return new NfcAReader(nfcA);
        }
        return null;
    }

    /** Each detector talks to one technology. */
    private static boolean fits(CardDetector detector, IsoDepConnection reader) {
        if (detector instanceof DesFireDetector || detector instanceof PlusDetector) {
            return reader instanceof IsoDepReader;
        }
        if (detector instanceof NfcAPlusDetector) {
            return reader instanceof MifareClassicConnection;
        }
        if (detector instanceof UltralightCardResolver) {
            return reader instanceof NfcAReader;
        }
        // Every other detector, such as SliCardResolver, only gets NfcV tags.
        return reader instanceof NfcVConnection;
    }
}
