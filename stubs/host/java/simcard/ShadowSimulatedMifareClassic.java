package simcard;

import android.nfc.tech.MifareClassic;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in for the phone's NFC controller talking to a MIFARE Classic tag: MifareClassic on a tag made by
 * {@link SimulatedCard#toTag()} passes its commands on to that simulated card.
 */
@Implements(MifareClassic.class)
public class ShadowSimulatedMifareClassic extends ShadowBasicTagTechnology {

    @RealObject
    private MifareClassic realMifareClassic;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        SimulatedCard card = SimulatedCard.of(realMifareClassic.getTag());
        if (card == null) {
            throw new IOException("Transceive failed");
        }
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return card.transceiveMifareClassic(data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 253;
    }

    /** The simulated card answers at once, so no timeout applies. */
    @Implementation
    protected void setTimeout(int timeout) {
    }
}
