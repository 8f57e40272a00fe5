/*
 * Fills a LogonCoreContext with server connection, security and user-creation settings from the
 * Afaria seed file, from stored shared preferences or from the ClientHub (MCIM) service, and
 * copies them into the private MAF_PREFERENCE_FILE preferences. Afaria provisioning runs on a
 * worker thread that parses the seed file while the caller waits on a latch. readProvisionedData
 * later rebuilds the context from the stored preferences, filling in defaults. The MCIM path reads
 * connection settings and credentials from the ClientHub singleton, merges the two outcomes into
 * one MCIMStatus, and updateMCIM writes credentials back to ClientHub. init must run first,
 * because setMCIMState and writeLog use the Context and logger it stores.
 */
package com.sap.maf.tools.logon.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.util.AfariaAccessHelper;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;
import com.sap.mobile.lib.clientHubSLL.ClientHubException;
import com.sap.mobile.lib.clientHubSLL.ConnectionSettings;
import com.sap.mobile.lib.clientHubSLL.UserCredentials;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds no provisioning data of its own: each result is written into the LogonCoreContext passed
 * in and into shared preferences, so the stored state lives outside this object.
 */
public class ConfigurationManager {
	private static final String LOG_TAG = "CONFIGURATION_MANAGER";
	private static final String AFARIA_ERROR = "Afaria library access error!";

	/**
	 * Fallback port, used both as the preference default and when a stored port text cannot be
	 * parsed as an integer.
	 */
	private static final int DEFAULT_PORT = 8000;

	/**
	 * Keys looked up in the map built from the seed file; they must match the seed file's key text
	 * exactly, because Hashtable lookups are case-sensitive.
	 */
	private static final String KEY_SERVER_URL = "servername";
	private static final String KEY_SERVER_PORT = "serverport";
	private static final String KEY_FARM_ID = "companyid";
	private static final String KEY_SECURITY_CONFIG = "securityconfig";
	private static final String KEY_VAULT_POLICY = "vaultpolicy";
	private static final String KEY_USERCREATION_POLICY = "usercreationpolicy";
	private static final String KEY_HTTPS = "ishttps";
	private static final String KEY_RESOURCEPATH = "resourcepath";
	/**
	 * Error code read from the seed data exception that switches the state to
	 * kAfariaStatusCredentialsNeeded and marks Afaria credentials as not provided.
	 */
	private static final int AFARIA_AUTHENTICATION_REQUIRED = 110;
	/**
	 * A byte order mark decoded from UTF-8 becomes this single character at the start of the
	 * string, so it is stripped before the text is split into pairs.
	 */
	private static final String UTF8_BOM = "\uFEFF";

	/**
	 * Constant names are compared, through toString, with the credential type strings that
	 * ClientHub stores and returns, so renaming a constant changes the stored format.
	 */
	public enum CredentialType {
		Basic, Certificate, SSOToken, Afaria
	}

	/**
	 * Set only by init. setMCIMState writes preferences through this Context, so every MCIM method
	 * that reaches setMCIMState needs init to have run.
	 */
	private Context ctx;
	/**
	 * Set by init and used by writeLog only when supportability logging is switched on.
	 */
	private ClientLogger smpLogger;

	/**
	 * Afaria provisioning takes place here (if it's available). Starts a thread
	 * that runs in background and waits at most 30 seconds for it to finish.
	 */
	public void provisionFromAfaria(final Context context,
			final LogonCoreContext lgcCtx) {

		// A count of one lets the worker release the waiting caller with a single countDown at the
		// end of provisionFromAfariaAsync.
		CountDownLatch latch = new CountDownLatch(1);

		Thread aProvThread = new Thread(new Runnable() {

			@Override
			public void run() {
				provisionFromAfariaAsync(context, lgcCtx, latch);

			}
		});
		aProvThread.start();
		try {
			// Blocks the calling thread for at most 30 seconds. The return value is ignored, so on
			// a timeout the method carries on while the worker may still be writing to lgcCtx and
			// the preferences.
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			writeLog(ClientLogLevel.WARNING, "Afaria provisioning was interrupted!");
		}

		// Logged on every return, including after a timeout or an interrupt, so this message does
		// not mean the worker has finished.
		writeLog(ClientLogLevel.INFO, "Afaria provisioning is finished!");
	}

	@SuppressWarnings("unchecked")
	private void provisionFromAfariaAsync(Context context,
			LogonCoreContext lgcCtx, CountDownLatch latch) {

		// Starting value, kept when the library is unavailable, when Afaria is switched off, or
		// when an exception ends the try block before a status is chosen.
		AfariaStatus afariaState = AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled;

		// Defaults to true, so Afaria is tried unless the preference has been stored explicitly as
		// false.
		boolean enableAfaria = getLogonSharedPreferenceBoolean(context,
				SharedPreferenceKeys.PREFERENCE_ID_USEAFARIA, true);

		AfariaAccessHelper afariaHelper = AfariaAccessHelper.getInstance();
		if (afariaHelper.isAfaria() && enableAfaria) {
			writeLog(ClientLogLevel.INFO, "Afaria client library is accessible.");
			try {

				Hashtable<String, String> afariaServerSettings = new Hashtable<String, String>();

				afariaHelper.init(context);

				// An exception from either getter sets aUser to null, which sends the code to the
				// null-credential branch below even if the password was read.
				char[] aUser = null;
				char[] aPwd = null;
				try {
					aUser = lgcCtx.getAfariaUser();
					aPwd = lgcCtx.getAfariaPassword();
				} catch (LogonCoreException e) {
					// write warning in log
					aUser = null;
					writeLog(ClientLogLevel.WARNING, "Empty Afaria credentials!");
				}
				Object credential = null;
				// Both values must be non-null and non-empty; otherwise the credential is created
				// with nulls.
				if (aUser != null && aPwd != null && aUser.length > 0
						&& aPwd.length > 0) {
					credential = afariaHelper.createAfariaCredential(
							String.valueOf(aUser), String.valueOf(aPwd));

				} else {
					credential = afariaHelper.createAfariaCredential(null, null);
				}

				String seedFileLoc = null;
				// The helper's credential object decides which seed data location is returned. The
				// file at that path is parsed right below.
				seedFileLoc = afariaHelper.getSeedDataLocation(credential);

				InputStream fileIn = null;
				try {
					fileIn = new BufferedInputStream(new FileInputStream(
							seedFileLoc));
					byte[] InBuf = new byte[1024];
					// Reads a single chunk of at most 1024 bytes. Unused bytes stay zero, and the
					// trim on the next line removes them, because trim strips every character up
					// to U+0020.
					fileIn.read(InBuf);
					String str = new String(InBuf, "UTF-8").trim();
					if (str.startsWith(UTF8_BOM)) {
						str = str.substring(1);
					}
					// Splits the text into pairs at ';' and each pair at '='. For example
					// "servername=host;serverport=443;ishttps=true" gives three entries. In
					// "a=b=c" only "b" is kept for "a". A pair such as "key=" has no second
					// element and throws, which the catch below logs, keeping the entries stored
					// before it.
					for (String temp : str.split(";")) {
						if (temp.indexOf("=") != -1) {
							afariaServerSettings.put(temp.split("=")[0], temp
									.split("=")[1]);
						}
					}

				} catch (Exception e) {
					writeLog(ClientLogLevel.ERROR, e.getMessage());
				} finally {
					if (fileIn != null) {
						try {
							fileIn.close();
						} catch (IOException e) {
							writeLog(ClientLogLevel.WARNING, e.getMessage());
						}
					}
				}

				String serverUrl = afariaServerSettings.get(KEY_SERVER_URL);
				String serverPort = afariaServerSettings.get(KEY_SERVER_PORT);
				String farmId = afariaServerSettings.get(KEY_FARM_ID);
				String secConfig = afariaServerSettings
						.get(KEY_SECURITY_CONFIG);
				String vaultPolicy = afariaServerSettings.get(KEY_VAULT_POLICY);
				String userCreationPolicy = afariaServerSettings
						.get(KEY_USERCREATION_POLICY);

				String resourcePath = afariaServerSettings
						.get(KEY_RESOURCEPATH);
				String https = afariaServerSettings.get(KEY_HTTPS);

				// Server URL, port and https flag are mandatory. A port of "0" counts as missing,
				// while farm id and the other keys may be absent.
				if (serverUrl == null || serverUrl.isEmpty() || serverPort == null
						|| serverPort.equals("0") || https == null) {
					writeLog(ClientLogLevel.ERROR, "Afaria returned invalid credentials");

					afariaState = AfariaStatus.kAfariaStatusProvisionDataNotAvailable;
				} else {
					writeLog(ClientLogLevel.INFO, "Afaria returned valid credentials");

					afariaState = AfariaStatus.kAfariaStatusProvisionComplete;

					// The Afaria flag and the complete status are set even when the branch below
					// skips copying the settings.
					lgcCtx.setAfaria(true);

					// The seed settings are applied only when ClientHub is unavailable. Otherwise
					// the connection data is left to the MCIM path.
					if (!ClientHubAccessHelper.getInstance().isLibrary()
							|| !ClientHub.getInstance().isAvailable()) {

						if (secConfig != null && !secConfig.isEmpty()) {
							lgcCtx.setSecurtityConfig(secConfig);
							setLogonSharedPreferenceString(context,
									SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG,
									secConfig);
						}

						// Set server url.
						lgcCtx.setHost(serverUrl);
						setLogonSharedPreferenceString(
								context,
								SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL,
								serverUrl);

						// Set the port to be used to connect to the backed
						// server.
						lgcCtx.setPort(Integer.valueOf(serverPort));
						setLogonSharedPreferenceString(context,
								SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT,
								serverPort);
						// Set the value of weather the client have to connect
						// via Https or not.
						boolean isHttps = Boolean.TRUE.toString().equalsIgnoreCase(
								https);
						lgcCtx.setHttps(isHttps);
						setLogonSharedPreferenceBoolean(context,
								SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS,
								isHttps);

						// A missing or empty farm id is stored as "0", the same default
						// readProvisionedData uses.
						if (farmId == null || farmId.isEmpty()) // Setting default farmid to zero
							farmId = "0";

						lgcCtx.setFarmId(farmId);
						setLogonSharedPreferenceString(context,
								SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID,
								farmId);

						// Set resource path
						if (resourcePath != null && !resourcePath.isEmpty()) {
							lgcCtx.setResourcePath(resourcePath);
							setLogonSharedPreferenceString(context,
									SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX,
									resourcePath);
						}

						// If vaultPolicy is returned from Afaria, it will be set
						// to this value
						// else it will remain the default value.
						if (vaultPolicy != null && !vaultPolicy.isEmpty()) {
							// Matches the seed value against DVType constant names, ignoring case,
							// and stores the seed text as written. A value that matches no
							// constant leaves the context's DVType and the stored preference
							// unchanged.
							for (DVType type : DVType.values()) {
								if (vaultPolicy.equalsIgnoreCase(type.toString())) {
									lgcCtx.setDVType(type);
									setLogonSharedPreferenceString(
											context,
											SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY,
											vaultPolicy);
									break;
								}
							}

						}

						// If userCreationPolicy is returned from Afaria, this
						// setting will be written to shared preferences.
						if (userCreationPolicy != null && !userCreationPolicy.isEmpty()) {

							// The raw value is stored first. Only an unrecognised value is
							// replaced afterwards, so "Manual" stays "Manual" in preferences but
							// maps to UserCreationPolicy.manual.
							setLogonSharedPreferenceString(context,
									SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY,
									userCreationPolicy);

							if (userCreationPolicy
									.equalsIgnoreCase(UserCreationPolicy.manual
											.toString())) {
								lgcCtx
										.setUserCreationPolicy(UserCreationPolicy.manual);
							} else if (userCreationPolicy
									.equalsIgnoreCase(UserCreationPolicy.certificate
											.toString())) {
								lgcCtx
										.setUserCreationPolicy(UserCreationPolicy.certificate);
							} else {
								// Any value other than manual or certificate falls back to
								// automatic, and the stored text is overwritten to match. For
								// example "auto" becomes "automatic".
								lgcCtx
										.setUserCreationPolicy(UserCreationPolicy.automatic);
								setLogonSharedPreferenceString(
										context,
										SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY,
										UserCreationPolicy.automatic
												.toString());
							}
						}

					}
				}
			} catch (IllegalAccessException e) {
				// A reflection access failure on the Afaria library turns Afaria off for this
				// context, and the status stays at its starting value.
				writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
				lgcCtx.setAfaria(false);

			} catch (IllegalArgumentException e) {
				writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
				lgcCtx.setAfaria(false);

			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				// Only this exception class carries an Afaria error code. A cause of any other
				// class is ignored: no status change and no reset of the Afaria flag.
				if (cause.getClass().getName().equals(
						"com.sybase.afaria.SeedDataAPI$SeedDataAPIException")) {
					int error = 0;
					try {
						// If reading the code fails, error stays 0 and falls to the default
						// branch, which only logs it.
						error = afariaHelper.getErrorCode(cause);
					} catch (IllegalAccessException e1) {
						writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
					} catch (IllegalArgumentException e1) {
						writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
					} catch (InvocationTargetException e1) {
						writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
					}

					switch (error) {
					case AFARIA_AUTHENTICATION_REQUIRED:
						lgcCtx.getLogonState().setIsAfariaCredentialsProvided(
								false);
						afariaState = AfariaStatus.kAfariaStatusCredentialsNeeded;
						break;
					default:
						writeLog(ClientLogLevel.ERROR, "Afaria errorcode, not handled: "
								+ error);
						break;

					}
					// Every handled seed data error turns Afaria off, including the
					// credentials-needed case, so a retry with credentials has to run provisioning
					// again.
					lgcCtx.setAfaria(false);
				}
			} catch (InstantiationException e) {
				writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
				lgcCtx.setAfaria(false);

			}

		} else {
			writeLog(ClientLogLevel.INFO, "Afaria client library isn't accessible!");
			lgcCtx.setAfaria(false);

		}
		// The status is stored and the latch released only on paths that reach this point. The
		// caller's await then returns without waiting out the 30 seconds.
		setLogonSharedPreferenceString(context,
				SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS, afariaState
						.toString());
		lgcCtx.setAfariaState(afariaState);
		latch.countDown();

	}

	/**
	 * Reads the already provisioned data from the shared preferences into the
	 * logon context.
	 */
	public void readProvisionedData(Context context, LogonCoreContext lgCtx) {

		// Reads the same private preference file that the setters in this class write.
		SharedPreferences prefs = context.getSharedPreferences(
				"MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);

		// Defaults used when a key was never written: REST channel, https on, alwayson vault,
		// BASIC security config, farm id "0", port 8000 and an empty host.
		String channel = prefs.getString(
				SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(),
				Channel.REST.toString());
		boolean https = prefs.getBoolean(
				SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS.toString(), true);
		String vaultPolicy = prefs.getString(
				SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(),
				DVType.alwayson.toString());
		String secConfig = prefs.getString(
				SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG.toString(), "BASIC");
	
		String farmId = prefs.getString(
				SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID.toString(),
				"0");
		String port = prefs.getString(
				SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT.toString(),
				String.valueOf(DEFAULT_PORT));
		String url = prefs.getString(
				SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL.toString(), "");

		String userCreationPolicy = prefs.getString(
				SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY
						.toString(), UserCreationPolicy.automatic.toString());

		// Marks the context as Afaria-provisioned unconditionally, even when the stored values
		// came from defaults or from the MCIM path.
		lgCtx.setAfaria(true);

		// An empty stored config, for example one written from empty ClientHub settings, falls
		// back to BASIC. Any other value, X509 included, is passed through unchanged.
		if (secConfig.isEmpty()) {
			writeLog(ClientLogLevel.WARNING, "Afaria provisioning complete but there is no security configuration specified");
			lgCtx.setSecurtityConfig("BASIC");
		} else if (secConfig.equalsIgnoreCase("X509")) {
			// this prints in the log when user is using the certificate with Afaria
			writeLog(ClientLogLevel.INFO, "Using SUP Certificate with Afaria");
			lgCtx.setSecurtityConfig(secConfig);
		}else {
				writeLog(ClientLogLevel.INFO, "Using security config: "+ secConfig);
				lgCtx.setSecurtityConfig(secConfig);
		}
		//Set user creation policy
		if (userCreationPolicy != null
				&& userCreationPolicy.equalsIgnoreCase(UserCreationPolicy.manual.toString())) {
			lgCtx.setUserCreationPolicy(UserCreationPolicy.manual);
			writeLog(ClientLogLevel.INFO, "Using manual user creation");

		} else if (userCreationPolicy != null
				&& userCreationPolicy.equalsIgnoreCase(UserCreationPolicy.certificate.toString())) {
			writeLog(ClientLogLevel.INFO,"Using certificate");
			lgCtx.setUserCreationPolicy(UserCreationPolicy.certificate);
		}else {
			writeLog(ClientLogLevel.INFO,"Using automatic user creation");

			lgCtx.setUserCreationPolicy(UserCreationPolicy.automatic);
		}
		// A stored vault policy that matches none of the four constants leaves the context's
		// DVType as it was.
		if (vaultPolicy != null) {
			if (vaultPolicy.equalsIgnoreCase(DVType.defaulton.toString())) {
				lgCtx.setDVType(DVType.defaulton);
				writeLog(ClientLogLevel.INFO, "DVType "+DVType.defaulton);
			} else if (vaultPolicy.equalsIgnoreCase(DVType.defaultoff
					.toString())) {
				lgCtx.setDVType(DVType.defaultoff);
				writeLog(ClientLogLevel.INFO, "DVType "+DVType.defaultoff);
			} else if (vaultPolicy
					.equalsIgnoreCase(DVType.alwayson.toString())) {
				lgCtx.setDVType(DVType.alwayson);
				writeLog(ClientLogLevel.INFO, "DVType "+DVType.alwayson);

			} else if (vaultPolicy.equalsIgnoreCase(DVType.alwaysoff
					.toString())) {
				lgCtx.setDVType(DVType.alwaysoff);
				writeLog(ClientLogLevel.INFO, "DVType "+DVType.alwaysoff);
			}
		}

		lgCtx.setFarmId(farmId);
		// Channel.valueOf needs the stored text to equal a constant name exactly, case included.
		// Any other text throws IllegalArgumentException, which is not caught here.
		lgCtx.setChannel(Channel.valueOf(channel));
		lgCtx.setHttps(https);
		try {
			// An unparsable port such as "80a" is logged and replaced by DEFAULT_PORT, giving
			// 8000.
			lgCtx.setPort(Integer.valueOf(port));
		} catch (NumberFormatException ex) {
			writeLog(ClientLogLevel.ERROR, "Invalid port number!");
			lgCtx.setPort(DEFAULT_PORT);
		}

		lgCtx.setHost(url);

	}

	private void setLogonSharedPreferenceString(Context context,
			SharedPreferenceKeys key, String value) {
		// Each call opens its own editor and commits one key, so a run of these calls is not
		// written as one atomic change.
		SharedPreferences.Editor pEditor = context.getSharedPreferences(
				"MAF_PREFERENCE_FILE", Context.MODE_PRIVATE).edit();
		pEditor.putString(key.toString(), value);

		// commit writes to disk synchronously on the calling thread; its boolean result is not
		// checked.
		pEditor.commit();
	}

	private void setLogonSharedPreferenceBoolean(Context context,
			SharedPreferenceKeys key, Boolean value) {
		SharedPreferences.Editor pEditor = context.getSharedPreferences(
				"MAF_PREFERENCE_FILE", Context.MODE_PRIVATE).edit();
		pEditor.putBoolean(key.toString(), value);
		pEditor.commit();
	}

	private boolean getLogonSharedPreferenceBoolean(Context context,
			SharedPreferenceKeys key, Boolean defValue) {

		SharedPreferences prefs = context.getSharedPreferences(
				"MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);

		// Returns defValue only when the key is missing from the preference file.
		return prefs.getBoolean(key.toString(), defValue);
	}

	public void setMCIMState(MCIMStatus state) {
		// Persists the status through the ctx field set by init, not through a Context passed by
		// the caller.
		setLogonSharedPreferenceString(ctx,
				SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS, state.toString());
	}

	public boolean isMCIM(Context ctx) {
		// Both the ClientHub library and its availability must hold. Every MCIM method in this
		// class starts with the same test.
		boolean isMCIM = ClientHubAccessHelper.getInstance().isLibrary()
				&& ClientHub.getInstance().isAvailable();
		return isMCIM;
	}


	public void provisionFromMCIM(Context ctx, LogonCoreContext lgcCtx, String pin) throws LogonCoreException{
		MCIMStatus mcimState = MCIMStatus.mcimNotInstalled;
		// Check if MCIM is to be used
		if (ClientHubAccessHelper.getInstance().isLibrary()
				&& ClientHub.getInstance().isAvailable()) {
			// An invalid passcode stores mcimInvalidPin in the context and preferences before
			// throwing, so callers can read the state after catching the exception.
			if (!ClientHub.getInstance().validateSSOPasscode(pin)) {
				mcimState = MCIMStatus.mcimInvalidPin;
				lgcCtx.setMCIMState(mcimState);
				setMCIMState(mcimState);
				writeLog(ClientLogLevel.ERROR, "Invalid SSO Passcode");
				throw new LogonCoreException(
						"16",
						"Invalid SSO Passcode");
			}
			try {
				// A failure to keep the pin is only logged. Provisioning continues, but updateMCIM
				// later reads the pin back from the context.
				lgcCtx.setSSOPin(pin);
			} catch (LogonCoreException e1) {
				writeLog(ClientLogLevel.ERROR, e1.getLocalizedMessage());
			}
			// if so, get logon data from MCIM
			MCIMStatus dState = getMcimLogonData(ctx, lgcCtx);
			MCIMStatus cState = MCIMStatus.mcimNoInformation;
			// get credential data from MCIM
			String secConf = lgcCtx.getSecurtityConfig();
			// With no security config the credential lookup is skipped and cState stays
			// mcimNoInformation.
			if (secConf != null) {
				try {
					ClientHub.getInstance().updateSecurityConfig(secConf);
					cState = getMCimCredentials(ctx, lgcCtx);
				} catch (ClientHubException e) {
					// Error in updating security config.
					writeLog(ClientLogLevel.ERROR, "Error in MCIM security config update!");
				}

			}
			// set the best combo of states to MCIM Provisioning Status
			if ((dState == MCIMStatus.mcimProvisionedLogonData && cState == MCIMStatus.mcimProvisionUnexpectedError)
					|| ((dState == MCIMStatus.mcimProvisionedLogonData && cState == MCIMStatus.mcimNoInformation))) {
				mcimState = MCIMStatus.mcimProvisionedLogonData;
			} else if (dState == MCIMStatus.mcimProvisionUnexpectedError
					&& cState == MCIMStatus.mcimProvisionedCredentials) {
				mcimState = MCIMStatus.mcimProvisionedCredentials;
			} else if (dState == MCIMStatus.mcimProvisionedLogonData
					&& cState == MCIMStatus.mcimProvisionedCredentials) {
				mcimState = MCIMStatus.mcimProvisionComplete;
			} else if (dState == MCIMStatus.mcimProvisionUnexpectedError
					&& cState == MCIMStatus.mcimProvisionUnexpectedError) {
				mcimState = MCIMStatus.mcimProvisionUnexpectedError;
			} else {
				mcimState = MCIMStatus.mcimNoInformation;
			}

		} else {
			mcimState = MCIMStatus.mcimNotInstalled;

		}
		// Overwrites the interim status that getMcimLogonData stored with the merged one.
		lgcCtx.setMCIMState(mcimState);
		setMCIMState(mcimState);
	}

	private MCIMStatus getMCimCredentials(Context ctx, LogonCoreContext lgcCtx) {
		MCIMStatus mcimState = MCIMStatus.mcimNotInstalled;
		// Check if MCIM is to be used
		if (ClientHubAccessHelper.getInstance().isLibrary()
				&& ClientHub.getInstance().isAvailable()) {
			try {
				UserCredentials cred = ClientHub.getInstance().getCredentials();

				String user = cred.getUsername();
				String pwd = cred.getPassword();

				// A user name and password must both be present. Only Basic and Afaria types are
				// copied into the context, but any other type with both values still reports
				// mcimProvisionedCredentials.
				if (user != null && !user.isEmpty() && pwd != null
						&& !pwd.isEmpty()) {
					mcimState = MCIMStatus.mcimProvisionedCredentials;
					// Basic credentials
					if (CredentialType.Basic.toString().equals(
							cred.getCredentialType())) {
						lgcCtx.setBackendUser(cred.getUsername());
						lgcCtx.setBackendPassword(cred.getPassword());

					} else if (CredentialType.Afaria.toString().equals(
							cred.getCredentialType())) {
						lgcCtx.setAfariaUser(cred.getUsername().toCharArray());
						lgcCtx.setAfariaPassword(cred.getPassword()
								.toCharArray());
						// Marks the Afaria credentials as supplied, the opposite of the
						// authentication-required branch in provisionFromAfariaAsync.
						lgcCtx.getLogonState().setIsAfariaCredentialsProvided(
								true);
					}

				} else {
					mcimState = MCIMStatus.mcimNoInformation;
					writeLog(ClientLogLevel.ERROR, "MCIM didn't return all the needed credentials!");
				}

			} catch (ClientHubException e) {
				mcimState = MCIMStatus.mcimProvisionUnexpectedError;
				writeLog(ClientLogLevel.ERROR, "MCIM exception! " + e.getErrorCode());

			} catch (LogonCoreException e) {
				writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
			}

		}
		return mcimState;
	}

	private MCIMStatus getMcimLogonData(Context ctx, LogonCoreContext lgcCtx) {
		MCIMStatus mcimState = MCIMStatus.mcimNotInstalled;
		if (ClientHubAccessHelper.getInstance().isLibrary()
				&& ClientHub.getInstance().isAvailable()) {
			try {
				ConnectionSettings connSettings = ClientHub.getInstance()
						.getConnectionSettings();
				String serverUrl = connSettings.getHost();
				String serverPort = connSettings.getPort();
				String farmId = connSettings.getFarmId();
				String domain = connSettings.getDomain();
				String urlSuffix = connSettings.getRelayServerURLsuffix();
				boolean isHttps = connSettings.getIsHttps();
				String secConfig = connSettings.getSecurityConfig();
				String userCreationPolicy = ClientHub.getInstance()
						.getUserCreationPolicy();

				// Host, port, farm id and user creation policy must be non-empty and the security
				// config non-null. Domain and URL suffix are not checked and may be stored as
				// null.
				if (serverUrl == null || serverUrl.isEmpty()
						|| serverPort == null || serverPort.isEmpty()
						|| farmId == null || farmId.isEmpty()
						|| secConfig == null || userCreationPolicy == null
						|| userCreationPolicy.isEmpty()) {
					mcimState = MCIMStatus.mcimNoInformation;
					writeLog(ClientLogLevel.DEBUG, "MCIM didn't return all the needed logon data!");

				} else {
					writeLog(ClientLogLevel.INFO, "Successfull MCIM provisioning!");
					mcimState = MCIMStatus.mcimProvisionedLogonData;
					// On a registered context the ClientHub settings are neither stored nor
					// applied, yet the status still reports mcimProvisionedLogonData.
					if (!lgcCtx.isRegistered()) {

						// write the connection settings in shared prefs
						setLogonSharedPreferenceString(ctx,SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL,serverUrl);
						setLogonSharedPreferenceString(ctx,SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT,serverPort);
						setLogonSharedPreferenceString(ctx,SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID,farmId);
						setLogonSharedPreferenceString(ctx,SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN,domain);
						setLogonSharedPreferenceString(ctx,SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX,urlSuffix);
						setLogonSharedPreferenceBoolean(ctx,SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS,isHttps);
						setLogonSharedPreferenceString(ctx,SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG,secConfig);
						setLogonSharedPreferenceString(ctx,SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY,userCreationPolicy);

						//write in logon context
						lgcCtx.setHost(serverUrl);
						// Parses the port text from ClientHub. Non-numeric text throws
						// NumberFormatException, which only the ClientHubException catch below
						// would not handle.
						lgcCtx.setPort(Integer.valueOf(serverPort));
						lgcCtx.setFarmId(farmId);
						lgcCtx.setDomain(domain);
						lgcCtx.setResourcePath(urlSuffix);
						lgcCtx.setHttps(isHttps);
						lgcCtx.setSecurtityConfig(secConfig);

						try {
							// valueOf matches constant names exactly, so "Manual" is rejected here
							// and replaced by automatic in both preferences and context.
							lgcCtx
									.setUserCreationPolicy(UserCreationPolicy
											.valueOf(userCreationPolicy));
						} catch (IllegalArgumentException e) {
							writeLog(ClientLogLevel.ERROR, e
									.getLocalizedMessage()
									+ ", falling back to automatic user creation.");
							userCreationPolicy = UserCreationPolicy.automatic.toString();
							setLogonSharedPreferenceString(ctx,SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY,userCreationPolicy);
							lgcCtx
									.setUserCreationPolicy(UserCreationPolicy.valueOf(userCreationPolicy));
						}
					}
				}

			} catch (ClientHubException e) {
				mcimState = MCIMStatus.mcimProvisionUnexpectedError;
				writeLog(ClientLogLevel.ERROR, "MCIM exception! " + e.getErrorCode());

			}
		}
		// Stores this interim status. provisionFromMCIM overwrites it once the credential result
		// is known.
		lgcCtx.setMCIMState(mcimState);
		setMCIMState(mcimState);

		return mcimState;
	}

	/**
	 * Sets the credentials in MCIM.
	 * @param cType Credential type.
	 * @return true if the SSO passcode was valid and the credentials were set
	 */

	public boolean updateMCIM(Context ctx, LogonCoreContext lgcCtx,
			CredentialType cType) {
		boolean retVal = false;
		if (ClientHubAccessHelper.getInstance().isLibrary()
				&& ClientHub.getInstance().isAvailable()) {
			try {
				// Repeats the availability check from the enclosing condition.
				if (ClientHub.getInstance().isAvailable()) {
					String pin = lgcCtx.getSSOPin();
					// With an invalid passcode nothing is sent and false is returned without a log
					// entry.
					if (ClientHub.getInstance().validateSSOPasscode(pin)) {
						ClientHub.getInstance().updateSecurityConfig(
								lgcCtx.getSecurtityConfig());
						UserCredentials cred = new UserCredentials();
						boolean updated = false;
						// Only Basic, and Afaria with a non-empty user and password, set updated.
						// Certificate and SSO token credentials are still sent to ClientHub but do
						// not advance the status.
						switch (cType) {
						case Basic:
							String uName = lgcCtx.getBackendUser();
							String pwd = lgcCtx.getBackendPassword();
							cred.setUsername(uName);
							cred.setPassword(pwd);
							updated = true;
							break;
						case Certificate:
							String cert = lgcCtx.getCertificate();
							cred.setCertificate(cert);
							break;
						case SSOToken:
							String ssoToken = lgcCtx.getSsoToken();
							cred.setSSOToken(ssoToken);
							break;
						case Afaria:
							char[] uNameArr = lgcCtx.getAfariaUser();
							char[] pwdArr = lgcCtx.getAfariaPassword();
							if (uNameArr != null && uNameArr.length > 0
									&& pwdArr != null && pwdArr.length > 0) {
								String aUname = String.valueOf(uNameArr);
								String aPass = String.valueOf(pwdArr);
								cred.setUsername(aUname);
								cred.setPassword(aPass);
								updated = true;
							}
							break;
						default:
							writeLog(ClientLogLevel.WARNING, "Enum not handled in switch: "
										+ cType);
							break;
						}
						// The type name is set and the credentials are sent even when no field was
						// filled, for example Afaria with empty values.
						cred.setCredentialType(cType.toString());
						ClientHub.getInstance().setCredentials(cred);
						if (updated) {
							MCIMStatus mcimState = lgcCtx.getMCIMState();
							// Advances the status: logon data only becomes complete, and no
							// information or an error becomes credentials provisioned. Other
							// states are left as they are.
							switch (mcimState) {
							case mcimProvisionedLogonData:
								lgcCtx
										.setMCIMState(MCIMStatus.mcimProvisionComplete);
								break;
							case mcimNoInformation:
							case mcimProvisionUnexpectedError:
								lgcCtx
										.setMCIMState(MCIMStatus.mcimProvisionedCredentials);
								break;
							default:
								// do nothing
							}
							setMCIMState(lgcCtx.getMCIMState());
						}
						// true means the passcode was valid and setCredentials returned without an
						// exception, whether or not the status changed.
						retVal = true;

					}
				}
			} catch (ClientHubException e) {
				writeLog(ClientLogLevel.ERROR, "MCIM exception! " + e.getErrorCode());
			} catch (LogonCoreException e) {
				writeLog(ClientLogLevel.ERROR, "Credentials couldn't be updated in MCIM! "
								+ e.getErrorCode());
			}

		}

		return retVal;
	}
	
	/**
	 * Intializes ConfigurationManager with ctx and appId.
	 */
	public void init(Context ctx, String appId) {
		this.ctx = ctx;
		// Creates the logger used by writeLog. It must exist before any log call while
		// supportability logging is on.
		smpLogger = Supportability.getInstance().getClientLogger(ctx,
				"com.sap.smp.logoncore");
		
		writeLog(ClientLogLevel.DEBUG, "Configuration manager initialized with SMP logger.");
		if (ClientHubAccessHelper.getInstance().isLibrary()) {
			// The ClientHub singleton is set up only when its library is present, which is the
			// same condition every MCIM method tests before using it.
			ClientHub.initInstance(appId, ctx);
		}
	}
	
	private void writeLog(ClientLogLevel loglevel,String msg)
	{
		// Without supportability every message goes to MAFLogger.e at error level, whatever
		// loglevel says.
		if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
		{
			MAFLogger.e(LOG_TAG, msg);
		}
		else
			smpLogger.log(loglevel, msg);

	}
}
