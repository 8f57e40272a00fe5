/*
 * Tests storing default and custom configuration bundles through MAFCoreBuilder: the four
 * configuration-state flags after each store, and which bundle a newly built core shows. Every
 * bundle is a zip built in memory whose root label shows one localized text, so the text on screen
 * tells which bundle the core read. A bundle without a manifest must be rejected and leave the
 * earlier custom bundle in use.
 */
package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.maf.ext.api.MAFConfigurationState;
import com.sap.maf.ext.api.MAFException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BundlesTest {

	@Rule
	public final TileRig rig = new TileRig();

	/** A bundle whose root tile shows the text with the given id of its English language file. */
	private static InputStream bundle(String text, boolean withManifest) throws Exception {
		// One root tile with a single label bound to the English text with id "text".
		String layout = "<MAF><Tile tileId='Root'><P pid='isRoot' value='true'/><LinearContainer>"
				+ "<UIElement type='Label'><P pid='text' value='{$_i18n.text}'/></UIElement></LinearContainer></Tile></MAF>";
		// Without a manifest the same content goes under readme.txt, so the archive has no
		// META-INF/MANIFEST.MF entry at all.
		return TileRig.bundle("Tiles/Layout_Phone.xml", layout, "styles/style.xml", TileRig.STYLE,
				"strings/language.en.xml", "<Texts><Text id='text' value='" + text + "'/></Texts>",
				withManifest ? "META-INF/MANIFEST.MF" : "readme.txt", "Runtime-Version: 1\n");
	}

	private String rootText(boolean custom) throws Exception {
		return TileRig.texts(rig.start(rig.builder(custom)).findViewById(android.R.id.content)).get(0);
	}

	private static MAFConfigurationState state() {
		return MAFCoreBuilder.getConfigurationState(RuntimeEnvironment.getApplication());
	}

	private static String flags() {
		MAFConfigurationState state = state();
		// Order of the flags: default present, default valid, custom present, custom valid.
		return Arrays.toString(new boolean[] { state.hasDefaultConfiguration(), state.hasValidDefaultConfiguration(),
				state.hasCustomConfiguration(), state.hasValidCustomConfiguration() });
	}

	@Test
	public void defaultAndCustomBundlesAreStoredValidatedAndUsedFromTheNextCore() throws Exception {
		// Before any bundle is stored, all four flags are false.
		assertEquals("[false, false, false, false]", flags());
		MAFCoreBuilder.setDefaultConfiguration(RuntimeEnvironment.getApplication(), bundle("default one", true));
		assertEquals("[true, true, false, false]", flags());
		assertEquals("default one", rootText(false));

		MAFCoreBuilder.setCustomConfiguration(RuntimeEnvironment.getApplication(), bundle("custom one", true));
		assertEquals("[true, true, true, true]", flags());
		assertEquals("custom one", rootText(true));
		// A builder asked for the default configuration still reads the default bundle after a
		// custom one is stored.
		assertEquals("default one", rootText(false));

		try {
			MAFCoreBuilder.setCustomConfiguration(RuntimeEnvironment.getApplication(), bundle("custom two", false));
			fail();
		} catch (MAFException e) {
			// Follows the cause chain to its end; the rejection must come from a missing file.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertTrue(cause.toString(), cause instanceof FileNotFoundException);
		}
		// The rejected bundle leaves the earlier custom bundle in use.
		assertEquals("custom one", rootText(true));
		MAFCoreBuilder.setCustomConfiguration(RuntimeEnvironment.getApplication(), bundle("custom three", true));
		assertEquals("custom three", rootText(true));
		// rig.core is the core built by the last start, so its localized text comes from the third
		// custom bundle.
		assertEquals("custom three", rig.core.getLocalizedText("text"));
	}
}
