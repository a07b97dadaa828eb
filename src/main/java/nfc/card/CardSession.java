package nfc.card;

/** Key types of a DESFire application. */
public enum CardSession {
    /**
     * UNKNOWN is declared first, so its ordinal is 0.
     */
    UNKNOWN, TWO_KEY_THREEDES, THREE_KEY_THREEDES, AES128
}
