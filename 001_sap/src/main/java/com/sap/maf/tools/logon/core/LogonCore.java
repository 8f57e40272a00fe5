package com.sap.maf.tools.logon.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sap.maf.tools.logon.core.config.ConfigurationManager;
import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.tools.logon.core.reg.RegistrationManager;
import com.sap.maf.tools.logon.core.store.SecureStoreManager;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.tools.logon.core.util.EncryptionManagerReflection;
import com.sap.maf.uicontrols.settingscreen.MAFSecureStoreManager;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.HttpsTrustManager;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.authflows.OTPConfig;
import com.sap.smp.client.httpc.authflows.OTPConfigProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.maflogoncore.ComponentVersion;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

import org.apache.http.cookie.Cookie;

/**
 * The class contains application logic for logon.
 */
public class LogonCore implements LogonCoreListener {
	/** The Constant LOGGER_ID. */
	public static final String LOGGER_ID = "com.sap.smp.logoncore";
	private static final String EMPTY = "";
	private static final String SLASH = "/";
	private static final String DATA_VAULT_EXCEPTION = "Data vault exception: ";
	private static final String LOG_TAG = "LOGON_CORE";
	private static final String PKI_RSA = "RSA";
	/** The Constant X509_KEY. */
	public static final String X509_KEY                      = "x509";
	/** The Constant PK_KEY. */
	public static final String PK_KEY                        = "pkey";
	/** The Constant PREFERENCE_FILE_NAME. */
	public static final String PREFERENCE_FILE_NAME = "MAF_PREFERENCE_FILE";
	/** The Constant basicManualSecurityConfigName. */
	public static final String basicManualSecurityConfigName = "BASIC";
	/** The Constant basicAutoSecurityConfigName. */
	public static final String basicAutoSecurityConfigName   = "BASIC";
	/** The Constant ssoSecurityConfigName. */
	public static final String ssoSecurityConfigName         = "SSO";
	/** The Constant certificateSecurityConfigName. */
	public static final String certificateSecurityConfigName = "X509";

	// data vault keys
	public static final String VAULT_KEY_ENDPOINT_URL = "VK_ENDPOINT_URL";
	public static final String VAULT_KEY_ENDPOINT_USER = "VK_ENDPOINT_USER";
	public static final String VAULT_KEY_ENDPOINT_PASSWORD = "VK_ENDPOINT_PASSWORD";
	public static final String VAULT_KEY_AFARIA_USER = "VK_AFARIA_USER";
	public static final String VAULT_KEY_AFARIA_PASSWORD = "VK_AFARIA_PASSWORD";
	public static final String VAULT_KEY_CONNECTION_ID = "VK_CONNECTION_ID";
	public static final String VAULT_KEY_MCIM_PASSOCDE = "VK_MCIM_PASSOCDE";
	public static final String VAULT_KEY_HOST_NAME = "VK_HOST_NAME";
	public static final String VAULT_KEY_HOST_PORT = "VK_HOST_PORT";
	public static final String VAULT_KEY_ISHTTPS = "VK_ISHTTPS";
	public static final String VAULT_KEY_RESOURCEPATH = "VK_RESOURCEPATH";
	public static final String VAULT_KEY_FARMID = "VK_FARMID";
	public static final String VAULT_KEY_SEC_CONFIG = "VK_SEC_CONFIG";
	public static final String VAULT_KEY_GATEWAYCLIENT = "VK_GATEWAYCLIENT";
	public static final String VAULT_KEY_DOMAIN = "VK_DOMAIN";
	public static final String VAULT_KEY_SMP_KEY = "VK_SMP_KEY";
	public static final String VAULT_KEY_TIMEOUT = "VK_TIMEOUT";
	public static final String VAULT_KEY_KEYSTORE = "VK_KEYSTORE";
	public static final String VAULT_KEY_CERTIFICATE = "VK_CERTIFICATE";
	public static final String VAULT_KEY_VERSION = "VK_VERSION";
	public static final String VAULT_KEY_APP_SETTINGS = "VK_APP_SETTINGS";
	public static final String VAULT_KEY_APP_SETTINGS_FORMAT = "VK_APP_SETTINGS_FORMAT";
	public static final String VAULT_KEY_APP_SETTINGS_VERSION = "VK_APP_SETTINGS_VERSION";
	public static final String VAULT_KEY_PROVIDER_PARAMETERS = "VK_PROVIDER_PARAMETERS";

	/**
	 * Enum to describe channels for the communication with NW.
	 */
	public static enum Channel {
		/** The imo. */
		IMO,
		/** The rest. */
		REST,
		/** The gateway. */
		GATEWAY
	};

	// vault types
	/**
	 * Enum to describe data vault settings.
	 */
	public static enum DVType {
		/** The defaultoff. */
		defaultoff,
		/** The defaulton. */
		defaulton,
		/** The alwaysoff. */
		alwaysoff,
		/** The alwayson. */
		alwayson
	};

	/**
	 * Enum  to describe possible user creation policy options received from Afaria.
	 */
	public static enum UserCreationPolicy {
		/** The manual. */
		manual,
		/** The automatic. */
		automatic,
		/** The certificate. */
		certificate
	};
	/**
	 * Enum to maintain mobile application settings keys to store shared preferences.
	 */
	public static enum SharedPreferenceKeys {
		/** The preference id challengecode. */
		PREFERENCE_ID_CHALLENGECODE,
		/** The preference id useafaria. */
		PREFERENCE_ID_USEAFARIA,
		/** The preference id keysize. */
		PREFERENCE_ID_KEYSIZE,
		/** The preference id cert provider. */
		PREFERENCE_ID_CERT_PROVIDER,
		/** The preference id mcimstatus. */
		PREFERENCE_ID_MCIMSTATUS,
		/** The preference id appid. */
		PREFERENCE_ID_APPID,
		/** The preference id urlsuffix. */
		PREFERENCE_ID_URLSUFFIX,
		/** The preference id supserverurl. */
		PREFERENCE_ID_SUPSERVERURL,
		/** The preference id supserverport. */
		PREFERENCE_ID_SUPSERVERPORT,
		/** The preference id supserverfarmid. */
		PREFERENCE_ID_SUPSERVERFARMID,
		/** The preference id logonprocess. */
		PREFERENCE_ID_LOGONPROCESS,
		/** The preference id secconfig. */
		PREFERENCE_ID_SECCONFIG,
		/** The preference id vaultpolicy. */
		PREFERENCE_ID_VAULTPOLICY,
		/** The preference id usercreationpolicy. */
		PREFERENCE_ID_USERCREATIONPOLICY,
		/** The preference id afariastatus. */
		PREFERENCE_ID_AFARIASTATUS,
		/** The preference id httpsstatus. */
		PREFERENCE_ID_HTTPSSTATUS,
		/** The preference id passcodestatus. */
		PREFERENCE_ID_PASSCODESTATUS,
		/** The preference id isuserregistered. */
		PREFERENCE_ID_ISUSERREGISTERED,
		/** The preference id preferred channel. */
		PREFERENCE_ID_PREFERRED_CHANNEL,
		/** The preference id channel. */
		PREFERENCE_ID_CHANNEL,
		/** The preference id supserverdomain. */
		PREFERENCE_ID_SUPSERVERDOMAIN,
		/** The preference id mobileuser. */
		PREFERENCE_ID_MOBILEUSER,
		/** The preference id activationcode. */
		PREFERENCE_ID_ACTIVATIONCODE,
		/** The preference id username. */
		PREFERENCE_ID_USERNAME,
		/** The preference id password. */
		PREFERENCE_ID_PASSWORD,
		/** The preference id gatewayclient. */
		PREFERENCE_ID_GATEWAYCLIENT,
		/** The preference id pingpath. */
		PREFERENCE_ID_PINGPATH,
		/** The preference id mobileplace. */
		PREFERENCE_ID_MOBILEPLACE,
		/**
		 * The version of the client application.
		 * This is stored in the shared preferences.
		 */
		PREFERENCE_CLIENT_VERSION,
		/** The preference id gwonly. */
		PREFERENCE_ID_GWONLY,
		/** The preference id registrationserviceversion. */
		PREFERENCE_ID_REGISTRATIONSERVICEVERSION
	};

	/**
	 * An enum to define possible Afaria status state.
	 */
	public static enum AfariaStatus {
		/** The k afaria status provision complete. */
		kAfariaStatusProvisionComplete(0),
		/** The k afaria status provisioned partially. */
		kAfariaStatusProvisionedPartially(1),
		/** The k afaria status provision data not available. */
		kAfariaStatusProvisionDataNotAvailable(2),
		/** The k afaria status provision requested from afaria. */
		kAfariaStatusProvisionRequestedFromAfaria(3),
		/** The k afaria status provision afaria not installed. */
		kAfariaStatusProvisionAfariaNotInstalled(4),
		/** The k afaria status provision url not from afaria. */
		kAfariaStatusProvisionUrlNotFromAfaria(5),
		/** The k afaria status provision data vault locked. */
		kAfariaStatusProvisionDataVaultLocked(6),
		/** The k afaria status provision unexpected error. */
		kAfariaStatusProvisionUnexpectedError(7),
		/** The k afaria status provision format error. */
		kAfariaStatusProvisionFormatError(8),
		/** The k afaria status settings provisioning not implemented. */
		kAfariaStatusSettingsProvisioningNotImplemented(9),
		/** The k afaria status credentials needed. */
		kAfariaStatusCredentialsNeeded(10);

		private int position;

		/**
		 * The positions equal the declaration order, 0 to 10.
		 */
		AfariaStatus(int position) {
			this.position = position;
		}

		/**
		 * Method to get gets position of the state
		 *
		 * @return position of the state
		 */
		public int getPosition() {
			return this.position;
		}

	};
	/**
	 * An enum to define status of MCIM state.
	 */
	public static enum MCIMStatus {
		/** The mcim skipped. */
		mcimSkipped,
		/** The mcim invalid pin. */
		mcimInvalidPin,
		/** The mcim valid pin. */
		mcimValidPin,
		/** The mcim no pin. */
		mcimNoPin,
		/** The mcim provision complete. */
		mcimProvisionComplete,
		/** The mcim provisioned credentials. */
		mcimProvisionedCredentials,
		/** The mcim provisioned logon data. */
		mcimProvisionedLogonData,
		/** The mcim not installed. */
		mcimNotInstalled,
		/** The mcim provision unexpected error. */
		mcimProvisionUnexpectedError,
		/** The mcim no information. */
		mcimNoInformation
	};

	/**
	 * A enum to define current state of passcode policy.
	 */
	public static enum PasscodePolicyState {
		/**
		 * Indicates an unknown state of the passcode policy, e.g.
		 * if the retrieval of the policy and the given updating
		 * processes of the policy have been failed.
		 */
		UNKNOWN,
		/**
		 * Indicates that the passcode policy has not been changed,
		 * i.e. there is no updated to be done with the new one.
		 */
		UNCHANGED,
		/**
		 * Indicated that the passcode policy has been updated successfully
		 * with the new given one.
		 */
		UPDATED
	};

	/**
	 * The SMP Logger Interface to be used to intervene SMP Logger
	 */
	private ClientLogger smpLogger;

	private String appId;
	private Context ctx;
	private LogonCoreContext lgcCtx;
	private final RegistrationManager regMan;
	private final SecureStoreManager storeMan;
	private final ConfigurationManager confMan;
	private LogonCoreListener lcListener;
	private URLValidationListener urlValidationListener;
	private SharedPreferences prefs;
	private DVPasswordPolicy policy;
	/**
	 * True only after a registration that received no server password policy.
	 */
	private boolean isPolicyWritable = false;
	private AppSettings appSettings = null;
	private HttpConversationManager lgCoreConvManager = null;
	private boolean isConvMngrConfiguredFromOutside = false;
	private EncryptionManagerReflection cryptRef;

	/**
	 * Used to hold singleton object.
	 */
	private static class SingletonHolder {

		/**
		 * Created on the first getInstance call. Class initialisation makes it happen once, even
		 * across threads.
		 */
		public static final LogonCore INSTANCE = new LogonCore();

	}

	/**
	 * Instantiates a new logon core.
	 */
	private LogonCore() {
		storeMan   = new SecureStoreManager();
		regMan = new RegistrationManager();
		confMan = new ConfigurationManager();
		// Registering this class as listener routes registration and store callbacks through it
		// before they reach the app's listener.
		this.regMan.setLogonCoreListener(this);
		this.storeMan.setLogonCoreListener(this);
	}

    /**
     * Returns whether the vault password policy may be set by the application.
     * This is the case when no password policy has been retrieved from the server.
     * @return isPolicyWritable
     */
	public boolean isPolicyWritable() {
		return this.isPolicyWritable;
	}

	/**
	 * Gets singleton object.
	 *
	 * @return singleton instance of Logon Core
	 *
	 * <pre>
	 * LogonCore lgCore = LogonCore.getInstance();
	 * </pre>
	 */
	public static LogonCore getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * This method must be called as early as possible, application life cycle. The method takes the current context of the application and the application
	 * specific id as String parameter. The class LogonCore is singleton.
	 *
	 * @param ctx
	 *            the current context
	 * @param appId
	 *            the current application id
	 * 
	 * <pre>
	 *  LogonCore lgCore = LogonCore.getInstance();
	 *  Context ctx = getApplicationContext();
	 *  String appId = "com.sap.maf.smp";
	 *  lgCore.init(ctx, appId);
	 * </pre>
	 */
	public void init(Context ctx, String appId) {
		this.ctx = ctx;
		this.appId = appId;
		boolean buildInfoLogged = false;

		try {
			if (MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				smpLogger = Supportability.getInstance().getClientLogger(ctx, LOGGER_ID);
				if (ClientLogLevel.INFO.isEnabled(smpLogger.getLogLevel())) {
					smpLogger.logInfo(ComponentVersion.getAllInfo());
					buildInfoLogged = true;
				}
			} else if (MAFLogger.getLogger().canLog() && (MAFLogger.getLogLevel() <= 4)) {
				MAFLogger.i(LogonCore.LOG_TAG, ComponentVersion.getAllInfo());
				buildInfoLogged = true;
			}
		} finally {
			if (!buildInfoLogged) {
				Log.i(LOGGER_ID, ComponentVersion.getAllInfo());
			}
		}
		// Must be set before initLogonContext, which reads and migrates these preferences.
		this.prefs = this.ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		try {
			// cryptRef stays null when the class is missing. Every use checks for null.
			cryptRef       = new EncryptionManagerReflection();
		} catch (ClassNotFoundException e) {
			String msg = "EncryptionKeyManager not found, offline caching disabled";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG,msg);
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, msg);
			}
		} catch (InstantiationException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
			}
		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
			}
		}

		// Order matters. The store and configuration managers must be initialised before
		// initLogonContext, which queries the vault state and MCIM. regMan is initialised last
		// because it needs the lgcCtx created there.
		this.storeMan.init(this.ctx, appId);
		this.confMan.init(this.ctx, appId);
		initLogonContext(this.ctx);
		this.regMan.init(this.ctx, appId, lgcCtx);
	}

	/**
	 * Add additional preferences for the registration, e.g. register to provided notifications.
	 *
	 * @param regPrefs
	 *            the preferences
	 */
	public void addRegistrationPreferences(Map<String, Object> regPrefs) {
		this.regMan.addRegistrationPreferences(regPrefs);
	}

	/**
	 * Initializes the current LogonCore Context. This method is called in the init method. Data will be obtained by either MCIM or Afaria in provisioning
	 * process.
	 *
	 * @param context
	 *            the context
	 */
	private void initLogonContext(Context context) {
		String msg = "Core logon context is initialized.";
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG,msg);
		} else {
			logWithSmpLogger(ClientLogLevel.INFO,msg);
		}
		// Each call replaces the context, dropping values set on the previous one.
		lgcCtx = new LogonCoreContext(smpLogger);

		boolean isRegistered = false;
		// Reconciles the registration flag with the vault. If the flag exists but no vault does,
		// the flag is forced to false. If there is no flag but a vault exists, the data is treated
		// as a registered IMO installation, and the old Afaria key is moved to
		// PREFERENCE_ID_AFARIASTATUS (default kAfariaStatusProvisionAfariaNotInstalled).
		if (this.prefs.contains(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString())) {
			if (PrivateDataVault.vaultExists(this.appId)) {
				// vault exists, persisted before
				isRegistered = prefs.getBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), false);
			} else {
				// not persisted before, no data vault,  no registration is valid
				SharedPreferences.Editor pEditor = this.prefs.edit();
				pEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), isRegistered);
				pEditor.commit();
			}
		} else if (PrivateDataVault.vaultExists(this.appId)) {
			isRegistered = true;
			SharedPreferences.Editor pEditor = this.prefs.edit();
			pEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), isRegistered);
			// channel is IMO always
			pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(), Channel.IMO.toString());
			// store the current appId
			pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_APPID.toString(), this.appId);
			// migrate the old PREFERENCE_ID_AFARIAPROVISION key
			String afariaState = prefs.getString("PREFERENCE_ID_AFARIAPROVISION", AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled.toString());
			// push the afaria status
			pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS.toString(), afariaState);
			// remove old shared pref from persistant world
			pEditor.remove("PREFERENCE_ID_AFARIAPROVISION");
			pEditor.commit();
		}

		// Defaults for a fresh install: channel REST, vault type defaulton, farm and port "0",
		// HTTPS on, user creation automatic.
		SharedPreferences.Editor pEditor = this.prefs.edit();
		String chStr = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(), Channel.REST.toString());
		String dvTypeStr = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), DVType.defaulton.toString());
		String farmId = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID.toString(), "0");
		String host = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL.toString(), EMPTY);
		String port = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT.toString(), "0");
		String suffix = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX.toString(), EMPTY);
		String	secConfig	= this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG.toString(), EMPTY);
		String	gatewayClient	= this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_GATEWAYCLIENT.toString(), EMPTY);
		String	domain	= this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN.toString(), EMPTY);
		boolean isHttps = this.prefs.getBoolean(SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS.toString(), true);
		String afariaState = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS.toString(), AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled.toString());
		String userCreationStr = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(), UserCreationPolicy.automatic.toString());
		boolean isMCIM = this.confMan.isMCIM(this.ctx);
		String mcimState = null;
		if (isMCIM) {
			// read latest mcim status
			mcimState = this.prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS.toString(), MCIMStatus.mcimNoPin.toString());
			if (mcimState.equals(MCIMStatus.mcimNotInstalled.toString())) {
				// we set the status the first time the MCIM has been detected
				mcimState = MCIMStatus.mcimNoPin.toString();
			} else {
				// Provisioned MCIM states are only kept while a vault exists. Without one there is
				// nothing holding the provisioned data, so the state drops back to mcimNoPin.
				if (!isStoreAvailable() && (mcimState.equals(MCIMStatus.mcimProvisionComplete.toString()) || mcimState.equals(MCIMStatus.mcimProvisionedCredentials.toString()) || mcimState.equals(MCIMStatus.mcimProvisionedLogonData.toString()))) {
					mcimState = MCIMStatus.mcimNoPin.toString();
				}
			}
		} else {
			mcimState = MCIMStatus.mcimNotInstalled.toString();
		}
		pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS.toString(), mcimState);
		pEditor.commit();

		this.lgcCtx.setRegistered(isRegistered);
		// The stored strings must be exact enum constant names and port must be decimal. Otherwise
		// valueOf throws IllegalArgumentException or NumberFormatException and initialisation
		// stops.
		this.lgcCtx.setChannel(Channel.valueOf(chStr));
		this.lgcCtx.setDVType(DVType.valueOf(dvTypeStr));
		this.lgcCtx.setFarmId(farmId);
		this.lgcCtx.setUserCreationPolicy(UserCreationPolicy.valueOf(userCreationStr));
		// The Afaria flag always starts false here, whatever was provisioned earlier.
		lgcCtx.setAfaria(false);
		this.lgcCtx.setHttps(isHttps);
		this.lgcCtx.setHost(host);
		this.lgcCtx.setPort(Integer.valueOf(port));
		this.lgcCtx.setResourcePath(suffix);
		this.lgcCtx.setAppId(appId);
		this.lgcCtx.setGatewayClient(gatewayClient);
		this.lgcCtx.setDomain(domain);
		this.lgcCtx.setSecurtityConfig(secConfig);
		this.lgcCtx.setAfariaState(AfariaStatus.valueOf(afariaState));
		this.lgcCtx.setMCIMState(MCIMStatus.valueOf(mcimState));
		this.lgcCtx.setSecureStoreOpen(isStoreOpen());

		String statusMsg = "isRegistered: " + isRegistered + " --- channel: " + chStr;
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG,statusMsg);
		} else {
			logWithSmpLogger(ClientLogLevel.INFO, statusMsg);
		}

		// Provisioning runs only for unregistered installs. The Afaria call is skipped when MCIM
		// is present.
		if (isRegistered == false) {
			if (isMCIM == false) {
				if (!afariaState.equals(AfariaStatus.kAfariaStatusProvisionComplete.toString())) {
					this.confMan.provisionFromAfaria(context, this.lgcCtx);
				} else {
					this.confMan.readProvisionedData(context, this.lgcCtx);
				}
			}
			String afariaMsg = "Setting Afaria state";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG,afariaMsg);
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, afariaMsg);
			}

			// Re-read because the provisioning calls above may have written a new Afaria status to
			// the preferences.
			afariaState = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS.toString(), AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled.toString());
			this.lgcCtx.setAfariaState(AfariaStatus.valueOf(afariaState));
		}
	}

	/**
	 * Triggers the registration of a new user with MBS, SCC or GW.
	 *
	 * @param lgcCtx
	 *            lgcCtx
	 */
	public void register(LogonCoreContext lgcCtx) {
		// The internal context is updated first. The registration check then reads the caller's
		// context, not this.lgcCtx.
		updateLogonContext(lgcCtx);
		if (lgcCtx.isRegistered()) {
			// An existing registration is reported as a failure, with code 0 and no policy,
			// through the same callback as a real result.
			this.registrationFinished(false, "Already registered!" , 0, null);
		} else {
			this.regMan.register(this.lgcCtx, this.appId);
		}
	}

	/**
	 * Updates current LogonCoreContext
	 *
	 *
	 * @param lgcCtx
	 *            Logon Core Context with updated information
	 */
	private void updateLogonContext(LogonCoreContext lgcCtx) {
		// With the vault closed the credentials cannot be read. They keep their old values, and
		// the remaining fields are still copied.
		try {
			this.lgcCtx.setBackendUser(lgcCtx.getBackendUser());
			this.lgcCtx.setBackendPassword(lgcCtx.getBackendPassword());
		} catch (LogonCoreException e) {
			String msg = "Datavault is closed, sensitive data isn't available!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, msg);
			}
		}

		this.lgcCtx.setDomain(lgcCtx.getDomain());
		this.lgcCtx.setSecurtityConfig(lgcCtx.getSecurtityConfig());
		this.lgcCtx.setHost(lgcCtx.getHost());
		this.lgcCtx.setPort(lgcCtx.getPort());
		this.lgcCtx.setFarmId(lgcCtx.getFarmId());
		this.lgcCtx.setResourcePath(lgcCtx.getResourcePath());
		this.lgcCtx.setGatewayClient(lgcCtx.getGatewayClient());
		this.lgcCtx.setDomain(lgcCtx.getDomain());
		this.lgcCtx.setHttps(lgcCtx.isHttps());
		this.lgcCtx.setSupUserName(lgcCtx.getSupUserName());
		this.lgcCtx.setSupPassword(lgcCtx.getSupPassword());
		this.lgcCtx.setServiceVersionForRegistration(lgcCtx.getServiceVersionForRegistration());
		// A null policy keeps the value read from the preferences in init.
		if (lgcCtx.getUserCreationPolicy() != null) {
			this.lgcCtx.setUserCreationPolicy(lgcCtx.getUserCreationPolicy());
		}
		this.lgcCtx.setChannel(lgcCtx.getChannel());
	}

	/**
	 * States if the current mobile application is already registered.
	 *
	 * @return registered - successful registration and initialization
	 */
	public boolean isRegistered() {
		// Allows isRegistered before init. The context is then built from whatever ctx holds.
		if (this.lgcCtx == null) {
			// in case, user calls isRegistered before init
			this.initLogonContext(this.ctx);
		}
		return (this.lgcCtx.isRegistered());
	}

	/**
	 * Deregister. This method deregister the application from containers, including local data vault. This method does not delete data vault content.
	 */
	public void deregister() {
		// Deregistering an unregistered app does nothing, including no MCIM reset.
		if (!isRegistered()) {
			return;
		}
		this.regMan.deregister(this.lgcCtx);
		// The MCIM state is reset here, whatever outcome is later reported to
		// deregistrationFinished. mcimNotInstalled and mcimSkipped are kept.
		MCIMStatus curState = lgcCtx.getMCIMState();
		switch (curState) {
		case mcimNotInstalled:
		case mcimSkipped:
			// Except for these two states, MCIMStatus changes to "mcimNoPin" from other states
			break;
		default:
			lgcCtx.setMCIMState(MCIMStatus.mcimNoPin);
			this.confMan.setMCIMState(MCIMStatus.mcimNoPin);
			break;
		}
	}

	/**
	 * Use for case, when registration is cancelled/failed. If user has skipped registration when Afaria is active or he can not be registered. This method
	 * removes data vault and updates the state.
	 *
	 * @param lgcCtx
	 *            logon context
	 * @throws LogonCoreException
	 *             the logon core exception
	 */
	public void cancelRegistration(LogonCoreContext lgcCtx) throws LogonCoreException {
		this.deregister();
		// The vault is removed only when the caller's context is not registered.
		if (lgcCtx.isRegistered() == false) {
			this.removeStore();
		}
	}

	/**
	 * Gets the current logon state of the application. The application has to determine dependent on current state where the first screen for entering
	 * application is. The states are modeled as LogonState object.
	 *
	 * @return the logon state
	 */
	public LogonState getLogonState() {
		// Refreshed on every call, because the vault may have locked by timeout since the last
		// check.
		this.lgcCtx.setSecureStoreOpen(this.isStoreOpen());
		return this.lgcCtx.getLogonState();
	}

	/**
	 * Create a new data vault using an application password and update the data vault type accordingly.
	 *
	 * @param pwd         the new application password
	 * @param isPwdOn the pwd on.
	 * @throws LogonCoreException             if an error has occurred
	 */
	public void createStore(String pwd, boolean isPwdOn) throws LogonCoreException {
		try {
			this.storeMan.createStore(pwd, this.appId);
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
		// Only the default* types follow the password. A null password turns defaulton into
		// defaultoff, and a password turns defaultoff into defaulton. The always* types are never
		// changed.
		DVType dvt = this.lgcCtx.getDVType();
		if (pwd == null) {
			if (dvt == DVType.defaulton) {
				dvt = DVType.defaultoff;
			}
		} else {
			if (dvt == DVType.defaultoff) {
				dvt = DVType.defaulton;
			}
		}
		this.lgcCtx.setDVType(dvt);
		this.persistDV();
	}

	/**
	 * States, if the data vault is already created - if a data vault exists.
	 * 
	 * @return available, false if it could not be determined
	 */
	public boolean isStoreAvailable() {
		// Returns false both when there is no vault and when the check failed.
		boolean isStoreAvailable = false;
		try {
			isStoreAvailable = this.storeMan.isStoreAvailable();
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, msg);
			}

		}
		return isStoreAvailable;
	}

	/**
	 * States, if the data vault is open. It does not state on closed or initialized. It only states if de/encryption of data (password, application password
	 * and key management) is available using the SCC password, the GW password, the application password, or the SSO pin.
	 * 
	 * @return open, false if it could not be determined
	 */
	public boolean isStoreOpen() {
		boolean isStoreOpen = false;
		try {
			isStoreOpen = this.storeMan.isStoreOpen();
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
		}
		return isStoreOpen;
	}

	/**
	 * Unlock a locked data vault.
	 *
	 * @param pwd the store password
	 * @throws LogonCoreException if an error has occurred
	 */
	public void unlockStore(String pwd) throws LogonCoreException {
		try {
			this.storeMan.unlockStore(pwd);
			// Settings are restored only for a registered user. Failure is logged as a warning and
			// does not fail the unlock.
			if (lgcCtx.isRegistered()) {
				try {
					regMan.setAppSettings(getInstance().getAppSettings());
				} catch (LogonCoreException lce) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.w(LOG_TAG,lce.getLocalizedMessage());
					} else {
						logWithSmpLogger(ClientLogLevel.WARNING, lce.getLocalizedMessage());
					}
				}
			}

			// ClientHub support
			if (ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()) {
				String clientHubMsg = "ClientHub is accessible.";
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG,clientHubMsg);
				} else {
					logWithSmpLogger(ClientLogLevel.INFO, clientHubMsg);
				}
				// The cheap context checks come first, so validateSSOPasscode is only called with
				// a non-null pin, when MCIM is in use and was not skipped.
				boolean ssoExpired = lgcCtx.getLogonState().isMCIM() && (lgcCtx.getSSOPin() != null) && (!MCIMStatus.mcimSkipped.equals(lgcCtx.getLogonState().getMcimState()));
				ssoExpired = ssoExpired && (ClientHub.getInstance().validateSSOPasscode(lgcCtx.getSSOPin()) == false);
				// An expired pin is persisted as mcimInvalidPin so the next init sees it.
				// Otherwise MCIM data is refreshed.
				if (ssoExpired) {
					lgcCtx.getLogonState().setMcimState(MCIMStatus.mcimInvalidPin);
					prefs = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor pEditor = prefs.edit();
					pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS.toString(), MCIMStatus.mcimInvalidPin.toString());
					pEditor.commit();
				} else {
					synchronizeMCIM();
				}
			} else {
				String clientHubInaccessibleMsg = "ClientHub isn't accessible!";
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG,clientHubInaccessibleMsg);
				} else {
					logWithSmpLogger(ClientLogLevel.INFO, clientHubInaccessibleMsg);
				}
			}
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			// The registration data lives in the vault (see persistRegistration). If the vault no
			// longer exists after a failed unlock, the registration is dropped. The exception is
			// still thrown.
			if (this.isStoreAvailable() == false) {
				// data gets lost
				deregister();
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Explicitly close the data vault.
	 * 
	 * @throws LogonCoreException if an error has occurred
	 */
	public void lockStore() throws LogonCoreException {
		try {
			this.storeMan.lockStore();
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Changes the application password of the data vault and updates the data vault type accordingly.
	 *
	 * @param oldPwd            the old password
	 * @param newPwd            the new password
	 * @param pwdOn            true if password is active
	 * @throws LogonCoreException            if an error has occurred
	 */
	public void changeApplicationPassword(String oldPwd, String newPwd, boolean pwdOn) throws LogonCoreException {
		try {
			this.storeMan.changeApplicationPassword(oldPwd, newPwd);
			// The new type follows the store's actual password state, not the pwdOn argument.
			if (((this.storeMan.getPwdOn() == false) && (DVType.defaulton.equals(this.lgcCtx.getDVType())))) {
				this.lgcCtx.setDVType(DVType.defaultoff);
			} else if (((this.storeMan.getPwdOn() == true) && (DVType.defaultoff.equals(this.lgcCtx.getDVType())))) {
				this.lgcCtx.setDVType(DVType.defaulton);
			}
			this.persistDV();
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Change the password on the server.
	 * After changing it on the server, write the new password in
	 * SCC username and password.
	 * 
	 * @param newPwd the new pwd
	 * @throws PreferencesException 
	 */
	public void changeBackendPassword(String newPwd) throws PreferencesException {
		Channel channel       = this.getLogonContext().getChannel();
		boolean isHttpsConnection       = this.getLogonContext().isHttps();
		String  host            = this.getLogonContext().getHost();
		int     port            = this.getLogonContext().getPort();
		String  suffix          = this.getLogonContext().getResourcePath();
		String  farmID          = this.getLogonContext().getFarmId();
		// Null, "0" and empty all mean no farm, so buildAddress leaves the farm segment out.
		if ((farmID == null) || "0".equals(farmID) || EMPTY.equals(farmID)) {
			farmID = EMPTY;
		}
		String  appID     = this.getLogonContext().getAppId();

		HttpConversationManager conversationManager = this.getLogonCoreConversationManager().copy();
		// A manager supplied through setLogonCoreConversationManager keeps its own authentication
		// flows. Basic auth with the new password is only added to the internally created one.
		if (!this.isConvMngrConfiguredFromOutside()) {
			CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(this.ctx);
			configurator.supportBasicAuthUsing(new UsernamePasswordProvider() {

				@Override
				public Object onCredentialsNeededUpfront(ISendEvent event) {
					// No credentials are sent up front. The current backend user and the new
					// password are offered only when the server challenges.
					return null;
				}

				@Override
				public Object onCredentialsNeededForChallenge(IReceiveEvent event) {
					try {
						return new UsernamePasswordToken(getLogonContext().getBackendUser(),newPwd);
					} catch (LogonCoreException e) {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
						}
						return null;
					}
				}
			});
			configurator.configure(conversationManager);
		}

		IHttpConversation conversation = null;
		// REST builds the address from the parts read above. GATEWAY and IMO both use the
		// application endpoint URL.
		if (channel == Channel.REST) {
			String address = buildAddress(isHttpsConnection, host, suffix, port, farmID, appID);
			String msg = "REST changeBackendPassword request sent to: " + address;
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG,msg);
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, msg);
			}

			// URL validation is optional. When a validator is set and rejects the address, no
			// request is made.
			if ((this.urlValidationListener != null) && (this.urlValidationListener.isValidURL(address) == false)) {
				if (this.lcListener == null) {
					MAFLogger.d(LogonCore.LOG_TAG, "BackendPasswordChange failed but LogonCoreListener is null.");
				} else {
					this.lcListener.backendPasswordChanged(false);
				}
			} else {
				try {
					conversation = conversationManager.create(new URL(address));
				} catch (MalformedURLException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
					}
					this.lcListener.backendPasswordChanged(false);
				}
			}
		} else if (channel == Channel.GATEWAY) {
			try {
				if ((this.urlValidationListener != null) && (this.urlValidationListener.isValidURL(this.lgcCtx.getAppEndPointUrl())) == false) {
					if (this.lcListener == null) {
						MAFLogger.d(LogonCore.LOG_TAG, "BackendPasswordChange failed but LogonCoreListener is null.");
					} else {
						this.lcListener.backendPasswordChanged(false);
					}
				} else {
					try {
						conversation = conversationManager.create(new URL(this.lgcCtx.getAppEndPointUrl()));
					} catch (MalformedURLException e) {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
						}
						this.lcListener.backendPasswordChanged(false);
					}

					String gatewayMsg = "GATEWAY changeBackendPassword request sent to: " + this.lgcCtx.getAppEndPointUrl();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG,gatewayMsg);
					} else {
						logWithSmpLogger(ClientLogLevel.INFO, gatewayMsg);
					}
				}
			} catch (LogonCoreException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
				this.lcListener.backendPasswordChanged(false);
			}
		} else if (channel == Channel.IMO) {
			try {
				if ((this.urlValidationListener != null) && (this.urlValidationListener.isValidURL(this.lgcCtx.getAppEndPointUrl())) == false) {
					if (this.lcListener == null) {
						MAFLogger.d(LogonCore.LOG_TAG, "BackendPasswordChange failed but LogonCoreListener is null.");
					} else {
						this.lcListener.backendPasswordChanged(false);
					}
				} else {
					try {
						conversation = conversationManager.create(new URL(this.lgcCtx.getAppEndPointUrl()));
					} catch (MalformedURLException e) {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
						}
						this.lcListener.backendPasswordChanged(false);
					}
					String msg = "GATEWAY changeBackendPassword request sent to: " + this.lgcCtx.getAppEndPointUrl();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG,msg);
					} else {
						logWithSmpLogger(ClientLogLevel.INFO, msg);
					}
				}
			} catch (LogonCoreException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
				this.lcListener.backendPasswordChanged(false);
			}
		}
		// A null conversation here means an earlier step failed and has reported it.
		if (conversation != null) {
			conversation.setMethod(HttpMethod.GET);
			conversation.setRequestListener(new IRequestListener() {

				@Override
				public Object onRequestHeaderSending(ISendEvent paramISendEvent) {
					Map<String, String> requestHeaders = paramISendEvent.getRequestHeaders();
					String domain = lgcCtx.getDomain();
					if (domain != null && !domain.isEmpty()) {
						// The domain header is sent only when a domain is set.
						requestHeaders.put("X-SUP-Domain", domain);
					}
					return null;
				}

				@Override
				public Object onRequestBodySending(ITransmitEvent paramITransmitEvent) throws IOException {
					return null;
				}
			});
			conversation.setResponseListener(new IResponseListener() {
				@Override
				public void onResponseReceived(IReceiveEvent event) throws IOException {
					int responseStatusCode = event.getResponseStatusCode();
					String msg = "Response status code:" + responseStatusCode;
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG,msg);
					} else {
						logWithSmpLogger(ClientLogLevel.INFO, msg);
					}
					// Only status 200 counts as success. Every other code, including redirects, is
					// reported as a failure.
					if (responseStatusCode == 200) {
						String successMsg = "Change backend password succeeded.";
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.i(LOG_TAG,successMsg);
						} else {
							logWithSmpLogger(ClientLogLevel.INFO, successMsg);
						}
						try {
							// The new password replaces the stored one only after the server has
							// accepted it. MCIM then receives it as Basic credentials.
							lgcCtx.setBackendPassword(newPwd);
						} catch (LogonCoreException e) {
							if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
								MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
							} else {
								logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
							}
						}
						confMan.updateMCIM(ctx, lgcCtx,ConfigurationManager.CredentialType.Basic);
						if (lcListener == null) {
							String nullListenerMsg = "Backend password changed but LogonCoreListener is null.";
							if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
								MAFLogger.d(LOG_TAG,nullListenerMsg);
							} else {
								logWithSmpLogger(ClientLogLevel.DEBUG, nullListenerMsg);
							}
						} else {
							lcListener.backendPasswordChanged(true);
						}
					} else {
						String failedMsg = "Failed to change backend password";
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG,failedMsg);
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, failedMsg);
						}
						if (lcListener == null) {
							MAFLogger.d(LOG_TAG,"BackendPasswordChange failed but LogonCoreListener is null.");
						} else {
							lcListener.backendPasswordChanged(false);
						}
					}
				}
			});
			conversation.setFlowListener(new EmptyFlowListener() {
				@Override
				public void onMaximumRestartsReached(ICancellationEvent paramICancellationEvent) {
					lcListener.backendPasswordChanged(false);
				}

				/** {@inheritDoc} */
				@Override
				public void onCommunicationError(IOException e) {
					lcListener.backendPasswordChanged(false);
				}
			});
			conversation.start();
		}
	}

	private String buildAddress(boolean isHttpsConnection, String host, String suffix,
			int port, String farmID, String appID) {
		StringBuilder aBuilder = new StringBuilder();
		if (isHttpsConnection) {
			aBuilder.append("https://");
		} else {
			aBuilder.append("http://");
		}
		aBuilder.append(host).append(":").append(port).append("/");
		if ((suffix != null) && (!suffix.isEmpty())) {
			// Leading slashes are stripped so no "//" follows the port.
			suffix = suffix.replaceFirst("^\\/*", EMPTY);
			aBuilder.append(suffix);
			// A trailing slash is added only if the suffix lacks one, so exactly one separator
			// precedes the next segment.
			if (!suffix.endsWith(SLASH)) {
				aBuilder.append("/");
			}
		}
		if (!EMPTY.equals(farmID)) {
			aBuilder.append(farmID).append("/");
		}
		aBuilder.append(appID).append("/");
		return aBuilder.toString();
	}

	/**
	 * Persist the actual configuration in memory into the data vault
	 *
	 * @throws LogonCoreException
	 *             the logon core exception
	 */
	public void persistRegistration() throws LogonCoreException {
		String pin = this.lgcCtx.getSSOPin();
		int timeout = this.lgcCtx.getVaultTimeout();
		
		// Everything is written while the vault is open. addObjectToStore(String, String) skips
		// null values, so an absent field keeps any earlier entry under its key.
		persistAppSettings();
		this.addObjectToStore(VAULT_KEY_HOST_NAME, this.lgcCtx.getHost());
		this.addObjectToStore(VAULT_KEY_HOST_PORT, Integer.toString(this.lgcCtx.getPort()));
		this.addObjectToStore(VAULT_KEY_ISHTTPS, String.valueOf(this.lgcCtx.isHttps()));
		this.addObjectToStore(VAULT_KEY_ENDPOINT_URL, this.lgcCtx.getAppEndPointUrl());
		this.addObjectToStore(VAULT_KEY_CONNECTION_ID, this.lgcCtx.getConnId());
		this.addObjectToStore(VAULT_KEY_ENDPOINT_USER, this.lgcCtx.getBackendUser());
		this.addObjectToStore(VAULT_KEY_ENDPOINT_PASSWORD, this.lgcCtx.getBackendPassword());
		// The Afaria credentials are written only when non-empty. String.valueOf turns the char
		// array into its characters.
		if ((this.lgcCtx.getAfariaUser() != null) && (this.lgcCtx.getAfariaUser().length > 0)) {
			this.addObjectToStore(VAULT_KEY_AFARIA_USER, String.valueOf(this.lgcCtx.getAfariaUser()));
		}
		if ((this.lgcCtx.getAfariaPassword() != null) && (this.lgcCtx.getAfariaPassword().length > 0)) {
			this.addObjectToStore(VAULT_KEY_AFARIA_PASSWORD, String.valueOf(this.lgcCtx.getAfariaPassword()));
		}
		this.addObjectToStore(VAULT_KEY_RESOURCEPATH, this.lgcCtx.getResourcePath());
		this.addObjectToStore(VAULT_KEY_GATEWAYCLIENT, this.lgcCtx.getGatewayClient());
		this.addObjectToStore(VAULT_KEY_DOMAIN, this.lgcCtx.getDomain());
		this.addObjectToStore(VAULT_KEY_SEC_CONFIG, this.lgcCtx.getSecurtityConfig());
		this.addObjectToStore(VAULT_KEY_FARMID, this.lgcCtx.getFarmId());
		this.addObjectToStore(VAULT_KEY_CERTIFICATE, this.lgcCtx.getCertificate());
		this.addObjectToStore(VAULT_KEY_KEYSTORE, this.regMan.getKeyStoreArray());
		this.addObjectToStore(VAULT_KEY_MCIM_PASSOCDE, pin);
		this.addObjectToStore(VAULT_KEY_TIMEOUT, String.valueOf(timeout));
		this.addObjectToStore(VAULT_KEY_PROVIDER_PARAMETERS, lgcCtx.getProvParametersAsBytes());

		this.lgcCtx.setPersisted(true);

		// The MCIM update needs a pin and happens only in these states. Certificate user creation
		// sends Afaria credentials and every other policy sends Basic.
		if (pin != null) {
			MCIMStatus mcimState = lgcCtx.getMCIMState();
			if (  (mcimState == MCIMStatus.mcimProvisionedLogonData)
					|| (mcimState == MCIMStatus.mcimProvisionUnexpectedError)
					|| (mcimState == MCIMStatus.mcimNoInformation)
					|| (mcimState == MCIMStatus.mcimValidPin)
					|| (mcimState == MCIMStatus.mcimProvisionComplete)) {
				if (UserCreationPolicy.certificate.equals(this.lgcCtx.getUserCreationPolicy())) {
					this.confMan.updateMCIM(this.ctx, lgcCtx,ConfigurationManager.CredentialType.Afaria);
				} else {
					this.confMan.updateMCIM(this.ctx, lgcCtx, ConfigurationManager.CredentialType.Basic);
				}
			}
		}
		// Both clean-ups follow the writes and the MCIM update, which still need the keystore
		// bytes and the context values.
		this.regMan.cleanKeyStoreArray();
		this.lgcCtx.clearSensitiveData();

		// cryptRef is null when EncryptionKeyManager was not found in init. No key is stored in
		// that case.
		if (cryptRef != null) {
			String eKey = cryptRef.getEncryptionKey(ctx);
			if (eKey != null) {
				addObjectToStore(VAULT_KEY_SMP_KEY, eKey);
			}
		}

		try {
			// set secure store reference for the settings dialog store of MAF
			Class.forName("com.sap.maf.uicontrols.settingscreen.MAFSecureStoreManager");
			final MAFSecureStoreManager storeMan = MAFSecureStoreManager.getInstance();
			SecureStoreProxy proxy = new SecureStoreProxy();
			storeMan.setSecureStore(proxy);
		} catch (ClassNotFoundException e) {
			// not found, not used
			String msg = "Setting screen isn't found!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.w(LOG_TAG,msg);
			} else {
				logWithSmpLogger(ClientLogLevel.WARNING, msg);
			}
		}
	}

	/**
	 * Get the client certificate of SMP a provider, e.g. SMP 3.0 or AFARIA Generates a HTTPS context using the X.509 certificates from the certificate
	 * provider.
	 *
	 * @return the object of X.509 certificate and private key pair
	 * @throws LogonCoreException 
	 */
	private Map<String, Object> getInnerClientCertInfoMap(String appId) throws LogonCoreException {
		X509Certificate cert = null;
		PrivateKey      pk = null;
		// Two sources are used. A key manager set through setCertificate wins. Otherwise the
		// PKCS12 keystore held by regMan is opened with the backend password, using the backend
		// user as alias.
		X509KeyManager keyMan = regMan.getCertificate();

		// App time keyMan
		if (keyMan != null) {
			// A null issuer list accepts client aliases from any issuer.
			String[] aliases = keyMan.getClientAliases(PKI_RSA, null);
			// A key manager must hold exactly one RSA client alias. Zero, several or null aliases
			// raise INVALID_X509KEYMANAGER.
			if ((aliases == null) || (aliases.length != 1)) {
				// only a single entry should exist in this key store
				String eMsg = "Exactly a single alias should be present in the X509KeyManager!";
				String eCode = "INVALID_X509KEYMANAGER";
				// This failure is written to both loggers, whatever the supportability setting.
				MAFLogger.e(LOG_TAG,eMsg);
				logWithSmpLogger(ClientLogLevel.ERROR, eMsg);
				keyMan = null;
				throw new LogonCoreException(eCode, eMsg);
			}
			// Element 0 of the chain is the client's own certificate.
			cert = keyMan.getCertificateChain(aliases[0])[0];
			pk = keyMan.getPrivateKey(aliases[0]);
		} else { // Configuration time keyMan
			ByteArrayInputStream ksInput = null;
			// The requested app ID must equal the one from init, ignoring case.
			if (appId.equalsIgnoreCase(this.appId)) {

				// load keystore from data vault,
				byte[] ksArray = this.regMan.getKeyStoreArray();
				if (ksArray == null) {
					// Returns null rather than a map when no keystore bytes are held.
					return null;
				}
				ksInput = new ByteArrayInputStream(ksArray);
			} else {
				throw new LogonCoreException(EMPTY, "Given application ID does not match the stored one.");
			}

			KeyStore ks;
			// Any load or key failure is only logged. The map is then returned with null entries
			// for the certificate and the key.
			try {
				ks = KeyStore.getInstance("PKCS12");
				ks.load(ksInput, this.lgcCtx.getBackendPassword().toCharArray());
				cert = (X509Certificate) ks.getCertificate(this.lgcCtx.getBackendUser());
				pk = (PrivateKey) ks.getKey(this.lgcCtx.getBackendUser(), this.lgcCtx.getBackendPassword().toCharArray());
			} catch (NoSuchAlgorithmException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
			} catch (CertificateException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
			} catch (IOException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
			} catch (LogonCoreException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
			} catch (KeyStoreException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
			} catch (UnrecoverableKeyException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG,e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
			}
		}

		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put(X509_KEY, cert);
		retMap.put(PK_KEY, pk);
		return retMap;
	}

	/**
	 * Gets the client certificate of a provided app ID.
	 *
	 * @param applicationID the application id
	 * @return the clientCertInfo object
	 * @throws LogonCoreException the logon core exception
	 */
	public static HttpsTrustManager.HttpsClientCertInfo getClientCertInfo(String applicationID) throws LogonCoreException {
		Map<String, Object> infoMap = LogonCore.getInstance().getInnerClientCertInfoMap(applicationID);
		if (infoMap == null) {
			return null;
		}
		X509Certificate cert = (X509Certificate) infoMap.get(X509_KEY);
		PrivateKey      pKey = (PrivateKey) infoMap.get(PK_KEY);
		return new HttpsTrustManager.HttpsClientCertInfo(cert,pKey);
	}

	/**
	 * Gets the client certificate of a provided app ID.
	 *
	 * @param applicationID the application id
	 * @return Map containing both the X509 certificate ({@value #X509_KEY}) and the corresponding private key value ({@value #PK_KEY}).
	 * @throws LogonCoreException the logon core exception
	 */
	public static Map<String, Object> getClientCertInfoMap(String applicationID) throws LogonCoreException 
	{
		return LogonCore.getInstance().getInnerClientCertInfoMap(applicationID);
	}

	/**
	 * Gets the refreshed context of the LogonCore method
	 *
	 * @return the logon context
	 */
	public LogonCoreContext getLogonContext() {
		if (this.lgcCtx == null) {
			this.initLogonContext(this.ctx);
		}
		return this.lgcCtx;
	}

	/**
	 * Updates the user application settings. This function is deprecated.
	 */
	@Deprecated
	public void updateApplicationSettings() {
		try {
			this.getAppSettings().downloadAppSettings();
		} catch (LogonCoreException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.w(LOG_TAG,e.getLocalizedMessage());
			} else {
				logWithSmpLogger(ClientLogLevel.WARNING, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Checks if the backend has changed password policies.
	 *
	 * @param passcodePolicyChangedListener
	 *            the passcode policy changed listener
	 * @throws LogonCoreException
	 *             the logon core exception
	 */
	public void hasPasscodePolicyChanged(final PasscodePolicyChangedListener passcodePolicyChangedListener) throws LogonCoreException {

		if (passcodePolicyChangedListener == null) {

			throw new IllegalArgumentException("passcodePolicyChangedListener argument cannot be null");
		}

		final DVPasswordPolicy localPasswordPolicy = getSecureStorePasswordPolicy();
		// The stored policy carries timeout 0 (see the update path below), so the real lock
		// timeout is restored from VK_TIMEOUT before comparing. Otherwise every server timeout
		// other than 0 would count as a change.
		localPasswordPolicy.setLockTimeout(Integer.parseInt(getObjectFromStore(LogonCore.VAULT_KEY_TIMEOUT)));

		final DVPasswordPolicy serverPasswordPolicy = new DVPasswordPolicy();

		getAppSettings().setPasscodePolicyDownloadListener(new AppSettings.IPasscodePolicyDownloadListener() {

			@Override
			public void passcodePolicySettingsDownloadFinished() {

				DVPasswordPolicy resultPasswordPolicy = null;
				PasscodePolicyState state;

				final HashMap<String, String> settings = getLogonContext().getConfPropMap();
				final boolean isPolicyEnabled = Boolean.parseBoolean(settings.get("PasswordPolicyEnabled"));

				boolean isTheSame = true;

				// When the server reports the policy as disabled, nothing is compared. The result
				// is UNCHANGED with a policy holding only DVPasswordPolicy defaults.
				if (isPolicyEnabled) {

					serverPasswordPolicy.setIsDefaultPasswordAllowed(Boolean.parseBoolean(settings.get("PasswordPolicyDefaultPasswordAllowed")));
					serverPasswordPolicy.setMinLength(Integer.parseInt(settings.get("PasswordPolicyMinLength")));
					serverPasswordPolicy.setHasDigits(Boolean.parseBoolean(settings.get("PasswordPolicyDigitRequired")));
					serverPasswordPolicy.setHasUpper(Boolean.parseBoolean(settings.get("PasswordPolicyUpperRequired")));
					serverPasswordPolicy.setHasLower(Boolean.parseBoolean(settings.get("PasswordPolicyLowerRequired")));
					serverPasswordPolicy.setHasSpecial(Boolean.parseBoolean(settings.get("PasswordPolicySpecialRequired")));
					serverPasswordPolicy.setExpirationDays(Integer.parseInt(settings.get("PasswordPolicyExpiresInNDays")));
					serverPasswordPolicy.setMinUniqueChars(Integer.parseInt(settings.get("PasswordPolicyMinUniqueChars")));
					serverPasswordPolicy.setLockTimeout(Integer.parseInt(settings.get("PasswordPolicyLockTimeout")));
					serverPasswordPolicy.setRetryLimit(Integer.parseInt(settings.get("PasswordPolicyRetryLimit")));
					isTheSame = serverPasswordPolicy.compares(localPasswordPolicy);
				}

				if (isTheSame) {

					state = PasscodePolicyState.UNCHANGED;
					resultPasswordPolicy = serverPasswordPolicy;
				} else {

					try {
						// The server lock timeout is kept in the vault under VK_TIMEOUT, and the
						// policy itself is set with timeout 0. setAppInForegroundState reads
						// VK_TIMEOUT back to apply the timeout only while in the background. The
						// value must be stored before it is zeroed on the next line.
						addObjectToStore(LogonCore.VAULT_KEY_TIMEOUT, String.valueOf(serverPasswordPolicy.getLockTimeout()));
						serverPasswordPolicy.setLockTimeout(0);
						LogonCore.this.storeMan.setSecureStorePasswordPolicy(serverPasswordPolicy);
						state = PasscodePolicyState.UPDATED;
						resultPasswordPolicy = serverPasswordPolicy;
					} catch (LogonCoreException e) {
						state = PasscodePolicyState.UNKNOWN;
						resultPasswordPolicy = null;
						MAFLogger.w(LOG_TAG, "Password policy lock timeout update could not be added to DataVault.", e);
					}
				}

				// Called on every path. resultPasswordPolicy is null only together with UNKNOWN.
				passcodePolicyChangedListener.passcodePolicyUpdated(state, resultPasswordPolicy);
			}

			@Override
			public void passcodePolicyDownloadFailed() {

				passcodePolicyChangedListener.passcodePolicyDownloadFailed();
			}
		});

		// The listener is registered first, so the download cannot finish before anyone is waiting
		// for it.
		getAppSettings().downloadAppSettings();
	}

	/**
	 * Adds a new element into the data vault.
	 *
	 * @param key
	 *            key for later retrieval
	 * @param value
	 *            the data
	 * @throws LogonCoreException
	 *             the logon core exception
	 */
	public void addObjectToStore(String key, String value) throws LogonCoreException {
		// Null values are ignored without an error and leave any existing entry in place.
		if (value == null) {
			return;
		}
		try {
			this.storeMan.addDataToStore(key, value);
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Gets an element from the data vault.
	 *
	 * @param key
	 *            the key of the element
	 * @return the data
	 * @throws LogonCoreException
	 *             the logon core exception
	 */
	public String getObjectFromStore(String key) throws LogonCoreException {
		try {
			return this.storeMan.getDataFromStore(key);
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Adds a new element into the data vault.
	 *
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @throws LogonCoreException
	 *             the logon core exception
	 */
	public void addObjectToStore(String key, byte[] value) throws LogonCoreException {
		try {
			this.storeMan.addDataToStore(key, value);
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Gets an element from the data vault.
	 *
	 * @param key
	 *            the key
	 * @return the data
	 * @throws LogonCoreException
	 *             the logon core exception
	 */
	public byte[] getByteObjectFromStore(String key) throws LogonCoreException {
		try {
			return this.storeMan.getByteDataFromStore(key);
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Returns the application id of this current application instance. The application id is application specific. It is set by string in init method.
	 *
	 * @return Application Id
	 */
	public String getApplicationId() {
		return this.appId;
	}

	/**
	 * Sets the listener for logon.
	 *
	 * @param listener the new logon core listener
	 */
	public void setLogonCoreListener(LogonCoreListener listener) {
		this.lcListener = listener;
	}

	/**
	 * Sets the URL validation listener.
	 *
	 * @param urlValidationListener the new URL validation listener
	 */
	public void setUrlValidationListener(URLValidationListener urlValidationListener) {
		this.urlValidationListener = urlValidationListener;
		this.regMan.setUrlValidationListener(urlValidationListener);
	}

	/**
	 * Set passcode policy on given data vault manually.
	 *
	 * @param policy the policy
	 * @throws LogonCoreException the logon core exception
	 */
	public void setSecureStorePasswordPolicy(DVPasswordPolicy policy) throws LogonCoreException {
		try {
			// When the app may not set a policy, or passes null, the held policy is applied
			// instead. That is the server policy or the 3/8 default from registrationFinished.
			if ((this.isPolicyWritable == false) || (policy == null)) {
				this.storeMan.setSecureStorePasswordPolicy(this.policy);
				String msg = "Vault policy isn't writable, default was set!";
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.w(LOG_TAG,msg);
				} else {
					logWithSmpLogger(ClientLogLevel.WARNING, msg);
				}
			} else {
				this.storeMan.setSecureStorePasswordPolicy(policy);
			}
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Gets the secure store password policy.
	 *
	 * @return the secure store password policy
	 * @throws LogonCoreException the logon core exception
	 */
	public DVPasswordPolicy getSecureStorePasswordPolicy() throws LogonCoreException {
		try {
			return this.storeMan.getSecureStorePasswordPolicy();
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Removes the store. All information in the data vault gets lost. Use with care!
	 *
	 * @throws LogonCoreException the logon core exception
	 */
	public void removeStore() throws LogonCoreException {
		try {
			this.storeMan.removeStore();
		} catch (DataVaultException e) {
			String msg = DATA_VAULT_EXCEPTION+e.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
			throw new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
		}
	}

	/**
	 * Copies the cookies of the route for the given address into the default java.net.CookieManager.
	 *
	 * @param addr
	 *            the address of server
	 * @throws MalformedURLException
	 * @throws URISyntaxException
	 */
	private void copyCookies(String addr) throws URISyntaxException,
	MalformedURLException {
		if (addr == null) {
			return;
		}
		URL smpUrl = new URL(addr);
		SUPRoute route = RouteManager.getRoute(smpUrl.toString());
		if (route == null) {
			return;
		}
		Map<String, Object> headers = route.supRoute;
		if (headers == null)
			return;
		List<Cookie> reqCookies = (List) headers
				.get("Cookie");
		if (reqCookies == null) {
			return;
		}
		// Installs a process-wide CookieManager that accepts all cookies, but only if no handler
		// exists yet.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null,
					CookiePolicy.ACCEPT_ALL));
		}
		// The default handler must be a CookieManager. Any other CookieHandler makes this cast
		// throw ClassCastException.
		CookieStore cookieStore = ((CookieManager) CookieHandler.getDefault())
				.getCookieStore();
		for (Cookie reqCookie : reqCookies) {
			HttpCookie cookie = new HttpCookie(reqCookie.getName(),
					reqCookie.getValue());
			cookie.setPath(reqCookie.getPath());
			cookie.setDomain(reqCookie.getDomain());
			cookie.setVersion(reqCookie.getVersion());
			Date expiryDate = reqCookie.getExpiryDate();
			if (expiryDate != null) {
				long timeDiffMillis = expiryDate.getTime()
						- new Date().getTime();
				// Expiry is converted to a relative max-age in seconds, truncated. Example: an
				// expiry 90500 ms ahead gives 90.
				cookie.setMaxAge(timeDiffMillis / 1000);
			}
			// Cookies are keyed to the route URL, not to each cookie's own domain.
			cookieStore.add(smpUrl.toURI(), cookie);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void registrationFinished(boolean success, String message, int errorCode, DVPasswordPolicy policy) {
		try {
			// Cookies are copied on failure as well as on success.
			this.copyCookies(this.lgcCtx.getAppEndPointUrl());
		} catch (MalformedURLException e) {
			String msg = "Can not copy to java.net.CookieManager.";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LogonCore.LOG_TAG, msg, e);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, msg , e);
			}
		} catch (URISyntaxException e) {
			String msg = "Can not copy to java.net.CookieManager.";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LogonCore.LOG_TAG, msg, e);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, msg , e);
			}
		} catch (LogonCoreException e) {
			String msg = "Can not copy to java.net.CookieManager.";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LogonCore.LOG_TAG, msg, e);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, msg , e);
			}
		}
		// Set before the listener is called, so isRegistered already matches the reported result.
		this.lgcCtx.setRegistered(success);

		if (success) {
			Map<String, String>	confPropMap = this.lgcCtx.getConfPropMap();
			if (confPropMap != null) {
				AppSettings appSettings = this.appSettings;
				// A server policy is discarded when the configuration reports
				// PasswordPolicyEnabled as "false", in any case.
				if (confPropMap.get("PasswordPolicyEnabled") != null) {
					AppSettings appSettings1 = this.appSettings;
					if (confPropMap.get("PasswordPolicyEnabled").equalsIgnoreCase("false")) {
						policy = null;
					}
				}
			}

			// Settings come from the channel used for registration, replacing any cached instance.
			this.appSettings = regMan.getLogonChannel().getApplicationSettings();

			SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
			// "defvalue" marks that no vault policy has been stored yet.
			String s = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), "defvalue");


			// the default type is based on vault policy
			setDefaultPasscodePolicy(policy, s);
			SharedPreferences.Editor pEditor = prefs.edit();
			pEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), success);
			pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(),
					regMan.getLogonChannel().getChannelId().toString());
			pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX.toString(), this.lgcCtx.getResourcePath());
			pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_APPID.toString(), this.lgcCtx.getAppId());
			pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL.toString(), this.lgcCtx.getHost());
			pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT.toString(), String.valueOf(this.lgcCtx.getPort()));
			pEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS.toString(), this.lgcCtx.isHttps());
			String domain = this.lgcCtx.getDomain();
			if ((domain != null) && (domain.length() > 0)) {
				pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN.toString(), this.lgcCtx.getDomain());
			}
			pEditor.commit();


			// if present, keep the server password policy
			if (null != policy) {
				// set the policy in policy object
				this.policy = policy;
				// A server policy is fixed, so the app may not replace it. Its lock timeout
				// becomes the vault timeout.
				this.isPolicyWritable = false;
				int timeout = policy.getLockTimeout();
				this.lgcCtx.setVaultTimeout(timeout);
			} else {
				// default policy with retry limit and minimum length
				this.policy = new DVPasswordPolicy();
				// Without a server policy, the default is 3 retries and a minimum length of 8, and
				// the app may override it.
				this.policy.setRetryLimit(3);
				this.policy.setMinLength(8);
				String msg = "No password policy has been retrieved from server, setting default policy.";
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG,msg);
				} else {
					logWithSmpLogger(ClientLogLevel.INFO, msg);
				}

				this.isPolicyWritable = true;
			}
		}
		if (this.lcListener == null) {
			MAFLogger.d(LOG_TAG, "RegistrationFinished:" + success + " but LogonCoreListener is null.");
		} else {
			// On failure the listener receives whatever policy was held before, which is null if
			// no registration ever succeeded.
			this.lcListener.registrationFinished(success, message, errorCode, this.policy);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void deregistrationFinished(boolean success) {
		// The preferences are reset to fresh-install defaults only when deregistration succeeded.
		if (success) {
			this.lgcCtx.setRegistered(false);
			SharedPreferences.Editor prefEditor = this.prefs.edit();
			prefEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), false);
			prefEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS.toString(), AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled.toString());
			prefEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(), UserCreationPolicy.automatic.toString());
			prefEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), DVType.defaulton.toString());
			prefEditor.commit();

			this.lgcCtx.setAfaria(false);
			this.lgcCtx.getLogonState().setIsAfariaCredentialsProvided(false);

			try {
				// reset secure store reference for the settings dialog store of MAF
				Class.forName("com.sap.maf.uicontrols.settingscreen.MAFSecureStoreManager");
				final MAFSecureStoreManager storeMan = MAFSecureStoreManager.getInstance();
				storeMan.setSecureStore(null);
			} catch (ClassNotFoundException e) {
				// not found, not used
				String msg = "Setting screen isn't found!";
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.w(LOG_TAG,msg);
				} else {
					logWithSmpLogger(ClientLogLevel.WARNING, msg);
				}
			}
		}

		// Routes and cookies are cleared whatever the outcome.
		RouteManager.getAllRoutes().clear();
		CookieManager kMan = (CookieManager) CookieHandler.getDefault();
		if (kMan != null) {
			CookieStore kStore = kMan.getCookieStore();
			if (kStore != null) {
				kStore.removeAll();
			}
		}
		if (this.lcListener == null) {
			MAFLogger.d(LOG_TAG, "DeregistrationFinished" + success + " but LogonCoreListener is null.");
		} else {
			this.lcListener.deregistrationFinished(success);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void backendPasswordChanged(boolean success) {
		if (this.lcListener == null) {
			MAFLogger.d(LOG_TAG, "BackendPasswordChanged:" + success + " but LogonCoreListener is null.");
		} else {
			this.lcListener.backendPasswordChanged(success);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void applicationSettingsUpdated() {
		if (this.lcListener == null) {
			MAFLogger.d(LOG_TAG, "ApplicationSettingsUpdated but LogonCoreListener is null.");
		} else {
			this.lcListener.applicationSettingsUpdated();
		}
	}

	@Override
	public void traceUploaded() {
		if (lcListener == null) {
			MAFLogger.d(LOG_TAG, "TraceUploaded but LogonCoreListener is null.");
		} else {
			lcListener.traceUploaded();
		}
	}

	/**
	 * Derives the vault type from the server policy (sup) and the stored vault policy string
	 * (afaria), compared case-insensitively. The later checks overwrite earlier ones. Example: a
	 * server policy that forbids a default password gives alwayson for "defaulton" and also for
	 * "defaultoff", because the default branches only apply when a default password is allowed.
	 * With no server policy, "alwaysoff" gives alwaysoff.
	 */
	private void setDefaultPasscodePolicy(DVPasswordPolicy sup, String afaria) {
		SharedPreferences.Editor preferenceEditor = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();


		DVType dvt = null;

		// a server policy without default password forces the passcode
		if (sup != null) {
			// Only the always* outcomes write PREFERENCE_ID_PASSCODESTATUS. The default* outcomes
			// leave that flag as it was.
			if ((sup.getIsDefaultPasswordAllowed() == false) || "alwayson".equalsIgnoreCase(afaria)) {
				dvt = DVType.alwayson;
				preferenceEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), true);
			}
		} else if ("alwayson".equalsIgnoreCase(afaria)) {
			dvt = DVType.alwayson;
			preferenceEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), true);
		}

		if ("alwaysoff".equalsIgnoreCase(afaria)) {
			if (sup == null) {
				dvt = DVType.alwaysoff;
				preferenceEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), false);
			} else if (sup.getIsDefaultPasswordAllowed() == true) {
				dvt = DVType.alwaysoff;
				preferenceEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), false);
			}
		}

		// "defvalue" is the fallback registrationFinished uses when no vault policy was stored, so
		// a first registration behaves like defaulton.
		if ("defvalue".equalsIgnoreCase(afaria) || "defaulton".equalsIgnoreCase(afaria)) {
			if (sup == null) {
				dvt    = DVType.defaulton;
			} else {
				if (sup.getIsDefaultPasswordAllowed() == true) {
					dvt = DVType.defaulton;
				}
			}
		}
		if ("defaultoff".equalsIgnoreCase(afaria)) {
			if (sup == null) {
				dvt    = DVType.defaultoff;
			} else {
				if (sup.getIsDefaultPasswordAllowed() == true) {
					dvt = DVType.defaultoff;
				}
			}
		}

		// commit changes to persistent world
		preferenceEditor.commit();


		this.lgcCtx.setDVType(dvt);
		this.persistDV();
	}


	/**
	 * Make DV state persistent.
	 */
	public void persistDV() {
		SharedPreferences.Editor preferenceEditor = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
		preferenceEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), this.lgcCtx.getDVType().toString());
		// commit changes to persistent world
		preferenceEditor.commit();
	}

	/**
	 * Sets the sso passcode and triggers a logon to MCIM if SSO is needed. This is in the Application logic after prompt for passcode.
	 *
	 * @param ssoPasscode the new sSO passcode
	 * @throws LogonCoreException the logon core exception
	 */
	public void setSSOPasscode(String ssoPasscode) throws LogonCoreException {
		try {
			this.lgcCtx.setSSOPin(ssoPasscode);
		} catch (LogonCoreException e) {
			final String msg = "Unexpected error setting SSO passcode";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, e);
			} else if (this.smpLogger != null) {
				this.smpLogger.logError(msg, e);
			}
		}

		// Provisioning runs with the given passcode even if storing it in the context failed.
		this.confMan.provisionFromMCIM(this.ctx, this.lgcCtx, ssoPasscode);
		synchronizeMCIM();
	}

	/**
	 * Method to invalidate current SSO Passcode.
	 */
	public void skipSSOPasscode() {
		// mcimSkipped stops synchronizeMCIM and the SSO expiry check in unlockStore from
		// contacting MCIM.
		this.lgcCtx.setMCIMState(MCIMStatus.mcimSkipped);
		this.confMan.setMCIMState(MCIMStatus.mcimSkipped);
	}

	/**
	 * Sets the application into an active state (set to true) or moves into a state where sensitive data is no more needed.
	 *
	 * @param state the application state
	 */
	public void setAppInForegroundState(boolean state) {
		// In the foreground the vault gets timeout 0 and the encryption key is restored. In the
		// background the stored timeout applies, and a timeout of 0 locks the vault at once.
		if (state) {
			// Keystore has to be accessible
			if (isStoreOpen()) {
				this.storeMan.resetTimeout();
				// private storage is accessible
				this.storeMan.setTimeout(0);
				// restore the encryption key
				String eKey = this.storeMan.getDataFromStore(VAULT_KEY_SMP_KEY);
				if ((eKey != null) && (cryptRef != null)) {
					cryptRef.setEncryptionKey(eKey, ctx);
				}
				synchronizeMCIM();
			}
		} else {
			// Keystore has to be accessible
			if (isStoreOpen()) {
				this.storeMan.resetTimeout();
				int timeout = 0;
				String timeoutStr = this.storeMan.getDataFromStore(VAULT_KEY_TIMEOUT);
				if (timeoutStr != null) {
					try {
						// An unparsable timeout leaves 0, so the vault is locked.
						timeout = Integer.valueOf(timeoutStr);
					} catch (NumberFormatException e) {
						String msg = "Invalid timeout value in data vault!";
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG,msg );
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR,msg );
						}
					}
				}

				if (timeout != 0) {
					this.storeMan.setTimeout(timeout);
				} else {
					// close the data vault
					this.storeMan.lockStore();
				}
			}
			// remove the encryption key
			if (cryptRef != null) {
				// The key is removed even when the store is not open.
				cryptRef.setEncryptionKey(null, ctx);
			}

		}
	}

	/**
	 * Sets the Afaria credentials.
	 *
	 * @param aUser
	 *            the a user
	 * @param aPwd
	 *            the a pwd
	 */
	public void setAfariaCredentials(String aUser, String aPwd) {
		try {
			// aUser and aPwd must be non-null. toCharArray on null throws NullPointerException.
			this.lgcCtx.setAfariaUser(aUser.toCharArray());
			this.lgcCtx.setAfariaPassword(aPwd.toCharArray());
			this.lgcCtx.getLogonState().setIsAfariaCredentialsProvided(true);
		} catch (LogonCoreException e) {
			String msg = "Afaria credentials couldn't be saved!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG,msg );
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR,msg );
			}
		}
		// Provisioning is attempted even when the credentials could not be stored.
		this.confMan.provisionFromAfaria(this.ctx, this.lgcCtx);
	}

	/**
	 * Synchronize MCIM.
	 */
	private void synchronizeMCIM() {
		if (ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()) {
			String clientHubMsg = "ClientHub is accessible.";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG,clientHubMsg);
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, clientHubMsg);
			}
			boolean mcimInstalled = ClientHub.getInstance().isAvailable() && (!MCIMStatus.mcimSkipped.equals(lgcCtx.getMCIMState()));
			if (mcimInstalled) {
				try {
					this.confMan.provisionFromMCIM(this.ctx, this.lgcCtx, this.lgcCtx.getSSOPin());
					MCIMStatus mcimState = lgcCtx.getMCIMState();
					// The update is only sent for a registered user and only in these three
					// states.
					if (  ((mcimState == MCIMStatus.mcimProvisionedLogonData) || (mcimState == MCIMStatus.mcimProvisionUnexpectedError) || (mcimState == MCIMStatus.mcimNoInformation)) && lgcCtx.isRegistered()) {
						if (UserCreationPolicy.certificate.equals(this.lgcCtx.getUserCreationPolicy())) {
							this.confMan.updateMCIM(this.ctx, this.lgcCtx,ConfigurationManager.CredentialType.Afaria);
						} else {
							this.confMan.updateMCIM(this.ctx, this.lgcCtx,ConfigurationManager.CredentialType.Basic);
						}
						String msg = "MCIM state has been refreshed";
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.i(LOG_TAG,msg );
						} else {
							logWithSmpLogger(ClientLogLevel.INFO, msg );
						}
					}
				} catch (LogonCoreException lce) {
					String msg = "Datavault error: " + lce.getErrorCode();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG,msg );
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR,msg );
					}
				}
			}
		} else {
			String clientHubInaccessibleMsg = "ClientHub isn't accessible!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG,clientHubInaccessibleMsg);
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, clientHubInaccessibleMsg);
			}
		}
	}

	/**
	 * Sets the certificate.
	 *
	 * @param keyManager
	 *            the new certificate
	 */
	public void setCertificate(X509KeyManager keyManager) {
		this.regMan.setCertificate(keyManager);
	}

	/**
	 * Method to get SMP's application logger
	 *
	 * @return ClientLogger instance
	 */
	public ClientLogger getSMPLogger() {
		return this.smpLogger;
	}

	/**
	 * Method to log via SMP client logger
	 *
	 * @param level ClientLogLevel
	 * @param msg String message to be logged
	 */
	private void logWithSmpLogger(ClientLogLevel level,String msg) {
		logWithSmpLogger(level, msg, null);
	}

	/**
	 * Method to log via SMP client logger
	 *
	 * @param level ClientLogLevel
	 * @param msg String message to be logged
	 * @param e Throwable object, exception via which the error/etc. occurred
	 */
	private void logWithSmpLogger(ClientLogLevel level,String msg, Throwable e) {
		// Without a ClientLogger the message is lost, and only a "not initialized" error is
		// written.
		if (this.smpLogger != null) {
			this.smpLogger.log(level, msg, e);
		} else {
			MAFLogger.e(LOG_TAG,"LogonCore isn't initialized!");
		}
	}

	/**
	 * Gets the application settings.
	 *
	 * @return the application settings
	 * @throws LogonCoreException
	 *             the logon core exception
	 */
	public AppSettings getAppSettings() throws LogonCoreException {
		// App settings are available only after registration.
		if (lgcCtx.isRegistered() == false) {
			throw new LogonCoreException("getAppSettings", "User is not registered");

		}

		try {
			// Loaded from the vault once, then cached in this.appSettings.
			if (this.appSettings == null) {
				this.appSettings = new AppSettings(this.regMan.getLogonChannel());
				byte[] settingsMapBytes = this.storeMan.getByteDataFromStore(LogonCore.VAULT_KEY_APP_SETTINGS);
				String settingsFormat = new String(this.storeMan.getByteDataFromStore(LogonCore.VAULT_KEY_APP_SETTINGS_FORMAT), "UTF-8");
				String settingsVersion = new String(this.storeMan.getByteDataFromStore(LogonCore.VAULT_KEY_APP_SETTINGS_VERSION), "UTF-8");

				HashMap<String, Object> persistedAppSettings = generateSettingsMap(settingsMapBytes);
				this.appSettings.configure(settingsFormat, persistedAppSettings, settingsVersion);
			}
		} catch (UnsupportedEncodingException uee) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LogonCore.LOG_TAG,uee.getMessage());
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, uee.getMessage());
			}

		}
		return this.appSettings;
	}

	/**
	 * this.appSettings must be set. The format and version entries are written only when the map
	 * could be serialised, so the three vault entries stay consistent.
	 */
	void persistAppSettings() {
		byte[] settingsBytes = generateByteArray(this.appSettings.getSettingsForPersist());
		if (settingsBytes != null) {
			this.storeMan.addDataToStore(LogonCore.VAULT_KEY_APP_SETTINGS, settingsBytes);
			this.storeMan.addDataToStore(LogonCore.VAULT_KEY_APP_SETTINGS_FORMAT, this.appSettings.settingsFormat.name());
			this.storeMan.addDataToStore(LogonCore.VAULT_KEY_APP_SETTINGS_VERSION, this.appSettings.serviceVersionForRegistration.name());
		}
	}
	/**
	 * Java deserialisation of the map from persistAppSettings. Any failure gives null.
	 */
	private HashMap<String, Object> generateSettingsMap(byte[] content) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(content);
			ObjectInputStream in = new ObjectInputStream(bis);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> result = (HashMap<String, Object>) in.readObject();
			return result;
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	/**
	 * Java serialisation of the settings map. An IOException gives null, which makes
	 * persistAppSettings skip all three entries.
	 */
	private byte[] generateByteArray(HashMap<String, Object> settingsToPersist) {

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(settingsToPersist);
			return bos.toByteArray();
		} catch (IOException e) {
			e.getMessage();
			return null;
		}
	}

	/**
	 * It returns whether http conversation manager is configured from outside or not
	 * @return true if configured from outside
	 */
	public boolean isConvMngrConfiguredFromOutside(){
		return this.isConvMngrConfiguredFromOutside;
	}

	/**
	 * It sets http conversation manager which is configured from outside
	 * @param conversationManager the conversation manager
	 */
	public void setLogonCoreConversationManager(HttpConversationManager conversationManager){
		this.lgCoreConvManager = conversationManager;
		// Once set, the flag is never cleared.
		this.isConvMngrConfiguredFromOutside = true;
	}

	/**
	 * This method shall be used to obtain the conversation manager instance created in logoncore library.
	 * @return HttpConversationManager instance created in logoncore library
	 */
	public HttpConversationManager getLogonCoreConversationManager(){
		// Created lazily, so ctx must be set by init first.
		if (this.lgCoreConvManager == null){
			this.lgCoreConvManager = new HttpConversationManager(this.ctx);
		}
		return this.lgCoreConvManager;
	}

    /**
     * Listener notified about the result of {@link LogonCore#hasPasscodePolicyChanged(PasscodePolicyChangedListener)}.
     */
    public interface PasscodePolicyChangedListener {

        /**
         * Called when the policy settings have been downloaded and compared with the local policy.
         *
         * @param state               new policy state
         * @param resultPasswordPolicy resulting policy, null if the state is unknown
         */
        public void passcodePolicyUpdated(PasscodePolicyState state, DVPasswordPolicy resultPasswordPolicy);

        /**
         * The method notifies about any error (e.g. network connectivity) while
         * retrieving a new policy.
         */
        public void passcodePolicyDownloadFailed();
    }

    /**
     * This class allows specific http conversation creator to use LogonCore context, when a user
     * name/password challenge occurs in http communication flow, i.e. it supplies the given user name
     * and password on proper request as the condition for access to secured http endpoint.
     *
     */
    public static class LogonCoreUserNamePasswordProvider implements UsernamePasswordProvider {

        private final LogonCoreContext logonCoreContext;

        private final ClientLogger clientLogger;

        public LogonCoreUserNamePasswordProvider(final LogonCoreContext logonCoreContext,
                                                 final ClientLogger clientLogger) {

            this.logonCoreContext = logonCoreContext;
            this.clientLogger = clientLogger;
        }

        @Override
        public Object onCredentialsNeededUpfront(ISendEvent event) {

            return null;
        }

        @Override
        public Object onCredentialsNeededForChallenge(IReceiveEvent event) {

            try {
                // the stored credentials are supplied only once per conversation
                if (event.getConversationContext().getStateMap("logonUserNamePasswordProvider", true)
                        .get("hasTried") != null) {
                    return null;
                }
                // The marker is set before the credentials are read. If reading them throws, the
                // next challenge in the same conversation still gets null, and a rejected password
                // is never resent in a loop.
                event.getConversationContext().getStateMap("logonUserNamePasswordProvider", true)
                        .put("hasTried", true);

                return new UsernamePasswordToken(logonCoreContext.getBackendUser(),
                        logonCoreContext.getBackendPassword());
            } catch (final LogonCoreException lce) {
                final String msg = "Cannot read backend user and password from logon core context";
                if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
                    MAFLogger.e(LOG_TAG, msg);
                } else {
                    this.clientLogger.logError(msg);
                }
                return null;
            }
        }
    }

    /**
     * This class allows specific http conversation creator to use LogonCore context, when an OTP challenge occurs in http communication flow.
     */
    public static class LogonCoreOTPProvider implements OTPConfigProvider{

        private static final String OTP_HEADER = "x-smp-authentication";
        private static final String OTP_HEADER_VALUE = "otp-challenge";
        private static final String OTP_FINISH_ENDPOINT_PARAM = "finished=true";
        private static final String OTP_REDIRECT_TO_ORIGINAL_URL = "redirecttooriginalurl=false";

        @Override
        public OTPConfig onOTPChallenge(IReceiveEvent event) {

            // The same fixed OTP configuration is returned for every challenge.
            return new OTPConfig(OTP_HEADER, OTP_HEADER_VALUE, OTP_FINISH_ENDPOINT_PARAM, OTP_REDIRECT_TO_ORIGINAL_URL);
        }

    }

}
