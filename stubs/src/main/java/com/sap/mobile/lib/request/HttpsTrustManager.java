/*
 * Stand-in for the SDM request library's HttpsTrustManager (an outside library that cannot be had
 * here): only its holder of a client certificate and private key is used.
 */
package com.sap.mobile.lib.request;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class HttpsTrustManager {

	public static class HttpsClientCertInfo {
		private final X509Certificate certificate;
		private final PrivateKey privateKey;

		public HttpsClientCertInfo(X509Certificate certificate, PrivateKey privateKey) {
			this.certificate = certificate;
			this.privateKey = privateKey;
		}

		public X509Certificate getCertificate() {
			return certificate;
		}

		public PrivateKey getPrivateKey() {
			return privateKey;
		}
	}
}
