package com.sap.smp.client.android.certificateprovider;

import java.util.Map;

/**
 * A {@link CertificateProviderListener} that is also told the outcome of
 * {@link CertificateProvider#initialize(CertificateProviderListener)}: the parameters the provider
 * wants kept in the client's secure store, or why the initialization failed.
 */
public interface CertificateProviderListenerPlus extends CertificateProviderListener {

	/**
	 * The provider is initialized and has a certificate.
	 * 
	 * @param paramsForStore
	 *            parameters the client should keep in its secure store and hand back to
	 *            {@link CertificateProvider#setParameters(Map)} on later starts; may be null
	 */
	public void initializationComplete(Map<Object, Object> paramsForStore);

	/**
	 * The provider could not be initialized.
	 * 
	 * @param errorCode
	 *            CertificateProvider specific error code
	 * @param errorMessage
	 *            CertificateProvider specific error message
	 */
	public void initializationFailed(int errorCode, String errorMessage);
}
