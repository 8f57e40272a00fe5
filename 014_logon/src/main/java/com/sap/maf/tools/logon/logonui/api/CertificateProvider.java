/*
 * Supplies client certificates as an X509KeyManager: reads or deletes the stored one, or fetches
 * one asynchronously through a listener.
 */
package com.sap.maf.tools.logon.logonui.api;

import javax.net.ssl.X509KeyManager;

public interface CertificateProvider {

	X509KeyManager getStoredCertificate() throws CertificateProviderException;
	void getCertificate(CertificateProviderListener listener);
	void deleteStoredCertificate() throws CertificateProviderException; 

}
