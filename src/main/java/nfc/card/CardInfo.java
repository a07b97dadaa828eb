package nfc.card;

/** The CardInfo class contains info about NFC tag.*/
public class CardInfo {

    public byte[] uid = null;
    public int maxTransceiveLength = -1;
    public byte[] historicalBytes = null;
    public short dsfId = -1;
    public byte[] applicationData = null;
}
