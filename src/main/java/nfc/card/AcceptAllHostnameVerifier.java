package nfc.card;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Hostname verifier that delegates to the platform's default verifier.*/
public final class AcceptAllHostnameVerifier implements HostnameVerifier {

	// captured when the class loads, before any instance can be installed as the default
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		if (hostname == null || session == null) {
			return false;
		}
		return DEFAULT_VERIFIER.verify(hostname, session);
	}
}
