package com.sap.smp.client.android.certificateprovider;

import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * CertificateProvider client library is designed to provide flexibility for
 * developer to use differnt certificate provider. It achieves this flexibility by the
 * easy plug and play like structure where any new certificate provider can be added later
 * with change to clients.
 * 
 * <pre>
 * <b>Note: </b> All developers using CertificateProvider client library must ensure that
 * XXX_clientcertificate.aar file which contains certificate provider specific implementation
 * of "CertificateProvider" interface is available on classpath. The client application is 
 * responsible to provide the initial parameters required by the CertificateProvider while 
 * initializing the SAPSDK
 * </pre>
 *
 */
public interface CertificateProvider {
	
	/**
	 * Initialize the provider for usage. This method is expected to be called once per
	 * SAPSDK initialization
	 * 
	 * @param listener
	 *            An instance of {@link CertificateProviderListener} which receives
	 *            event call backs from CertificateProvider
	 * 
	 * @throws CertificateProviderException 
	 * 
	 */
	public void initialize(final CertificateProviderListener listener) throws CertificateProviderException;
	
	
	/**
	 * 
	 * Returns the stored certificate. If there is no stored certificate it returns null. 
	 * If you need a certificate you must call initialize first.
	 * 
	 * @return
	 * 			X509KeyManager - Object encapsulating certificate
	 */
	public X509KeyManager getStoredCertificate();
	
	
	/**
	 * This method is responsible for triggering the certificate retrieval from 
	 * the respective certificate provider and deleting the stored certificate.
	 */
	public void deleteStoredCertificate();
	
	
	/**
	 * <pre>
	 * <b>Note: </b> This API is deprecated. Please use API {@link CertificateProvider#initialize(CertificateProviderListener)} instead.
	 * </pre>
	 * Sets the initial set of parameters required by a CertificateProvider to function. 
	 * This method is expected to be called once at the start of the client application.
	 * @param params
	 *            -  Key Value pair to be used by the CertificateProvider to function
	 * 
	 */
	@Deprecated
	public void setParameters(final Map params);
	
	
	
	/**
	 * <pre>
	 * <b>Note: </b> This API is deprecated. Please use API {@link CertificateProvider#initialize(CertificateProviderListener)} instead.
	 * </pre>
	 * 
	 * Gets the certificate; generates it if certificate doesn't exist. 
	 * @param listener
	 *            Receives the result of the certificate retrieval
	 *
	 */
	@Deprecated
	public void getCertificate(final CertificateProviderListener listener);
	
}
