/*
 * Checks the rules that LogonCore's jobs rely on, using LogonCoreRule and StandInServer: the
 * onboarding version the server offers, the passcode retry limit, restoring state after init runs
 * again, URLs refused by the validation listener, bad host input, and a lock timeout of zero.
 * Failures are checked by error codes and by callbacks, and a poll that returns null shows no
 * second callback came.
 */
package com.sap.maf.tools.logon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.maf.tools.logon.core.reg.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The rules the logon core's jobs rest on: versions, vault retries, restart, failure callbacks. */
@RunWith(RobolectricTestRunner.class)
public class LogonCoreRulesTest {

	@Rule
	public final LogonCoreRule rule = new LogonCoreRule();

	@Test
	public void registersWithTheOnboardingVersionTheServerOffers() throws Exception {
		// The server offers onboarding version 2, and both version fields in the context must
		// follow it.
		rule.server.getRegistration().setOnboardingVersion(2);
		assertTrue((Boolean) rule.register(LogonCoreRule.PASSWORD)[1]);
		assertEquals(AppSettings.SERVICE_REGISTRATION_VERSION.V2, rule.core.getLogonContext().getServiceVersionForRegistration());
		assertEquals(AppSettings.SETTINGS_VERSION.VERSION_V2, rule.core.getLogonContext().getRegistrationServiceVersion());
	}

	@Test
	public void tooManyWrongPasscodesDeleteTheVaultAndTheRegistration() throws Exception {
		rule.registerAndPersist();
		rule.core.lockStore();
		// Attempts 1 and 2 fail with "5"; the third fails with "3", and after it the vault is
		// deleted and deregistration is reported.
		for (int attempt = 1; attempt <= 3; attempt++) {
			try {
				rule.core.unlockStore("Wrong" + attempt + "xyz");
				fail("wrong passcode unlocked the vault");
			} catch (LogonCoreException e) {
				assertEquals(attempt < 3 ? "5" : "3", e.getErrorCode());
			}
		}
		assertFalse(rule.core.isStoreAvailable());
		assertTrue((Boolean) rule.next("deregistrationFinished")[1]);
		assertFalse(rule.core.isRegistered());
	}

	@Test
	public void afterARestartTheRegistrationAndSettingsComeBackFromTheVault() throws Exception {
		rule.registerAndPersist();
		String connectionId = rule.core.getLogonContext().getConnId();
		// Calling init again on the same singleton acts as an app restart; registration is
		// restored at once, while the credentials stay in the vault.
		rule.init();
		assertTrue(rule.core.isRegistered());
		rule.core.lockStore();
		try {
			rule.core.getLogonContext().getBackendUser();
			fail("credentials read from a locked vault");
		} catch (LogonCoreException expected) {
			// Reading the backend user from a locked vault throws with code "8".
			assertEquals("8", expected.getErrorCode());
		}
		rule.core.unlockStore(LogonCoreRule.PASSCODE);
		assertEquals(LogonCoreRule.USER, rule.core.getLogonContext().getBackendUser());
		assertEquals(connectionId, rule.core.getLogonContext().getConnId());
		assertEquals(connectionId, rule.core.getAppSettings().getApplicationConnectionId());
		LogonCoreContext context = rule.core.getLogonContext();
		// Host, port and https are joined into one string so a mismatch shows all three together.
		assertEquals("127.0.0.1:" + rule.server.getPort() + " https false", context.getHost() + ":" + context.getPort() + " https " + context.isHttps());
		rule.server.getRegistration().setPassword(LogonCoreRule.USER, "Changed777");
		rule.core.changeBackendPassword("Changed777");
		assertTrue("the backend took the new password", (Boolean) rule.next("backendPasswordChanged")[1]);
	}

	@Test
	public void refusedUrlsEndDeregistrationAndPasswordChangeWithOneFailure() throws Exception {
		// Refuses URLs that contain "Connections('" or end with APP_ID + "/". Registration still
		// succeeds, so only the password change and deregistration hit the filter.
		rule.core.setUrlValidationListener(url -> !url.contains("Connections('") && !url.endsWith(LogonCoreRule.APP_ID + "/"));
		rule.registerAndPersist();
		rule.core.changeBackendPassword("Changed777");
		assertFalse((Boolean) rule.next("backendPasswordChanged")[1]);
		rule.core.deregister();
		assertFalse((Boolean) rule.next("deregistrationFinished")[1]);
		// Each refused job must report exactly once; after the two failures, nothing more arrives
		// within a second.
		assertNull(rule.events.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void registrationWithoutAHostOrWithAPortInTheHostIsRefusedOnce() throws Exception {
		ExecutorService caller = Executors.newSingleThreadExecutor();
		LogonCoreContext context = rule.core.getLogonContext();
		context.setHost(null);
		context.setPort(rule.server.getPort());
		context.setHttps(false);
		context.setChannel(null);
		// register runs on a separate thread, and get waits up to 20 seconds for it to return; the
		// outcome is then read from the callback queue.
		caller.submit(() -> rule.core.register(context)).get(20, TimeUnit.SECONDS);
		assertFalse((Boolean) rule.next("registrationFinished")[1]);
		// A two-second poll that returns null shows the refusal was reported only once.
		assertNull("reported once", rule.events.poll(2, TimeUnit.SECONDS));

		// A host string that already contains ":port" is refused, just like a missing host.
		context.setHost("127.0.0.1:" + rule.server.getPort());
		context.setChannel(null);
		caller.submit(() -> rule.core.register(context)).get(20, TimeUnit.SECONDS);
		assertFalse((Boolean) rule.next("registrationFinished")[1]);
		assertNull("reported once", rule.events.poll(2, TimeUnit.SECONDS));
		caller.shutdown();
	}

	@Test
	public void withATimeoutOfZeroTheVaultLocksAsSoonAsTheAppGoesToTheBackground() throws Exception {
		rule.registerAndPersist();
		// Storing "0" under VAULT_KEY_TIMEOUT makes the vault lock when the app goes to the
		// background, with no clock advance.
		rule.core.addObjectToStore(LogonCore.VAULT_KEY_TIMEOUT, "0");
		rule.core.setAppInForegroundState(false);
		assertFalse(rule.core.isStoreOpen());
	}
}
