/*
 * Runs LogonCore's jobs end to end against StandInServer through LogonCoreRule: registration, the
 * vault, device info upload, backend password change, deregistration, locking the vault in the
 * background, and channels that are not available. Jobs that finish asynchronously report through
 * the listener callbacks the rule queues, so a result is an array {name, success, message, code,
 * policy}; index 1 is success and index 3 is the code. Most tests begin with registerAndPersist,
 * which leaves the core registered with an open vault under PASSCODE.
 */
package com.sap.maf.tools.logon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.tools.logon.core.reg.DeviceInfo;
import com.sap.maf.tools.logon.core.reg.IAppSettingsUploadListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The logon core's jobs against the stand-in server, through LogonCore as the logon screens call it. */
@RunWith(RobolectricTestRunner.class)
public class LogonCoreJobsTest {

	@Rule
	public final LogonCoreRule rule = new LogonCoreRule();

	@Test
	public void registersOverTheChannelThePingChoosesAndPersistsTheRegistration() throws Exception {
		// A refused registration reports success false and code 401, and it does not stop the next
		// attempt on the same core.
		Object[] refused = rule.register("wrong password");
		assertFalse((Boolean) refused[1]);
		assertEquals(401, refused[3]);

		Object[] result = rule.register(LogonCoreRule.PASSWORD);
		assertTrue((Boolean) result[1]);
		LogonCoreContext context = rule.core.getLogonContext();
		// The channel is read from the context after registering, which shows the core settled on
		// REST.
		assertEquals(LogonCore.Channel.REST, context.getChannel());
		String connectionId = context.getConnId();
		assertTrue(rule.server.getRegistration().hasConnection(connectionId));

		// Persisting writes the registration into the vault, so the store must be created first;
		// the connection id is then read back from it.
		rule.core.createStore(LogonCoreRule.PASSCODE, true);
		rule.core.setSecureStorePasswordPolicy(null);
		rule.core.persistRegistration();
		assertEquals(connectionId, rule.core.getObjectFromStore(LogonCore.VAULT_KEY_CONNECTION_ID));
		// The endpoint URL is built as http (https is off), then host, port and the app id.
		assertEquals("http://127.0.0.1:" + rule.server.getPort() + "/" + LogonCoreRule.APP_ID, context.getAppEndPointUrl());
		assertEquals(LogonCoreRule.USER, context.getBackendUser());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(LogonCore.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
				.getBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), false));
	}

	@Test
	public void vaultLocksUnlocksChangesPasswordKeepsObjectsUnderTheServerPolicy() throws Exception {
		// "note" is stored before the lock so the test can show it survives unlocking and a
		// passcode change.
		rule.registerAndPersist();
		rule.core.addObjectToStore("note", "kept");
		rule.core.lockStore();
		assertFalse(rule.core.isStoreOpen());
		try {
			rule.core.unlockStore("Wrong1234");
			fail("wrong passcode unlocked the vault");
		} catch (LogonCoreException e) {
			// A wrong passcode yields error code "5" and leaves the vault locked.
			assertEquals("5", e.getErrorCode());
		}
		rule.core.unlockStore(LogonCoreRule.PASSCODE);
		assertEquals("kept", rule.core.getObjectFromStore("note"));
		// The minimum length of 8 comes from the policy the server sent at registration.
		assertEquals(8, rule.core.getSecureStorePasswordPolicy().getMinLength());
		try {
			rule.core.changeApplicationPassword(LogonCoreRule.PASSCODE, "NoDigitsHere", true);
			fail("a passcode without digits passed the server's policy");
		} catch (LogonCoreException e) {
			// A passcode that breaks the policy is refused with "52", and the old passcode stays
			// valid.
			assertEquals("52", e.getErrorCode());
		}
		rule.core.changeApplicationPassword(LogonCoreRule.PASSCODE, "Another123", true);
		rule.core.lockStore();
		rule.core.unlockStore("Another123");
		assertEquals("kept", rule.core.getObjectFromStore("note"));
		rule.core.removeStore();
		assertFalse(rule.core.isStoreAvailable());
	}

	@Test
	public void deviceInfoReachesTheServer() throws Exception {
		rule.registerAndPersist();
		// The queue lets the test wait up to 20 seconds for the upload callback; if poll returns
		// null, the assertEquals fails.
		final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
		AppSettings settings = rule.core.getAppSettings();
		settings.setListener(new IAppSettingsUploadListener() {
			@Override
			public void updateAppSettingsFinished() {
				results.add("updated");
			}

			@Override
			public void updateAppSettingsFailed() {
				results.add("update failed");
			}
		});
		settings.updateDeviceInfo(new DeviceInfo("Pixel 9", "Android", "phone", "+4930123", "262011234567890"));
		assertEquals("updated", results.poll(20, TimeUnit.SECONDS));
		DeviceInfo device = settings.getDeviceInfo();
		assertEquals("Pixel 9", device.getModel());
		assertEquals("262011234567890", device.getImsi());
	}

	@Test
	public void backendPasswordChangeIsCheckedByTheServerAndDeregistrationForgetsTheConnection() throws Exception {
		rule.registerAndPersist();
		// The server now accepts only "Changed777", so the first change must fail and the second
		// must succeed and be stored in the vault.
		rule.server.getRegistration().setPassword(LogonCoreRule.USER, "Changed777");
		rule.core.changeBackendPassword("Not the new one");
		assertFalse((Boolean) rule.next("backendPasswordChanged")[1]);
		rule.core.changeBackendPassword("Changed777");
		assertTrue((Boolean) rule.next("backendPasswordChanged")[1]);
		assertEquals("Changed777", rule.core.getObjectFromStore(LogonCore.VAULT_KEY_ENDPOINT_PASSWORD));

		String connectionId = rule.core.getLogonContext().getConnId();
		rule.core.deregister();
		assertTrue((Boolean) rule.next("deregistrationFinished")[1]);
		// After deregistration the server no longer knows the connection id, and the core reports
		// that it is not registered.
		assertFalse(rule.server.getRegistration().hasConnection(connectionId));
		assertFalse(rule.core.isRegistered());
	}

	@Test
	public void vaultLocksInTheBackgroundAfterTheServerLockTimeout() throws Exception {
		rule.registerAndPersist();
		// In the foreground, 400 seconds pass without locking; only background time counts.
		rule.core.setAppInForegroundState(true);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(400));
		assertTrue(rule.core.isStoreOpen());
		rule.core.setAppInForegroundState(false);
		// The server's lock timeout lies between 299 and 301 seconds of background time: the vault
		// is still open at 299 and closed at 301.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(299));
		assertTrue(rule.core.isStoreOpen());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		assertFalse(rule.core.isStoreOpen());
	}

	@Test
	public void clientHubAndImoStandInsAreReportedUnavailableAndTheCoreGoesOn() throws Exception {
		// With no client hub present, setting the SSO passcode still returns, and the state reads
		// mcimNotInstalled.
		rule.core.setSSOPasscode("1234");
		assertEquals(LogonCore.MCIMStatus.mcimNotInstalled, rule.core.getLogonState().getMcimState());

		// Preferring IMO makes registration fail with code -2; switching the context to REST
		// afterwards lets the same core register.
		RuntimeEnvironment.getApplication().getSharedPreferences(LogonCore.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL.toString(), LogonCore.Channel.IMO.toString()).commit();
		Object[] imo = rule.register(LogonCoreRule.PASSWORD);
		assertFalse((Boolean) imo[1]);
		assertEquals(-2, imo[3]);

		rule.core.getLogonContext().setChannel(LogonCore.Channel.REST);
		assertTrue((Boolean) rule.register(LogonCoreRule.PASSWORD)[1]);
	}
}
