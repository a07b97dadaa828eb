package nfc.connection;

import nfc.card.CardInfo;

/** A connection to one tag technology (IsoDep, NfcA, MIFARE Classic, NfcV). Errors are CryptoExceptions. */
public interface IsoDepConnection {

    boolean isConnected();

    void connect();

    void close();

    byte[] transceive(byte[] data);

    CardInfo getTagInfo();

    void setTimeout(long timeout);

    /**
     * A no-op by default; the readers here do not override it.
     */
    default void waitForConnection(long timeout) {
    }

    /** The tag's system information block (NfcV). */
    default TagData readInfo() {
        // Throws unless the reader overrides it.
        throw new UnsupportedOperationException("readInfo");
    }

    /** The answer of readInfo. */
    class TagData {
        public byte[] data;
    }
}
