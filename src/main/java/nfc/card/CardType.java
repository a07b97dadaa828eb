/*
 * Lists every card family a detector can report, each paired with display text that getTagName
 * returns. NfcLib.getCardType returns UnknownCard in three cases: the intent has no tag, no reader
 * fits the tag, or no detector recognises the card. A detector that answers null or UnknownCard
 * lets the loop go on to the next detector, so only another constant ends the search.
 */
package nfc.card;

/** The card families the detectors tell apart. */
public enum CardType {
    /**
     * This fallback is treated like null by NfcLib's detector loop, so a detector that has
     * recognised a card must return some other constant.
     */
    UnknownCard("Unknown card"),
    DESFireEV1("DESFire EV1"),
    DESFireEV2("DESFire EV2"),
    DESFireEV3("DESFire EV3"),
    DESFireLight("DESFire Light"),
    MIFAREIdentity("MIFARE Identity"),
    NTAG424DNA("NTAG 424 DNA"),
    NTAG424DNATagTamper("NTAG 424 DNA TagTamper"),
    NTag413DNA("NTAG 413 DNA"),
    PlusSL0("MIFARE Plus SL0"),
    PlusSL1("MIFARE Plus SL1"),
    PlusSL3("MIFARE Plus SL3"),
    PlusEV1SL0("MIFARE Plus EV1 SL0"),
    PlusEV1SL1("MIFARE Plus EV1 SL1"),
    PlusEV1SL3("MIFARE Plus EV1 SL3"),
    PlusEV2SL0("MIFARE Plus EV2 SL0"),
    PlusEV2SL1("MIFARE Plus EV2 SL1"),
    PlusEV2SL3("MIFARE Plus EV2 SL3"),
    Ultralight("MIFARE Ultralight"),
    UltralightC("MIFARE Ultralight C"),
    UltralightEV1_11("MIFARE Ultralight EV1 11"),
    UltralightEV1_21("MIFARE Ultralight EV1 21"),
    UltralightNano_40("MIFARE Ultralight Nano 40"),
    UltralightNano_48("MIFARE Ultralight Nano 48"),
    NTag203X("NTAG 203x"),
    NTag210("NTAG 210"),
    NTag210u("NTAG 210u"),
    NTag212("NTAG 212"),
    NTag213("NTAG 213"),
    NTag213F("NTAG 213 F"),
    NTag213TagTamper("NTAG 213 TT"),
    NTag215("NTAG 215"),
    NTag216("NTAG 216"),
    NTag216F("NTAG 216 F"),
    NTagI2C1K("NTAG I2C 1K"),
    NTagI2C2K("NTAG I2C 2K"),
    NTagI2CPlus1K("NTAG I2C plus 1K"),
    NTagI2CPlus2K("NTAG I2C plus 2K"),
    ICodeSLI("ICODE SLI"),
    ICodeSLIS("ICODE SLI-S"),
    ICodeSLIL("ICODE SLI-L"),
    ICodeSLIX("ICODE SLIX"),
    ICodeSLIX2("ICODE SLIX2"),
    ICodeSLIXS("ICODE SLIX-S"),
    ICodeSLIXL("ICODE SLIX-L"),
    ICodeDNA("ICODE DNA"),
    NTAG5Switch("NTAG 5 switch"),
    NTAG5Link("NTAG 5 link"),
    NTAG5Boost("NTAG 5 boost");

    /**
     * Each constant passes a literal here, so the text is never null and never changes after the
     * enum is loaded.
     */
    private final String tagName;

    CardType(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
}
