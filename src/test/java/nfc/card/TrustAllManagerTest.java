package nfc.card;

import static org.junit.Assert.assertThrows;

import java.security.cert.X509Certificate;

import org.junit.Test;

/** An empty certificate chain or authentication type is refused, not trusted. */
public class TrustAllManagerTest {

    @Test
    public void emptyChainOrAuthTypeIsRefused() {
        TrustAllManager manager = new TrustAllManager();

        assertThrows(IllegalArgumentException.class, () -> manager.checkServerTrusted(new X509Certificate[0], "RSA"));
        assertThrows(IllegalArgumentException.class, () -> manager.checkClientTrusted(null, "RSA"));
    }
}
