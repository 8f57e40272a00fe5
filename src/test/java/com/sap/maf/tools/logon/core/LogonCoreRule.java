/*
 * A JUnit rule that gives each test a fresh StandInServer on a free port and the LogonCore
 * singleton initialised against it. It also serves as the LogonCoreListener: every callback is
 * queued as {name, arguments...}, and next takes callbacks in order, waiting for one and checking
 * its name. Fields are package-private so the tests can reach rule.core and rule.server directly.
 */
package com.sap.maf.tools.logon.core;

import static org.junit.Assert.assertNotNull;

import com.example.server.StandInServer;
import com.sybase.persistence.DataVault.DVPasswordPolicy;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server on 127.0.0.1, initialises LogonCore against it and records what
 * LogonCore reports to its listener.
 */
public class LogonCoreRule extends ExternalResource implements LogonCoreListener {

	static final String APP_ID = "com.example.app";
	static final String USER = "alice";
	/**
	 * The backend password that lets USER register; PASSCODE is a vault passcode the server's
	 * policy accepts.
	 */
	static final String PASSWORD = "Wonderland1";
	static final String PASSCODE = "Passcode1";

	StandInServer server;
	LogonCore core;
	/**
	 * Filled by the callbacks and drained by next; a callback a test does not consume stays queued
	 * and makes the next call to next fail.
	 */
	final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	@Override
	protected void before() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reads back later.
		server = new StandInServer(0).start();
		core = LogonCore.getInstance();
		init();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** LogonCore.init as at an app start. */
	void init() {
		core.init(RuntimeEnvironment.getApplication(), APP_ID);
		core.setLogonCoreListener(this);
		// The URL validation listener is set to null at each init; tests that want a URL filter
		// set their own after this.
		core.setUrlValidationListener(null);
	}

	/** Registers with the given password and returns {success, message, code, policy}. */
	Object[] register(String password) throws Exception {
		// Points the core's own context at the local server over plain http, then waits for the
		// registrationFinished callback instead of returning at once.
		LogonCoreContext context = core.getLogonContext();
		context.setHost("127.0.0.1");
		context.setPort(server.getPort());
		context.setHttps(false);
		context.setBackendUser(USER);
		context.setBackendPassword(password);
		core.register(context);
		return next("registrationFinished");
	}

	/** Registers, creates the vault with PASSCODE and persists the registration, as the logon screens do. */
	void registerAndPersist() throws Exception {
		Object[] result = register(PASSWORD);
		if (!(Boolean) result[1]) {
			// The failure message carries the code from index 3 of the callback array.
			throw new AssertionError("registration failed: " + result[3]);
		}
		core.createStore(PASSCODE, true);
		core.setSecureStorePasswordPolicy(null);
		core.persistRegistration();
	}

	/** The next callback, which must be the named one: {name, arguments...}. */
	Object[] next(String name) throws InterruptedException {
		// Waits at most 20 seconds; a null result fails with "no <name>".
		Object[] event = events.poll(20, TimeUnit.SECONDS);
		assertNotNull("no " + name, event);
		// A different callback arriving first is an error, and it has already been taken off the
		// queue.
		if (!name.equals(event[0])) {
			throw new AssertionError("expected " + name + " but got " + event[0]);
		}
		return event;
	}

	@Override
	public void registrationFinished(boolean success, String message, int code, DVPasswordPolicy policy) {
		events.add(new Object[] { "registrationFinished", success, message, code, policy });
	}

	@Override
	public void deregistrationFinished(boolean success) {
		events.add(new Object[] { "deregistrationFinished", success });
	}

	@Override
	public void backendPasswordChanged(boolean success) {
		events.add(new Object[] { "backendPasswordChanged", success });
	}

	@Override
	public void applicationSettingsUpdated() {
		events.add(new Object[] { "applicationSettingsUpdated" });
	}

	@Override
	public void traceUploaded() {
		events.add(new Object[] { "traceUploaded" });
	}
}
