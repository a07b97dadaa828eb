package nfc.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcV;

import com.ralvelor.nfclib.classic.MifareClassicConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simcard.SimulatedCard;

/** The NfcV and MIFARE Classic connections on simulated tags. */
@RunWith(RobolectricTestRunner.class)
public class TagConnectionsTest {

    private static final byte[] SLIX_UID = {0x5C, 0x3A, (byte) 0x91, 0x0F, 0x10, 0x01, 0x04, (byte) 0xE0};

    @Test
    public void nfcVReadInfoSendsAddressedGetSystemInformation() throws Exception {
        SimulatedCard card = SimulatedCard.load(new File("stubs/cards/icode-slix.txt"));
        NfcVConnection connection = new NfcVConnection(NfcV.get(card.toTag()));
        assertArrayEquals(SLIX_UID, connection.getTagInfo().uid);
        assertEquals(0, connection.getTagInfo().dsfId);
        connection.connect();

        byte[] info = connection.readInfo().data;

        byte[] sent = new byte[10];
        sent[0] = 0x22;
        sent[1] = 0x2B;
        System.arraycopy(SLIX_UID, 0, sent, 2, 8);
        assertArrayEquals(sent, card.lastCommand());
        // from the UID on: UID, DSFID, 28 blocks of 4 bytes
        assertArrayEquals(SLIX_UID, Arrays.copyOf(info, 8));
        assertArrayEquals(new byte[]{0x00, 27, 3}, Arrays.copyOfRange(info, 8, 11));
    }

    @Test
    public void mifareClassicConnectionReadsASectorAfterAuthentication() throws Exception {
        Tag tag = SimulatedCard.load(new File("stubs/cards/mifare-classic.txt")).toTag();
        MifareClassicConnection connection = new MifareClassicConnection(MifareClassic.get(tag));
        assertArrayEquals(new byte[]{(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4}, connection.getTagInfo().uid);
        connection.connect();
        // a connection to a newly detected tag leaves this one on its own tag
        new MifareClassicConnection(MifareClassic.get(SimulatedCard.load(new File("stubs/cards/mifare-classic.txt")).toTag()));
        assertTrue(connection.isConnected());

        byte[] authenticate = {0x60, 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4,
                -1, -1, -1, -1, -1, -1};
        assertEquals(0, connection.transceive(authenticate).length);
        assertArrayEquals("MiSaldo classic\0".getBytes(StandardCharsets.US_ASCII),
                connection.transceive(new byte[]{0x30, 0x04}));
    }
}
