/*
 * Validates client and server certificate chains with the platform's default X509 trust manager,
 * after rejecting a null or empty chain or authentication type with IllegalArgumentException. A
 * new TrustManagerFactory is built on every call and initialised with a null KeyStore, so it loads
 * the system default trust store.
 */
package nfc.card;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Checks certificates against the platform's default trust store.*/
public final class TrustAllManager implements X509TrustManager {

   @Override
   public final void checkClientTrusted(X509Certificate[] aCertificate, String authenticationType) throws CertificateException {
   	// IllegalArgumentException is unchecked, so bad input surfaces differently from a rejected
   	// chain, which comes back as CertificateException.
   	if (isMissing(aCertificate, authenticationType)) {
   		throw new IllegalArgumentException("Empty certificate chain or authentication type");
   	}
   	defaultTrustManager().checkClientTrusted(aCertificate, authenticationType);
   }

	@Override
	public final void checkServerTrusted(X509Certificate[] aCertificate, String authenticationType) throws CertificateException {
		if (isMissing(aCertificate, authenticationType)) {
			throw new IllegalArgumentException("Empty certificate chain or authentication type");
		}
		defaultTrustManager().checkServerTrusted(aCertificate, authenticationType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// If no default manager can be obtained, this reports no accepted issuers instead of
			// throwing.
			return new X509Certificate[0];
		}
	}

	private static boolean isMissing(X509Certificate[] aCertificate, String authenticationType) {
		return aCertificate == null || aCertificate.length == 0
				|| authenticationType == null || authenticationType.isEmpty();
	}

	/**
	 * Returns the first X509TrustManager that the default factory offers, and turns factory errors
	 * into CertificateException.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}
}
