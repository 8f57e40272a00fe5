/*
 * Callback for an asynchronous certificate fetch: a key manager on success, or an error code and
 * message on failure.
 */
package com.sap.maf.tools.logon.logonui.api;

import javax.net.ssl.X509KeyManager;

public interface CertificateProviderListener {

	void onGetCertificateSuccess(final X509KeyManager keyManager);

	void onGetCertificateFailure(int errorCode, String errorMsg);

}
