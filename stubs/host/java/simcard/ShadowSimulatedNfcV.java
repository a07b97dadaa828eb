package simcard;

import android.nfc.tech.NfcV;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in for the phone's NFC controller talking ISO 15693 to a tag: NfcV on a tag made by
 * {@link SimulatedCard#toTag()} talks to that simulated card.
 */
@Implements(NfcV.class)
public class ShadowSimulatedNfcV extends ShadowBasicTagTechnology {

    @RealObject
    private NfcV realNfcV;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        SimulatedCard card = SimulatedCard.of(realNfcV.getTag());
        if (card == null) {
            throw new IOException("Transceive failed");
        }
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return card.transceiveNfcV(data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 253;
    }
}
