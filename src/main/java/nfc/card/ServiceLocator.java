package nfc.card;

import crypto.AesCrypto;
import crypto.cmac.AppLogger;
import crypto.cmac.ByteUtils;

import nfc.connection.CardConnection;

/** The modules the library hands to its card objects: the tag's reader, the logger, AES and the byte helper. */
public class ServiceLocator {

    /**
     * One shared helper: all three static getters return this same object.
     */
    private static final ByteUtils BYTE_UTILS = new ByteUtils();

    /** The tag's reader (app.update.PlayCoreDelegate); {@code fallback} is the same object. */
    public CardConnection connection;
    public CardConnection fallback;
    /** The library logger; {@code source} is the same object. */
    public AppLogger logger;
    public AppLogger source;
    /** The AES provider (crypto.cmac.AesCryptoImpl), set by NfcLib. */
    public AesCrypto cipher;

    /**
     * cipher stays null until the caller sets it, as NfcLib does right after construction.
     */
    public ServiceLocator(CardConnection reader) {
        this.connection = reader;
        this.fallback = reader;
        this.logger = new AppLogger();
        this.source = this.logger;
    }

    public static ByteUtils getProvider() {
        return BYTE_UTILS;
    }

    public static ByteUtils getSource() {
        return BYTE_UTILS;
    }

    public static ByteUtils getUtility() {
        return BYTE_UTILS;
    }
}
