/*
 * JUnit rule that runs a Cordova app hosting the logon plug-in against a local server, so tests
 * can call plug-in actions as the web page would and read each answer. before() clears the statics
 * of the plug-in, the secure store manager and ForegroundLifecycle, installs the key store and an
 * OpenSSL provider, starts the server and then the Cordova activity. send passes a call to the
 * PluginManager under a new callback id; Host's web view records the first result for each id;
 * answer idles the main looper until that result is there and wraps it as an Answer.
 * registerAndPersist chains the three calls a logon needs, in the order the plug-in requires.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.example.keystore.AndroidKeyStoreProvider;
import com.example.server.StandInServer;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Cordova app hosting the plug-in, against the stand-in server: Cordova's activity reads
 * res/xml/config.xml and its PluginManager creates the plug-in; calls reach it as a JavaScript
 * call's do (PluginManager.exec), and the answers are taken where Cordova hands them to the web view.
 */
public class CordovaHostRule extends ExternalResource {

	/**
	 * The plug-in's service name, also used as the prefix of every callback id.
	 */
	static final String SERVICE = "MAFLogonCoreCDVPlugin";
	static final String APP_ID = "com.example.app";
	static final String USER = "alice";
	static final String PASSWORD = "Wonderland1";
	static final String PASSCODE = "Passcode1";

	/** The app's Cordova activity, as a Cordova app's MainActivity: it loads the start page. */
	public static class Host extends CordovaActivity {
		/**
		 * Results keyed by callback id; a concurrent map because results can be sent from threads
		 * other than the test's while answer() polls it.
		 */
		final Map<String, PluginResult> answers = new ConcurrentHashMap<String, PluginResult>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// launchUrl is the start page read from config.xml by CordovaActivity during onCreate.
			loadUrl(launchUrl);
		}

		CordovaWebView webView() {
			return appView;
		}

		@Override
		protected CordovaWebView makeWebView() {
			return new CordovaWebViewImpl(makeWebViewEngine()) {
				@Override
				public void sendPluginResult(PluginResult result, String callbackId) {
					// Only the first result for a callback id is kept; a callback kept alive may
					// send more later.
					answers.putIfAbsent(callbackId, result);
					super.sendPluginResult(result, callbackId);
				}
			};
		}
	}

	StandInServer server;
	ActivityController<Host> controller;
	Host host;
	MAFLogonCoreCDVPlugin plugin;
	private int callbacks;

	@Override
	protected void before() throws Exception {
		// A new process: the plug-in's and the secure store's statics start empty, and the device's
		// security providers are there (on a device the platform's OpenSSL provider is Conscrypt).
		clear(MAFLogonCoreCDVPlugin.class, "logonCore", "_appId", "_cachedContextMap");
		clear(KapselSecureStoreManager.class, "_instance");
		clear(ForegroundLifecycle.class, "instance");
		AndroidKeyStoreProvider.install();
		// The provider is added only if none of that name is installed yet.
		if (Security.getProvider("AndroidOpenSSL") == null) {
			Security.addProvider(Conscrypt.newProviderBuilder().setName("AndroidOpenSSL").build());
		}
		server = new StandInServer(0).start();
		start();
	}

	@Override
	protected void after() {
		// Closing the controller ends the activity before the server goes away.
		controller.close();
		server.stop();
	}

	/**
	 * Starts the app's Cordova activity, ending an earlier one (its page-load timeout would show an
	 * error dialog later); its PluginManager loads the plug-in (onload in config.xml).
	 */
	void start() {
		if (controller != null) {
			// Ends the earlier activity so its pending page-load timeout cannot show a dialog
			// during a later call.
			controller.close();
		}
		controller = Robolectric.buildActivity(Host.class).setup();
		host = controller.get();
		// The plug-in is fetched by its service name from the activity's own PluginManager, so
		// calls and results go through the same web view.
		plugin = (MAFLogonCoreCDVPlugin) host.webView().getPluginManager().getPlugin(SERVICE);
	}

	/** cordova.exec(success, error, "MAFLogonCoreCDVPlugin", action, args) and its answer. */
	Answer call(String action, Object... args) throws Exception {
		return answer(send(action, args));
	}

	/** cordova.exec without waiting for the answer; returns the call's callback id. */
	String send(String action, Object... args) {
		JSONArray array = new JSONArray();
		for (Object arg : args) {
			// A null argument is kept as JSON null so later arguments stay in place.
			array.put(arg == null ? JSONObject.NULL : arg);
		}
		// Ids run MAFLogonCoreCDVPlugin1, MAFLogonCoreCDVPlugin2 and so on for this rule, so every
		// call's answer has its own key.
		String callbackId = SERVICE + (++callbacks);
		// Arguments go in as JSON text, the form the JavaScript bridge hands to exec.
		host.webView().getPluginManager().exec(SERVICE, action, callbackId, array.toString());
		return callbackId;
	}

	/** The answer to the given call, waited for while the app's main thread runs. */
	Answer answer(String callbackId) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Idled once first so a result that is posted to the main thread is seen without waiting.
		shadowOf(Looper.getMainLooper()).idle();
		while (!host.answers.containsKey(callbackId) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		PluginResult result = host.answers.get(callbackId);
		// After twenty seconds with no result, this assertion fails naming the callback id.
		assertNotNull("no answer to " + callbackId, result);
		return new Answer(result);
	}

	/** The registration context a logon screen sends for the stand-in server. */
	JSONObject registrationContext(String password) throws Exception {
		// https is false, so the plug-in talks plain HTTP to the local server on its port.
		return new JSONObject().put("serverHost", "127.0.0.1").put("serverPort", server.getPort()).put("https", false)
				.put("user", USER).put("password", password);
	}

	/** initWithApplicationId, registerWithContext and persistRegistration with PASSCODE. */
	JSONObject registerAndPersist() throws Exception {
		// Each step must succeed before the next; the result is the JSON object
		// persistRegistration returns.
		call("initWithApplicationId", APP_ID).ok();
		call("registerWithContext", registrationContext(PASSWORD).toString()).ok();
		return call("persistRegistration", new JSONObject().put("passcode", PASSCODE).toString()).json();
	}

	private static void clear(Class<?> type, String... fields) throws Exception {
		for (String name : fields) {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// set(null, null) works only for static fields, which is all this helper is used for.
			field.set(null, null);
		}
	}

	/** What the JavaScript callback gets: success or error, and the value. */
	static class Answer {
		final boolean ok;
		final Object value;

		Answer(PluginResult result) throws Exception {
			// PluginResult keeps its status as an int, hence the ordinal comparison; any status
			// other than OK or ERROR fails the assertion.
			ok = result.getStatus() == PluginResult.Status.OK.ordinal();
			assertEquals(true, ok || result.getStatus() == PluginResult.Status.ERROR.ordinal());
			// An empty message gives null; otherwise the message is parsed as one JSON value,
			// which may be an object, array, string, number or boolean.
			value = result.getMessage().isEmpty() ? null : new JSONTokener(result.getMessage()).nextValue();
		}

		/** The success value. */
		Object ok() {
			assertEquals("success expected, got " + value, true, ok);
			return value;
		}

		JSONObject json() {
			return (JSONObject) ok();
		}

		/** The error value. */
		Object error() {
			assertEquals("error expected, got " + value, false, ok);
			return value;
		}

		JSONObject errorJson() {
			return (JSONObject) error();
		}
	}
}
