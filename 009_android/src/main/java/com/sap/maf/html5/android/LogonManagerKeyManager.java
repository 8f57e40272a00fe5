package com.sap.maf.html5.android;

import static com.sap.maf.html5.android.MAFLogonCoreCDVPlugin.clientLogger;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreException;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * Implements the X509KeyManager interface for working with client-certificate-based authentication.
 * This class retrieves the certificate from a LogonManager instance, and returns it when the server asks. 
 * It only returns 1 certificate.
 */
class LogonManagerKeyManager implements X509KeyManager {
	private X509Certificate _certificate = null;
	private PrivateKey _privateKey = null;
	
	/**
	 * Any failure to get or validate the certificate ends construction with a Reason, so no
	 * instance exists without a certificate.
	 */
	public LogonManagerKeyManager(String appID) throws LogonManagerKeyManagerException{
		Map<String, Object> certInfo = null;
		try {
			clientLogger.logDebug("LogonManagerKeyManager initialized with appID: " + appID);

			certInfo = LogonCore.getClientCertInfoMap(appID);
			clientLogger.logDebug("LogonManagerKeyManager certInfo: " + certInfo);
			
		} catch (LogonCoreException e) {
			clientLogger.logDebug("LogonCoreException while getting client certificate: " + e.getLocalizedMessage());
			throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.LOGONEXCEPTION, e);
		}
		
		if(certInfo == null) {
			clientLogger.logError("Certificate info of certificate retrieved from Logon Manager is null");
			throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.NOCERTIFICATE);
		}
		
		// The certificate and key are read from the "x509" and "pkey" entries. A value of another
		// type makes the cast throw.
		_certificate = (X509Certificate) certInfo.get("x509");
		
		if(_certificate != null) {
			try {
				// Validity is checked against the current time only here. A certificate that
				// expires after construction is still returned.
				_certificate.checkValidity();
			} catch (CertificateExpiredException e) {
				clientLogger.logDebug("Certificate retrieved from Logon Core is not valid: " + e.getLocalizedMessage());
				throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.CERTNOTVALID, e);
			} catch (CertificateNotYetValidException e) {
				clientLogger.logDebug("Certificate retrieved from Logon Core is not valid: " + e.getLocalizedMessage());
				throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.CERTNOTVALID, e);
			}
			// The private key is not checked and stays null if the map has no "pkey" entry.
			_privateKey = (PrivateKey) certInfo.get("pkey");
		}
		else {
			clientLogger.logDebug("Certificate retrieved from Logon Manager is null");
			throw new LogonManagerKeyManagerException(LogonManagerKeyManagerException.Reason.NOCERTIFICATE);
		}
	}
	
	/**
	 * Returns the subject DN of the certificate. Since there's only 1 certificate provided to this KeyManager, this
	 * is the only one that can be returned.
	 */
	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers,
			Socket socket) {
		// The alias is the subject DN. getPrivateKey and getCertificateChain ignore the alias, so
		// any alias yields this one certificate and key.
		return _certificate.getSubjectDN().getName();
	}

	/**
	 * Not supported.
	 * @return null 
	 */
	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers,
			Socket socket) {
		return null;
	}

	/**
	 * Returns a X509Certificate chain containing exactly 1 certificate: the one provided by the LogonManager.
	 */
	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		return new X509Certificate[]{_certificate};
	}

	/**
	 * Return the subject DN of the certificate.
	 */
	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return new String[]{_certificate.getSubjectDN().getName()};
	}

	/**
	 * Returns the private key provided while creating the object; the alias is ignored.
	 */
	@Override
	public PrivateKey getPrivateKey(String alias) {
		return _privateKey;
	}

	/**
	 * Not supported
	 * @return null
	 */
	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}

}
