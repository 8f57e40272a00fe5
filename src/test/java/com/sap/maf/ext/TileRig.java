/*
 * JUnit rule that starts a local data service for each test and drives the tile UI in Robolectric.
 * builder gives a core builder over an SDM source for that service, with an error listener that
 * collects into errors. start builds the core and switches screens from a plain activity, and next
 * starts the MAFTileActivity that was asked for. bundle and install write configuration zips from
 * test resources or inline text. click and await idle the main looper so posted work and
 * worker-thread results show. after stops the server and fails the test if any error is left in
 * errors.
 */
package com.sap.maf.ext;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.server.StandInServer;
import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFCore;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.sdm.SDMSource;
import com.sap.maf.uicontrols.ViewFinder;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the tile UI as the app does: the stand-in server's data service behind an SDM source, a
 * core built with MAFCoreBuilder, switchScreen from a launching activity, then MAFTileActivity.
 * A test that leaves an error reported to the core's error listener fails.
 */
public class TileRig extends ExternalResource {

	/**
	 * Started in before() and stopped in after(), so each test has its own server.
	 */
	StandInServer server;
	/**
	 * Base URL of the data service; ends in a slash so paths such as "Products(4)" can be
	 * appended.
	 */
	String endpoint;
	/**
	 * Filled by the builder's error listener; a test that expects an error must clear it before it
	 * ends.
	 */
	final List<MAFException> errors = new ArrayList<MAFException>();

	/** The shipped style, read from the app's resources. */
	static final String STYLE = "raw:maf_default_style";
	/**
	 * The core from the last start call; tests read localized texts from it.
	 */
	MAFCore core;

	@Override
	protected void before() throws Exception {
		server = new StandInServer(0).start();
		// The port is read from the started server, so the URL is only valid after start().
		endpoint = "http://127.0.0.1:" + server.getPort() + "/app/";
	}

	@Override
	protected void after() {
		server.stop();
		// Runs after the server stops so a left-over error still fails the test.
		assertTrue(errors.toString(), errors.isEmpty());
	}

	/** An SDM source over the data service, its model loaded. */
	SDMSource source() throws Exception {
		SDMConnectivityParameters parameters = new SDMConnectivityParameters();
		parameters.setBaseUrl(endpoint);
		SDMSource source = new SDMSource(RuntimeEnvironment.getApplication(), parameters);
		// The model is loaded before the source goes into a data source adapter.
		source.loadModel();
		return source;
	}

	/** A builder over the data service (SDM source and adapter) whose error listener collects the errors. */
	MAFCoreBuilder builder(boolean custom) throws Exception {
		MAFCoreBuilder builder = new MAFCoreBuilder(RuntimeEnvironment.getApplication(), custom, new MAFSDMDataSourceAdapter(source()));
		builder.setApplicationErrorListener(new MAFApplicationErrorListener() {
			public boolean onError(MAFException error) {
				// List.add returns true here, which is what the listener hands back to the core.
				return errors.add(error);
			}
		});
		return builder;
	}

	/** Builds the core and switches to its root tile; returns the tile activity once its view is set. */
	MAFTileActivity start(MAFCoreBuilder builder) {
		core = builder.build();
		// A plain, fully set-up activity to switch from; the tile activity's intent is read from
		// it afterwards.
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		core.switchScreen(launcher);
		return next(launcher);
	}

	/** Builds the core and switches to the tile with the given context. */
	MAFTileActivity start(MAFCoreBuilder builder, String tileId, MAFTileContext context) {
		core = builder.build();
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		core.switchScreen(launcher, tileId, context);
		return next(launcher);
	}

	/** Starts the tile activity the given activity asked for. */
	public static MAFTileActivity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// setup() takes the activity through create, start and resume; window focus and an idle
		// looper then let posted layout work run before the view is read.
		ActivityController<MAFTileActivity> controller = Robolectric.buildActivity(MAFTileActivity.class, intent).setup();
		controller.windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** The data service's answer to a GET of the path under the application endpoint. */
	String read(String path) throws Exception {
		InputStream in = new URL(endpoint + path).openStream();
		try {
			// Reads the whole body as UTF-8; the stream is closed even if reading fails.
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Clicks the view that shows the text (or the control holding it), then lets the main looper run what it posted. */
	static void click(View root, String text) {
		View view = ViewFinder.withText(root, text);
		// the text may sit in a view of the control that takes the click
		while (view != null && !view.performClick()) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		assertTrue(text, view != null);
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the condition holds (data comes on worker threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Ten-second limit; each round sleeps so worker threads can finish, then idles the main
		// looper to run what they posted.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The texts of every TextView under the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView textView : ViewFinder.find(view, TextView.class)) {
			texts.add(textView.getText().toString());
		}
		return texts;
	}

	/** Installs a test configuration (layout, the shipped style, texts) as the default one. */
	void install(String layout) throws Exception {
		MAFCoreBuilder.setDefaultConfiguration(RuntimeEnvironment.getApplication(), bundle(layout));
	}

	/** A bundle of the given layout, the shipped style, the English texts and a manifest. */
	static InputStream bundle(String layout) throws Exception {
		// The layout argument is either a test resource name such as "bindings.xml" or the layout
		// XML itself; bundle(String...) decides which.
		return bundle("tiles/layout_phone.xml", layout, "styles/style.xml", STYLE, "strings/language.en.xml", "language.en.xml",
				"meta-inf/manifest.mf", "Runtime-Version: 1\n");
	}

	/** A configuration bundle: each pair is an entry name and a test resource (or text). */
	static InputStream bundle(String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Entries must come in name and value pairs; the loop reads entries[i + 1] for each name.
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			// STYLE selects the app's raw style; otherwise the value is looked up as a class-path
			// resource next to TileRig, and if none is found the value itself is written as the
			// entry's text, so "<MAF ...>" is stored as given while "bindings.xml" is read from
			// the resource.
			InputStream in = entries[i + 1].equals(STYLE)
					? RuntimeEnvironment.getApplication().getResources().openRawResource(com.example.app.R.raw.maf_default_style)
					: TileRig.class.getResourceAsStream(entries[i + 1]);
			zip.write(in != null ? in.readAllBytes() : entries[i + 1].getBytes("UTF-8"));
			zip.closeEntry();
		}
		// Closing the zip writes its central directory; the bytes are complete only after this.
		zip.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}
}
