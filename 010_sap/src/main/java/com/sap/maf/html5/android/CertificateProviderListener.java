package com.sap.maf.html5.android;

import javax.net.ssl.X509KeyManager;

/**
 * Callbacks for a CertificateProvider. showUI takes an untyped Object, so implementations must
 * cast it to their own view type. The failure callback carries the same error code and message
 * pair as CertificateProviderException.
 */
public interface CertificateProviderListener {




    /**
     * The implementation of an instance of this class should show the necessary UI
     * for the user to select the files and enter the password.
     *
     * @param viewGroup of type Object. The view - group to show the UI
     * @throws CertificateProviderException if the UI could not be shown.
     */
    void showUI(Object viewGroup) throws CertificateProviderException;

    /**
     * called by the implementation of the interface when the certificate is
     * fully retrieved and can be used to access the backend systems.
     * @param keyManager
     */
    void onGetCertificateSuccess(X509KeyManager keyManager);

    /**
     * called by the implementation of the interface when getting certificate from the source fails.
     * @param errorCode
     * @param message
     */
    void onGetCertificateFailure(int errorCode, String message);

}
