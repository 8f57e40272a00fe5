/*
 * Certificate provider that the plug-in creates from the class name in the manifest. It keeps its
 * state in static fields so the tests can read and check it whichever instance was used.
 * setParameters copies the parameters, and initialize builds an empty key manager, stores it and
 * reports it as issued to the parameters' "user". getCertificate answers the stored key manager,
 * or failure 7 once deleteStoredCertificate has cleared it. setParameters must run before
 * initialize, because initialize reads parameters.
 */
package com.sap.maf.html5.android;

import com.sap.smp.client.android.certificateprovider.CertificateProvider;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListener;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;

import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

/** The certificate provider an app hands to the plug-in: it issues an (empty) key manager on initialize. */
public class TestCertificateProvider implements CertificateProvider {

	/**
	 * Both fields are static and shared by all instances. They outlive a test, so a later test
	 * sees what an earlier one left unless it sets them again.
	 */
	static Map<Object, Object> parameters;
	static X509KeyManager stored;

	@Override
	public void initialize(CertificateProviderListener listener) {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, so the factory yields a key manager
			// that holds no keys.
			keyStore.load(null, null);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keyStore, new char[0]);
			stored = (X509KeyManager) factory.getKeyManagers()[0];
		} catch (Exception e) {
			// Any failure to build the key manager is rethrown unchecked, since initialize
			// declares no exceptions.
			throw new IllegalStateException(e);
		}
		((CertificateProviderListenerPlus) listener).initializationComplete(Collections.<Object, Object> singletonMap("issuedTo", parameters.get("user")));
	}

	@Override
	public X509KeyManager getStoredCertificate() {
		return stored;
	}

	@Override
	public void deleteStoredCertificate() {
		stored = null;
	}

	@Override
	public void setParameters(Map params) {
		// Copying the map keeps later changes to the caller's map out of the stored parameters.
		parameters = new HashMap<Object, Object>(params);
	}

	@Override
	public void getCertificate(CertificateProviderListener listener) {
		if (stored != null) {
			listener.onGetCertificateSuccess(stored);
		} else {
			// The code 7 and the message "no certificate" are what the tests expect in the
			// plug-in's error answer.
			listener.onGetCertificateFailure(7, "no certificate");
		}
	}
}
