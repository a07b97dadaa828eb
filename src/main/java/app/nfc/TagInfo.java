package app.nfc;

/**
 * What DesfireManager.activateTag finds out about the presented tag: its type name and UID.
 */
public final class TagInfo {
    /**
     * Both fields are public and null until set; the getters return them unchanged.
     */
    public String tagName;
    public String cardUid;

    public String getCardType() {
        return tagName;
    }

    public String getUidCard() {
        return cardUid;
    }
}
