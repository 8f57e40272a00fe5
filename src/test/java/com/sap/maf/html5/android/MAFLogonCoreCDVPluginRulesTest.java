/*
 * Checks the error codes and refusals the plug-in answers with, and the rules behind them, through
 * the same CordovaHostRule calls as the job tests. Errors arrive as JSON with an errorCode string
 * and an errorDomain. The plug-in's own codes cover calls made before initialisation ("2") and
 * missing or unknown arguments ("3"). The secure store's codes cover passcodes its policy refuses
 * ("10") and a locked store ("4"). The fingerprint tests show the dialog by idling the main looper
 * and then drive it through its views.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.app.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

/** The rules the plug-in's jobs rest on: its errors, the secure store's policy and lock, the fingerprint dialog. */
@RunWith(RobolectricTestRunner.class)
public class MAFLogonCoreCDVPluginRulesTest {

	@Rule
	public final CordovaHostRule rule = new CordovaHostRule();

	@Test
	public void answersCallsBeforeInitialisationWithoutArgumentsOrUnknownWithErrors() throws Exception {
		// Any action other than an init one, called before initialising, fails with code "2" in
		// the plug-in's own domain.
		JSONObject notInitialised = rule.call("getState").errorJson();
		assertEquals("2", notInitialised.getString("errorCode"));
		assertEquals("MAFLogonCoreCDVPluginErrorDomain", notInitialised.getString("errorDomain"));
		// initWithApplicationId with no application id fails with code "3".
		assertEquals("3", rule.call("initWithApplicationId").errorJson().getString("errorCode"));
		// An unknown action gets no callback answer, and execute returns false so that Cordova can
		// report it.
		assertFalse(rule.plugin.execute("noSuchAction", "[]", new CallbackContext("unknown", rule.host.webView())));
	}

	@Test
	public void anUnknownCommunicatorIdIsRefusedWithAnError() throws Exception {
		rule.call("initWithApplicationId", CordovaHostRule.APP_ID).ok();
		// An unknown communicatorId in the registration context is refused with the same code "3"
		// as a missing argument.
		JSONObject context = rule.registrationContext(CordovaHostRule.PASSWORD).put("communicatorId", "bogus");
		assertEquals("3", rule.call("registerWithContext", context.toString()).errorJson().getString("errorCode"));
	}

	@Test
	public void aPasswordChangeRefusedByTheLockedStoreDoesNotBlockTheNextOne() throws Exception {
		rule.registerAndPersist();
		rule.call("lockSecureStore").ok();
		// The change is refused while the store is locked. After unlocking, the same change goes
		// through, so the refused attempt left nothing behind to block it.
		rule.call("changePassword", "Changed777").error();
		rule.call("unlockSecureStore", CordovaHostRule.PASSCODE).ok();
		rule.call("changePassword", "Changed777").ok();
		JSONObject context = rule.call("getContext").json().getJSONObject("context");
		assertEquals("Changed777", context.getJSONObject("registrationContext").getString("password"));
	}

	@Test
	public void aPasscodeThePolicyRefusesCreatesNoStoreAndALockedStoreIsNotDeleted() throws Exception {
		rule.call("initWithSecureStoreId", "notes").ok();
		JSONObject policy = new JSONObject().put("hasDigits", true);
		// The policy requires digits, so "NoDigitsHere" fails with code "10" and no store is
		// created; "Digits123" then passes.
		JSONObject refused = rule.call("createSecureStore", new JSONObject().put("passcode", "NoDigitsHere").put("policyContext", policy).toString()).errorJson();
		assertEquals("10", refused.getString("errorCode"));
		assertEquals("MAFSecureStoreManagerErrorDomain", refused.getString("errorDomain"));
		assertEquals(false, rule.call("hasSecureStore", "notes").ok());

		rule.call("createSecureStore", new JSONObject().put("passcode", "Digits123").put("policyContext", policy).toString()).ok();
		rule.call("lockSecureStore").ok();
		// A locked store is not deleted: the call fails with code "4" and the store still exists.
		assertEquals("4", rule.call("deleteSecureStore").errorJson().getString("errorCode"));
		assertEquals(true, rule.call("hasSecureStore", "notes").ok());
	}

	@Test
	public void theStoreLocksWhenTheAppGoesToTheBackgroundNotBetweenActivities() throws Exception {
		rule.call("initWithSecureStoreId", "notes").ok();
		// A lockTimeout of 0 means the store locks as soon as the app leaves the foreground.
		JSONObject policy = new JSONObject().put("lockTimeout", 0);
		rule.call("createSecureStore", new JSONObject().put("passcode", "Secret123").put("policyContext", policy).toString()).ok();
		// Pausing and resuming, as when moving between activities, leaves the store open a second
		// later. Pausing and stopping locks it.
		rule.controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(rule.call("getState").json().getBoolean("secureStoreOpen"));
		rule.controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(rule.call("getState").json().getBoolean("secureStoreOpen"));
	}

	@Test
	public void anUnknownFingerIsToldToTryAgainAndCancellingLeavesTheFingerprintOff() throws Exception {
		ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setDefaultFingerprints(1);
		String enabling = rule.send("setFingerprintEnabled", new JSONObject().put("fingerprintScanEnabled", true).put("passcode", CordovaHostRule.PASSCODE));
		shadowOf(Looper.getMainLooper()).idle();
		// The fingerprint dialog is a fragment found by the tag "myFragment".
		Fragment dialog = rule.host.getFragmentManager().findFragmentByTag("myFragment");
		// A failed scan updates the status text and leaves the enabling call unanswered, so the
		// user can try again.
		fingerprints.authenticationFails();
		assertEquals("Fingerprint not recognised. Try again.", ((TextView) dialog.getView().findViewById(R.id.fingerprint_status)).getText().toString());
		assertNull(rule.host.answers.get(enabling));

		// The cancel button answers the call with errorCode "-128", and the fingerprint stays
		// disabled.
		dialog.getView().findViewById(R.id.cancel_button).performClick();
		assertEquals("-128", rule.answer(enabling).errorJson().getString("errorCode"));
		assertFalse(rule.call("isFingerprintAvailable").json().getBoolean("isEnabled"));
	}
}
