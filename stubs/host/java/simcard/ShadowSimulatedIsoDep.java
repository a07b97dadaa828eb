package simcard;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Stand-in for the phone's NFC controller talking ISO 14443-4 to a card: IsoDep on a tag made by
 * {@link SimulatedCard#toTag()} talks to that simulated card.
 */
@Implements(IsoDep.class)
public class ShadowSimulatedIsoDep extends ShadowIsoDep {

    @RealObject
    private IsoDep realIsoDep;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        SimulatedCard card = SimulatedCard.of(realIsoDep.getTag());
        if (card == null) {
            return super.transceive(data);
        }
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
        return card.transceiveIsoDep(data);
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        SimulatedCard card = SimulatedCard.of(realIsoDep.getTag());
        return card == null ? null : card.historicalBytes();
    }
}
