package simcard;

import android.nfc.tech.NfcA;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Stand-in for the phone's NFC controller talking ISO 14443-3A to a tag: NfcA on a tag made by
 * {@link SimulatedCard#toTag()} talks to that simulated card.
 */
@Implements(NfcA.class)
public class ShadowSimulatedNfcA extends ShadowBasicTagTechnology {

    @RealObject
    private NfcA realNfcA;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        SimulatedCard card = SimulatedCard.of(realNfcA.getTag());
        if (card == null) {
            throw new IOException("Transceive failed");
        }
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return card.transceiveNfcA(data);
    }

    @Implementation
    protected int getMaxTransceiveLength() {
        return 253;
    }
}
