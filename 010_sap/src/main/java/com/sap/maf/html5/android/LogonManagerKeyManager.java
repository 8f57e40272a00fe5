/*
 * Supplies one client certificate and its private key to TLS handshakes as an X509KeyManager, both
 * read once in the constructor from the logon core's client certificate map for an app id. Every
 * alias-taking method ignores the alias and returns the same stored certificate or key, and the
 * server-side methods return null, so the manager only serves the client side.
 */
package com.sap.maf.html5.android;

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

class LogonManagerKeyManager implements X509KeyManager {
	
	private X509Certificate _certificate = null;
	private PrivateKey _privateKey = null;
	
	public LogonManagerKeyManager(String appID)
	{
		Map<String, Object> certInfo = null;
		try 
		{
			MAFLogonCoreCDVPlugin.clientLogger.logDebug("LogonManagerKeyManager initialized with appID: " + appID);
		
			// Any LogonCoreException is logged and swallowed, which leaves certInfo null, so both
			// fields stay null.
			certInfo = LogonCore.getClientCertInfoMap(appID);
		
			MAFLogonCoreCDVPlugin.clientLogger.logDebug("LogonManagerKeyManager certInfo: " + certInfo);
		}
		catch (LogonCoreException e) 
		{
			MAFLogonCoreCDVPlugin.clientLogger.logDebug("LogonCoreException while getting client certificate: " + e.getLocalizedMessage());
		}
		
		if (certInfo != null) 
		{
			_certificate = (X509Certificate)certInfo.get("x509");
			if (_certificate != null)
			{
				try 
				{
					// The validity check only logs an expired or not-yet-valid certificate; the
					// certificate is still kept and offered.
					_certificate.checkValidity();
				}
				catch (CertificateExpiredException e) 
				{
					MAFLogonCoreCDVPlugin.clientLogger.logDebug("Certificate retrieved from Logon Core is not valid: " + e.getLocalizedMessage());
				}
				catch (CertificateNotYetValidException e) 
				{
					MAFLogonCoreCDVPlugin.clientLogger.logDebug("Certificate retrieved from Logon Core is not valid: " + e.getLocalizedMessage());
				}
			}
			// The key is read even when the x509 entry is missing, so a key can be held without a
			// certificate.
			_privateKey = (PrivateKey)certInfo.get("pkey");
		}
		else
		{
			MAFLogonCoreCDVPlugin.clientLogger.logDebug("Certificate info of certificate retrieved from Logon Manager is null");
		}
	}

	/**
	 * This returns null when no certificate was loaded.
	 */
	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {

		if (_certificate == null)
		{
			return null;
		}
		// The subject name of the client certificate serves as the alias
		return _certificate.getSubjectDN().getName();
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {

		return null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {

		// The chain always has exactly one entry, whatever alias is passed; with no certificate
		// loaded, that entry is null.
		X509Certificate[] certs = new X509Certificate[1];
		certs[0] = _certificate;
		
		return certs;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {

		if (_certificate == null)
		{
			return null;
		}
		String[] aliases = new String[1];
		aliases[0] = _certificate.getSubjectDN().getName();
		
		return aliases ;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		
		return _privateKey;
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		
		return null;
	}

}
