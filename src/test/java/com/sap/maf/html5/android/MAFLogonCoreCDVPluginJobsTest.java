/*
 * Drives the logon plug-in the way the app's JavaScript does, one action name per call through
 * CordovaHostRule, and checks the JSON or plain value each call answers with. Most tests first
 * register against the rule's local server, or create a store without it, and then act on the
 * state that leaves behind. registerAndPersist gives a registered, persisted and unlocked store
 * under the rule's passcode. rule.start() sits between writing and reading wherever a test checks
 * that stored data is read back afterwards. send and answer split a call in two, so a test can
 * drive a dialog before reading the callback's answer.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;

/** The plug-in's jobs, called as the app's JavaScript calls them, through Cordova, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MAFLogonCoreCDVPluginJobsTest {

	/**
	 * JUnit builds a new test object for every test method, so each test gets its own rule and
	 * shares no plug-in state with the others.
	 */
	@Rule
	public final CordovaHostRule rule = new CordovaHostRule();

	@Test
	public void initialisesAndReportsStateContextTimeoutAndAppName() throws Exception {
		// isRegistered answers 0 here and 1 once the registration is persisted, so it works as a
		// numeric flag.
		assertEquals(0, rule.call("initWithApplicationId", CordovaHostRule.APP_ID).ok());
		JSONObject state = rule.call("getState").json();
		assertEquals(CordovaHostRule.APP_ID, state.getString("applicationId"));
		assertEquals("new", state.getString("status"));
		assertFalse(state.getBoolean("secureStoreOpen"));
		JSONObject context = rule.call("getContext").json();
		assertEquals("new", context.getJSONObject("state").getString("status"));
		assertTrue(context.getJSONObject("context").has("registrationContext"));
		assertEquals(0, rule.call("isRegistered", CordovaHostRule.APP_ID).ok());
		// The timeout goes in as the string "120" and comes back from getTimeout as the number
		// 120.
		rule.call("setTimeout", "120").json();
		assertEquals(120, rule.call("getTimeout").ok());
		assertEquals("App", rule.call("getNativeAppName").ok());
	}

	@Test
	public void registersCancelsAndPersistsTheRegistration() throws Exception {
		rule.call("initWithApplicationId", CordovaHostRule.APP_ID).ok();
		// The server refuses the wrong password, and its HTTP status reaches the app as the
		// errorCode string "401".
		JSONObject refused = rule.call("registerWithContext", rule.registrationContext("wrong").toString()).errorJson();
		assertEquals("401", refused.getString("errorCode"));
		JSONObject registered = rule.call("registerWithContext", rule.registrationContext(CordovaHostRule.PASSWORD).toString()).json();
		assertEquals("registered", registered.getJSONObject("state").getString("status"));
		// The connection id in the answer is the one the server now holds, so the test can check
		// on the server side that cancelling removes it.
		String connectionId = registered.getJSONObject("context").getString("applicationConnectionId");
		assertTrue(rule.server.getRegistration().hasConnection(connectionId));

		JSONObject cancelled = rule.call("cancelRegistration").json();
		assertEquals("new", cancelled.getJSONObject("state").getString("status"));
		assertFalse(rule.server.getRegistration().hasConnection(connectionId));

		// Cancelling took the state back to "new", so registering again is accepted; persisting
		// then moves it to "fullRegistered" and opens the store.
		rule.call("registerWithContext", rule.registrationContext(CordovaHostRule.PASSWORD).toString()).ok();
		JSONObject persisted = rule.call("persistRegistration", new JSONObject().put("passcode", CordovaHostRule.PASSCODE).toString()).json();
		assertEquals("fullRegistered", persisted.getJSONObject("state").getString("status"));
		assertTrue(persisted.getJSONObject("state").getBoolean("secureStoreOpen"));
		assertEquals(1, rule.call("isRegistered", CordovaHostRule.APP_ID).ok());
	}

	@Test
	public void unlocksLocksAndChangesPasscodeAndPassword() throws Exception {
		rule.registerAndPersist();
		rule.call("lockSecureStore").ok();
		assertFalse(rule.call("getState").json().getBoolean("secureStoreOpen"));
		// A wrong passcode fails with code "5" in the store manager's domain, and the answer
		// carries the passcode policy.
		JSONObject wrong = rule.call("unlockSecureStore", "Wrong1234").errorJson();
		assertEquals("5", wrong.getString("errorCode"));
		assertEquals("MAFSecureStoreManagerErrorDomain", wrong.getString("errorDomain"));
		assertTrue(wrong.has("passcodePolicy"));
		assertTrue(rule.call("unlockSecureStore", CordovaHostRule.PASSCODE).json().getJSONObject("state").getBoolean("secureStoreOpen"));

		// After the change, the old passcode is refused and only the new one opens the locked
		// store.
		rule.call("changePasscode", CordovaHostRule.PASSCODE, "Another123").json();
		rule.call("lockSecureStore").ok();
		rule.call("unlockSecureStore", CordovaHostRule.PASSCODE).error();
		rule.call("unlockSecureStore", "Another123").ok();

		// The new password shows up in the registration context that getContext reports.
		rule.call("changePassword", "Changed777").ok();
		JSONObject context = rule.call("getContext").json().getJSONObject("context");
		assertEquals("Changed777", context.getJSONObject("registrationContext").getString("password"));
	}

	@Test
	public void keepsObjectsInTheSecureStoreAndCredentialsInTheKeyStore() throws Exception {
		rule.registerAndPersist();
		rule.call("setSecureStoreObject", "note", "kept").ok();
		assertEquals("kept", rule.call("getSecureStoreObject", "note").ok());

		// The server URL serves as the key for the stored credential, both when writing and when
		// reading it back.
		String url = "http://127.0.0.1:" + rule.server.getPort() + "/" + CordovaHostRule.APP_ID;
		rule.call("setCredentialToKeyChain", url, new JSONObject().put("user", "bob").put("password", "Builder22")).ok();
		// The credential is written to the "keyStoreEncryptedData" preferences under the URL key,
		// and the plain password must not appear in that value.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("keyStoreEncryptedData", Context.MODE_PRIVATE)
				.getString(url, "").contains("Builder22"));
		// The user and password read after rule.start() must match those written before it.
		rule.start();
		JSONObject credentials = rule.call("getCredentialFromKeyChain", url).json();
		assertEquals("bob", credentials.getString("user"));
		assertEquals("Builder22", credentials.getString("password"));
	}

	@Test
	public void withoutServerCreatesUsesAndDeletesTheSecureStore() throws Exception {
		// Without a server, initWithSecureStoreId names a store ("notes") instead of an
		// application id, and no store exists yet.
		assertEquals(0, rule.call("initWithSecureStoreId", "notes").ok());
		assertEquals(false, rule.call("hasSecureStore", "notes").ok());
		// The policy's lockTimeout of 60 becomes the timeout that getTimeout reports, and
		// minLength 6 comes back in the policy context.
		JSONObject policy = new JSONObject().put("minLength", 6).put("lockTimeout", 60);
		JSONObject created = rule.call("createSecureStore", new JSONObject().put("passcode", "Secret123").put("policyContext", policy).toString()).json();
		assertTrue(created.getJSONObject("state").getBoolean("secureStoreOpen"));
		// Creating the store alone yields "fullRegistered", with no registration on a server.
		assertEquals("fullRegistered", created.getJSONObject("state").getString("status"));
		assertEquals(6, created.getJSONObject("context").getJSONObject("policyContext").getInt("minLength"));
		assertEquals(60, rule.call("getTimeout").ok());
		assertEquals(true, rule.call("hasSecureStore", "notes").ok());

		rule.call("setSecureStoreObject", "note", "kept").ok();
		rule.call("lockSecureStore").ok();
		assertEquals("5", rule.call("unlockSecureStore", "Wrong1234").errorJson().getString("errorCode"));
		rule.call("unlockSecureStore", "Secret123").ok();
		assertEquals("kept", rule.call("getSecureStoreObject", "note").ok());

		// deleteSecureStore answers a state whose hasSecureStore is false, and the named store is
		// then gone.
		assertFalse(rule.call("deleteSecureStore").json().getJSONObject("state").getBoolean("hasSecureStore"));
		assertEquals(false, rule.call("hasSecureStore", "notes").ok());
	}

	@Test
	public void withLocalStorageKeepsObjectsEncryptedOnTheDevice() throws Exception {
		JSONObject options = new JSONObject().put("useLocalStorage", true);
		// With useLocalStorage set, objects can be stored right after initialising, before any
		// createSecureStore.
		assertEquals(0, rule.call("initWithLocalStorage", CordovaHostRule.APP_ID, null, null, null, options, true).ok());
		rule.call("setSecureStoreObject", "note", "kept").ok();
		// The object is written to the "keyStoreEncryptedData" preferences under its own key
		// ("note"), and its plain value must not appear there.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("keyStoreEncryptedData", Context.MODE_PRIVATE)
				.getString("note", "").contains("kept"));
		rule.start();
		rule.call("initWithLocalStorage", CordovaHostRule.APP_ID, null, null, null, options, true).ok();
		assertEquals("kept", rule.call("getSecureStoreObject", "note").ok());
		JSONObject created = rule.call("createSecureStore", new JSONObject().put("passcode", "Secret123").toString()).json();
		assertTrue(created.getJSONObject("state").getBoolean("hasSecureStore"));
		assertFalse(rule.call("deleteSecureStore").json().getJSONObject("state").getBoolean("hasSecureStore"));
	}

	@Test
	public void aTempVaultFromAnEarlierProcessIsOpenedAgain() throws Exception {
		// With empty options, the object is stored in the vault that initWithLocalStorage opens.
		JSONObject options = new JSONObject();
		rule.call("initWithLocalStorage", CordovaHostRule.APP_ID, null, null, null, options, true).ok();
		rule.call("setSecureStoreObject", "note", "kept").ok();
		// Clearing the static _instance by reflection forces the next initialisation to build a
		// new manager, as a new process would, and the object stored before must still be read.
		Field instance = KapselSecureStoreManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		rule.start();
		rule.call("initWithLocalStorage", CordovaHostRule.APP_ID, null, null, null, options, true).ok();
		assertEquals("kept", rule.call("getSecureStoreObject", "note").ok());
	}

	@Test
	public void deletesTheRegistrationLoadsTheStartPageAndResets() throws Exception {
		String connectionId = rule.registerAndPersist().getJSONObject("context").getString("applicationConnectionId");
		assertEquals("new", rule.call("deleteRegistration").json().getJSONObject("state").getString("status"));
		assertFalse(rule.server.getRegistration().hasConnection(connectionId));
		assertEquals(0, rule.call("isRegistered", CordovaHostRule.APP_ID).ok());

		WebView webView = (WebView) rule.host.webView().getView();
		rule.call("loadStartPage").ok();
		// loadStartPage loads the app's bundled index page into the host's WebView.
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		rule.call("reset", new JSONObject().put("defaultPasscodeUsed", true).toString()).ok();
		// reset reloads the same page with fiorireset=true and removes "logonCoreUsed" from the
		// default preferences. The defaultPasscodeUsed flag passed in is found set after
		// rule.start().
		assertEquals("file:///android_asset/www/index.html?fiorireset=true", shadowOf(webView).getLastLoadedUrl());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertFalse(preferences.contains("logonCoreUsed"));
		rule.start();
		assertTrue(preferences.getBoolean("defaultPasscodeUsed", false));
	}

	@Test
	public void reportsAndChecksTheServersPasscodePolicy() throws Exception {
		rule.registerAndPersist();
		// The policy is the one the server gives for the user: minimum length 8, digits required,
		// three retries.
		JSONObject policy = rule.call("getPasswordPolicyForUser").json();
		assertEquals(8, policy.getInt("minLength"));
		assertTrue(policy.getBoolean("hasDigits"));
		assertEquals(3, policy.getInt("retryLimit"));
		rule.call("checkServerPasscodePolicyUpdate").ok();
		// Once the server is stopped, the same policy check fails and its error value is -1.
		rule.server.stop();
		assertEquals(-1, rule.call("checkServerPasscodePolicyUpdate").error());
	}

	@Test
	public void appliesTheManagedConfigurationsPasscodePolicy() throws Exception {
		// The managed configuration keys carry a passcodePolicy prefix. getMDMConfiguration
		// answers them as a JSON string in which passcodePolicyMinLength 10 turns into
		// passcodePolicy.minLength 10.
		Bundle restrictions = new Bundle();
		restrictions.putString("appID", CordovaHostRule.APP_ID);
		restrictions.putString("fioriURL", "http://127.0.0.1:" + rule.server.getPort() + "/" + CordovaHostRule.APP_ID);
		restrictions.putInt("passcodePolicyMinLength", 10);
		restrictions.putBoolean("passcodePolicyHasUpperCaseLetters", true);
		RestrictionsManager manager = (RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE);
		shadowOf(manager).setApplicationRestrictions(restrictions);
		JSONObject configuration = new JSONObject((String) rule.call("getMDMConfiguration").ok());
		assertEquals(CordovaHostRule.APP_ID, configuration.getString("appID"));
		assertEquals(10, configuration.getJSONObject("passcodePolicy").getInt("minLength"));

		rule.call("initWithSecureStoreId", "notes").ok();
		rule.call("createSecureStore", new JSONObject().put("passcode", "Secret123").toString()).ok();
		// applyPasscodePolicy goes through execute with a callback of id "apply", so rule.answer
		// can fetch that answer by id. Afterwards the store's policy holds the managed minLength
		// 10 and upper-case rule.
		CallbackContext callback = new CallbackContext("apply", rule.host.webView());
		assertTrue("applyPasscodePolicy is a valid action", rule.plugin.execute("applyPasscodePolicy", "[]", callback));
		rule.answer("apply").ok();
		JSONObject policy = rule.call("getContext").json().getJSONObject("context").getJSONObject("policyContext");
		assertEquals(10, policy.getInt("minLength"));
		assertTrue(policy.getBoolean("hasUpperCaseLetters"));
	}

	@Test
	public void provisionsGetsAndDeletesTheCertificateOfTheProviderTheManifestNames() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's manifest meta-data names the provider class under "certificateProvider", and
		// the second argument of initWithApplicationId is that meta-data key.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		info.metaData = new Bundle();
		info.metaData.putString("certificateProvider", TestCertificateProvider.class.getName());

		assertEquals(0, rule.call("initWithApplicationId", CordovaHostRule.APP_ID, "certificateProvider").ok());
		JSONObject parameters = new JSONObject().put("appID", CordovaHostRule.APP_ID).put("user", "alice");
		// The parameters reach the provider through setParameters, which the test reads back from
		// its static field.
		rule.call("provisionCertificate", "certificateProvider", false, parameters).ok();
		assertEquals("alice", TestCertificateProvider.parameters.get("user"));
		// Getting the stored certificate succeeds and leaves the registration state at "new".
		assertEquals("new", rule.call("getCertificateFromProvider", false).json().getJSONObject("state").getString("status"));

		// After deletion the provider has no key manager, so its failure code 7 and message are
		// passed through to the error JSON.
		rule.call("deleteStoredCertificate").ok();
		assertNull(TestCertificateProvider.stored);
		JSONObject failure = rule.call("getCertificateFromProvider", false).errorJson();
		assertEquals(7, failure.getInt("code"));
		assertEquals("no certificate", failure.getString("message"));
	}

	@Test
	public void keepsThePasscodeBehindTheFingerprint() throws Exception {
		// Fingerprint hardware is reported present with one enrolled finger, so scanning is
		// available but not yet enabled.
		ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		JSONObject available = rule.call("isFingerprintAvailable").json();
		assertTrue(available.getBoolean("isAvailable"));
		assertFalse(available.getBoolean("isEnabled"));

		// send returns the callback id without waiting. Idling the main looper shows the dialog,
		// and only a successful scan completes the enabling call.
		String enabling = rule.send("setFingerprintEnabled", new JSONObject().put("fingerprintScanEnabled", true).put("passcode", CordovaHostRule.PASSCODE));
		shadowOf(Looper.getMainLooper()).idle();
		fingerprints.authenticationSucceeds();
		rule.answer(enabling).ok();
		assertTrue(rule.call("isFingerprintAvailable").json().getBoolean("isEnabled"));

		// Scanning with a successful fingerprint answers the passcode that was given when the
		// fingerprint was enabled.
		String scanning = rule.send("scanFingerprint");
		shadowOf(Looper.getMainLooper()).idle();
		fingerprints.authenticationSucceeds();
		assertEquals(CordovaHostRule.PASSCODE, rule.answer(scanning).ok());
	}
}
