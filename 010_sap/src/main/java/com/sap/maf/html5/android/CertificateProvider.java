package com.sap.maf.html5.android;

import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * Source of a client certificate, handed out as an X509KeyManager. getCertificate reports its
 * result through the listener instead of returning it, while getStoredCertificate returns directly
 * and throws when nothing is stored. The meaning of the parameter map's keys is set by each
 * implementation.
 */
public interface CertificateProvider {

    /**
     * Provides parameters for getting the certificate from local database/resources.
     *
     * @param properties properties for accessing the local source.
     *                   The meaning of keys and values of this map is defined by implementation of this interface.
     * @throws CertificateProviderException if the needed parameters were not provided properly.
     */
    public void setParameters(Map properties) throws CertificateProviderException;

    /**
     *
     *
     * @param listener object of client class, that implements the interface {@link CertificateProviderListener}
     * @throws CertificateProviderException
     */
    public void getCertificate(CertificateProviderListener listener) throws CertificateProviderException;

    /**
     * fetches previously stored certificate.
     *
     * @return object of type KeyManager
     * @throws CertificateProviderException if there is no certificate in local database.
     */
    public X509KeyManager getStoredCertificate() throws CertificateProviderException;

    /**
     * deletes previously stored certificate.
     *
     * @throws CertificateProviderException
     */
    public void deleteStoredCertificate() throws CertificateProviderException;
}
