/*
 * Connects the logon core to the ODP messaging client: it registers a user on the server in one of
 * three ways, removes that user, and reports outcomes to a LogonCoreListener. The constructor
 * initialises the ODP user manager and client connection for an application id and installs the
 * registration-result and HTTP-challenge listeners, so it has to run before register or
 * deregister. register picks a path from the context's user creation policy, and each path sets
 * the connection profile and then calls registerUser. A thrown error is reported at once as a
 * failure, while the server's answer comes back through UserRegistrationListener, which stores the
 * endpoint URL, reports success and starts the client. The field lgcCtx is shared by the
 * certificate path, that callback and updateAppSettings.
 */
package com.sap.maf.tools.logon.imo;

import android.content.Context;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.tools.logon.core.reg.LogonChannel;
import com.sap.maf.tools.logon.core.reg.RegistrationManager;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sybase.mo.MessagingClientException;
import com.sybase.mobile.lib.client.ODPAppSettings;
import com.sybase.mobile.lib.client.ODPClientConnection;
import com.sybase.mobile.lib.client.ODPClientListeners;
import com.sybase.mobile.lib.client.ODPException;
import com.sybase.mobile.lib.client.ODPUserManager;
import com.sybase.persistence.SSOCertManagerException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.Hashtable;

public class IMOChannel implements LogonChannel {

	/**
	 * Context read by the certificate path and written by the registration callback; set at
	 * construction and replaced by updateAppSettings(LogonCoreContext).
	 */
	private LogonCoreContext lgcCtx;
	private RegistrationManager regMan;
	private final static String LOG_TAG = "IMOChannel";
	private Context ctx = null;
	private LogonCoreListener lcListener = null;
	/**
	 * Copied from the context on each register call; decides whether a registration path installs
	 * the certificate challenge listener.
	 */
	private boolean isHttpsConnection = false;
	private final static String ERROR_SUP_REGISTRATION = "ERROR_SUP_REGISTRATION";
	private AppSettings appSettings;

	/**
	 * Leaves every field null and initialises no ODP singleton; use the full constructor before
	 * register, deregister or any registration callback.
	 */
	public IMOChannel() {

	}

	public IMOChannel(Context ctx, LogonCoreContext logonContext, String appId, LogonCoreListener lcListener, RegistrationManager regMan) {
		this.ctx = ctx;
		this.lgcCtx = logonContext;
		this.lcListener = lcListener;
		this.regMan = regMan;

		// Both ODP singletons must be initialised before the getInstance calls below and in the
		// registration paths; a failure here is only logged and construction carries on.
		try {
			ODPUserManager.initInstance(ctx, appId);
			ODPClientConnection.initInstance(ctx, appId);
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		}

		try {
			// The listener receives the registration result and uses lgcCtx and lcListener, so
			// both are assigned above before it can fire.
			ODPUserManager.getInstance().setUserRegistrationListener(new UserRegistrationListener());
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		}
		// Registers itself with ODPClientConnection as the HTTP auth challenge and HTTP error
		// listener; the object is not kept in a field.
		new SiteMinderHandler(ctx);
	}

	/**
	 * Builds a new channel on every call and repeats the ODP initialisation; it returns no shared
	 * instance.
	 */
	public IMOChannel getInstance(Context ctx, LogonCoreContext logonContext, String appId, LogonCoreListener lcListener, RegistrationManager regMan) {
		return new IMOChannel(ctx, logonContext, appId, lcListener, regMan);
	}

	@Override
	public void register(LogonCoreContext lgCtx) {
		isHttpsConnection = lgCtx.isHttps();
		boolean success = false;

		try {
			ODPUserManager.enableHTTPS(isHttpsConnection);
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		}

		try {
			// The certificate and manual policies are matched explicitly; any other policy value
			// takes the automatic path.
			if (lgCtx.getUserCreationPolicy().equals(LogonCore.UserCreationPolicy.certificate)) {
				doSUPCertificate(lgCtx);
			} else if (lgCtx.getUserCreationPolicy().equals(LogonCore.UserCreationPolicy.manual)) {
				doSUPManual(lgCtx);
			} else {
				doSUPAutomatic(lgCtx);
			}
			// Reached only when the chosen path returned without throwing; success itself is
			// reported later by UserRegistrationListener, not here.
			success = true;

		} catch (MessagingClientException ex) {
			MAFLogger.e(LOG_TAG, ex.getLocalizedMessage(), ex);
		} catch (SSOCertManagerException ex) {
			MAFLogger.e(LOG_TAG, ex.getLocalizedMessage(), ex);
		} catch (LogonCoreException ex) {
			MAFLogger.e(LOG_TAG, ex.getLocalizedMessage(), ex);
		} finally {
			if (!success) {
				lcListener.registrationFinished(false, "Registration faliled with exception!", -2, null);
			}
		}
	}

	@Override
	public void deregister(LogonCoreContext lgCtx) {
		// The argument is not used; logout works on the ODP singletons alone.
		try {
			doSUPLogout();
		} catch (LogonCoreException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		} catch (MessagingClientException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		}
	}

	private void doSUPAutomatic(LogonCoreContext lgCtx) throws LogonCoreException, MessagingClientException {
		MAFLogger.i(LOG_TAG, "Basic Authentication started");

		try {
			ODPUserManager liteUserManager = ODPUserManager.getInstance();

			String serverUrlStr = lgCtx.getHost();
			serverUrlStr = serverUrlStr.replace("https://", "");
			serverUrlStr = serverUrlStr.replace("http://", "");

			// With resource path "rp" and farm id "f1" the relay template becomes "/rp/f1/"; an
			// empty path leaves the template unset.
			if(lgCtx.getResourcePath().length()>0){
				liteUserManager.setRelayUrlTemplate("/"+lgCtx.getResourcePath()+"/"+lgCtx.getFarmId()+"/");
			}
			// The profile takes the host exactly as the context gives it, scheme included.
			liteUserManager.setConnectionProfile(lgCtx.getHost(), lgCtx.getPort(),
					lgCtx.getFarmId());

			if (this.isHttpsConnection) {
				httpsProcedure();
			}

			// Basic registration sends the backend user, the security configuration and the
			// backend password.
			liteUserManager.registerUser(lgCtx.getBackendUser(), lgCtx.getSecurtityConfig(),
					lgCtx.getBackendPassword(), false);

			MAFLogger.i(LOG_TAG, "Basic authentication finished successfully");

		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getMessage(), e);
			throw new LogonCoreException(ERROR_SUP_REGISTRATION, "SUP Registration Error", e);
		}
	}

	private void doSUPManual(LogonCoreContext lgCtx) throws LogonCoreException, MessagingClientException {
		MAFLogger.i(LOG_TAG, "Basic Authentication with Activation Code started");

		try {
			ODPUserManager liteUserManager = ODPUserManager.getInstance();
			// Turns HTTPS off at the user manager whatever the context said and clears the stored
			// server verification key before the profile is set; httpsProcedure below only
			// installs the certificate listener and does not turn HTTPS back on.
			ODPUserManager.enableHTTPS(false);
			ODPClientConnection.clearServerVerificationKey();
			liteUserManager.setConnectionProfile(lgCtx.getHost(), lgCtx.getPort(),
					lgCtx.getFarmId());

			if (this.isHttpsConnection) {
				httpsProcedure();
			}

			// Manual registration uses the SUP user name and password and passes no security
			// configuration.
			liteUserManager.registerUser(lgCtx.getSupUserName(), lgCtx.getSupPassword(), false);
			MAFLogger.i(LOG_TAG, "Manual registration successfully finished");

		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getMessage(), e);
			throw new LogonCoreException(ERROR_SUP_REGISTRATION, "SUP Registration Error", e);
		}
	}

	private void doSUPCertificate(LogonCoreContext lgCtx) throws LogonCoreException, MessagingClientException, SSOCertManagerException {
		MAFLogger.i(LOG_TAG, "Certificate Authentication started");
		
		try {
			ODPUserManager liteUserManager = ODPUserManager.getInstance();
			ODPUserManager.enableHTTPS(false);
			ODPClientConnection.clearServerVerificationKey();

			liteUserManager.setConnectionProfile(lgCtx.getHost(), lgCtx.getPort(), lgCtx.getFarmId());
			// Fills the key store bytes that getKeyStoreArray returns on the next lines, so it
			// must come first.
			regMan.downloadCert(this.ctx, this.lgcCtx);

			KeyStore ks = KeyStore.getInstance("PKCS12");
			ByteArrayInputStream bais = new ByteArrayInputStream(regMan.getKeyStoreArray());
			// Load errors are only logged; the KeyStore then stays uninitialised and
			// getCertificate below throws KeyStoreException, which ends as a LogonCoreException.
			try {
				ks.load(bais, lgcCtx.getBackendPassword().toCharArray());
			} catch (CertificateException e) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} catch (NoSuchAlgorithmException e) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			}

			// The backend user name is the alias for both certificate and private key, and the
			// backend password unlocks both the store and the key; these values come from the
			// field lgcCtx, not the parameter. The encoded pair becomes the registration password.
			String pwd = regMan.encodeCertificate((X509Certificate) ks.getCertificate(lgcCtx.getBackendUser()), (RSAPrivateKey) ks.getKey(lgcCtx.getBackendUser(), lgcCtx.getBackendPassword().toCharArray()));

			if (this.isHttpsConnection) {
				httpsProcedure();
			}

			liteUserManager.registerUser(lgCtx.getBackendUser(), lgCtx.getSecurtityConfig(), pwd, false);

			MAFLogger.i(LOG_TAG, "User registered successfully using Afaria");
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getMessage(), e);
			throw new LogonCoreException(ERROR_SUP_REGISTRATION, "SUP Registration Error", e);
		} catch (KeyStoreException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			throw new LogonCoreException(ERROR_SUP_REGISTRATION, "SUP Registration Error", e);
		} catch (UnrecoverableKeyException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			throw new LogonCoreException(ERROR_SUP_REGISTRATION, "SUP Registration Error", e);
		} catch (NoSuchAlgorithmException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			throw new LogonCoreException(ERROR_SUP_REGISTRATION, "SUP Registration Error", e);
		}
	}

	private void doSUPLogout() throws LogonCoreException, MessagingClientException {
		MAFLogger.i(LOG_TAG, "Logout started");

		try {
			ODPUserManager liteUserManager = ODPUserManager.getInstance();
			
			// Does nothing when no user is registered; otherwise the client is stopped before the
			// user is deleted, and the verification key is cleared last.
			if (liteUserManager.isUserRegistered()) {
				ODPClientConnection.getInstance().stopClient();
				liteUserManager.deleteUser();
				
				ODPClientConnection.clearServerVerificationKey();
				MAFLogger.i(LOG_TAG, "User logged out successfully");
			}
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, "MessagingClienException", e);
			throw new LogonCoreException(ERROR_SUP_REGISTRATION, "SUP UserManager instance error", e);
		}
	}

	/**
	 * Unlike the public overload, this one leaves the HTTPS setting as it is and only installs a
	 * new certificate challenge listener.
	 */
	private void httpsProcedure() throws MessagingClientException, ODPException {
		MAFLogger.i(LOG_TAG, "HTTPS logon procedure started");
		ODPCertificateListener odpCertificateListener = new ODPCertificateListener();
		ODPClientConnection.getInstance().setODPCertificateChallengeListener(odpCertificateListener);
	}

	private class SiteMinderHandler implements ODPClientListeners.IODPHTTPAuthChallengeListener, ODPClientListeners.IODPHttpErrorListener {

		SiteMinderHandler(Context ctx) {
			try {
				ODPClientConnection.setODPHTTPAuthChallengeListener(this);
			} catch (ODPException e) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			}

			try {
				ODPClientConnection.setODPHTTPErrorListener(this);
			} catch (ODPException e) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			}
		}

		@Override
		public void onHttpError(int errorCode, String message, Hashtable headers) {
		}

		@Override
		public ODPClientListeners.ODPHTTPAuthChallengeCredentials getCredentials(String host, String realm, String scheme) {
			ODPClientListeners.ODPHTTPAuthChallengeCredentials odpCredentials = null;

			LogonCoreContext lgcCtx = LogonCore.getInstance().getLogonContext();
			try {
				odpCredentials = new ODPClientListeners.ODPHTTPAuthChallengeCredentials(lgcCtx.getBackendUser(), lgcCtx.getBackendPassword());
			} catch (LogonCoreException e) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			}
			return odpCredentials;
		}
	}

	private class UserRegistrationListener implements ODPClientListeners.IODPUserRegistrationListener {

		@Override
		public Void onAsyncRegistrationResult(ODPClientListeners.IODPUserRegistrationListener.State state, int errorCode, String message) {
			switch (state) {

			case SUCCESS:
				new ODPAppSettings();
				
				try {				
					// Stores the server endpoint into lgcCtx; a failure is logged and success is
					// still reported.
					lgcCtx.setAppEndPointUrl(ODPAppSettings.getApplicationEndPoint());
				} catch (ODPException e) {
					MAFLogger.i(LOG_TAG, "Could not get Endpoint!");
				} catch (LogonCoreException e) {
					MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				}
				

				try {
					// If getPasswordPolicy throws, registrationFinished is not called and the
					// client is not started, since both share one try block.
					lcListener.registrationFinished(true, message, errorCode, ODPAppSettings.getPasswordPolicy());
					ODPClientConnection.getInstance().startClient();
				} catch (ODPException e) {
					MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				}

				break;
			// FAILURE and every other state report failure with the server's message and error
			// code.
			case FAILURE:
				try {
					lcListener.registrationFinished(false, message, errorCode, ODPAppSettings.getPasswordPolicy());
				} catch (ODPException e) {
					MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				}
				break;

			default:
				try {
					lcListener.registrationFinished(false, message, errorCode, ODPAppSettings.getPasswordPolicy());
				} catch (ODPException e) {
					MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				}
				break;
			}

			// The Void return type only allows null.
			return null;
		}
	}

	/**
	 * Delete IMO user
	 */
	public void deleteIMOUser() {
		// Unlike doSUPLogout, acts without checking registration and clears the verification key
		// before stopping the client.
		try {
			ODPUserManager liteUserManager = ODPUserManager.getInstance();
			ODPClientConnection.clearServerVerificationKey();
			ODPClientConnection.getInstance().stopClient();
			liteUserManager.deleteUser();
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getMessage());
		}
	}

	/**
	 * Start HTTPS procedure
	 */
	public void httpsProcedure(LogonCoreListener lgcl) {
		// Turns HTTPS on and installs the certificate challenge listener; lgcl is not used.
		try {
			MAFLogger.i(LOG_TAG, "HTTPS logon procedure started");

			ODPUserManager.enableHTTPS(true);
			ODPCertificateListener odpCertificateListener = new ODPCertificateListener();
			ODPClientConnection.getInstance().setODPCertificateChallengeListener(odpCertificateListener);

		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		}

	}
	
	/**To start IMO HTTP and Synchronization client.
	 * 
	 */
	public void startClient(){
		try {
			ODPClientConnection.getInstance().startClient();
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Check if user is IMO user
	 * 
	 * @return true if user is already registered
	 */
	public boolean isUserRegistered() {
		// Returns false both when no user is registered and when the user manager cannot be
		// obtained.
		try {
			return ODPUserManager.getInstance().isUserRegistered();
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		}
		return false;
	}

	@Override
	public LogonCore.Channel getChannelId() {
		return LogonCore.Channel.IMO;
	}

	@Override
	public void updateAppSettings(LogonCoreContext lgc) {
		// Replaces the shared context, so later registration callbacks write the endpoint into
		// lgc.
		lgcCtx = lgc;
		try {
			lgcCtx.setAppEndPointUrl(ODPAppSettings.getApplicationEndPoint());
		} catch (ODPException e) {
			MAFLogger.e(LOG_TAG, "Could not update settings");
		} catch (LogonCoreException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		}
		
	}

	@Override
	public void updateAppSettings(LogonCoreContext lgcCtx, HashMap<String, String> appSettings) {
		//Required by the LogonChannel interface; does nothing for this channel.
	}

	@Override
	public void downloadAppSettings(LogonCoreContext lgcCtx) {
		//Required by the LogonChannel interface; does nothing for this channel.
	}

	@Override
	public AppSettings getApplicationSettings() {
		// Returns whatever setApplicationSettings stored, null until then.
		return appSettings;
	}

	@Override
	public void setApplicationSettings(AppSettings applicationSettings) {
		this.appSettings = applicationSettings;
	}
}
