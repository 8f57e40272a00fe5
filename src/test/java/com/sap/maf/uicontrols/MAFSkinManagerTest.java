/*
 * Checks that a skin read from an XML stream and made active sets the colours, font background and
 * alignment of newly built controls, and that switching back to the default style brings back the
 * palette defaults. Every test starts from the same state: the @Before method loads the skin under
 * the name "test" and activates it, and the @After method resets the palette. This keeps one
 * test's style choice out of the next test. The XML holds a plain style, a derived style using
 * BasedOn, a style for another platform and two image entries, and each test exercises some of
 * them.
 */
package com.sap.maf.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import org.robolectric.RuntimeEnvironment;

import com.sap.maf.uicontrols.view.MAFButton;
import com.sap.maf.uicontrols.view.MAFTextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MAFSkinManagerTest {

	/**
	 * Drawable state set of an enabled control in a focused window while pressed; getColorForState
	 * uses it to pick the pressed entry of a colour state list.
	 */
	private static final int[] PRESSED = { android.R.attr.state_enabled, android.R.attr.state_window_focused, android.R.attr.state_pressed };

	/**
	 * The Label style sets text colour, font background and right alignment. The Primary button
	 * style inherits from Button and overrides only the pressed colour. The Dialog style is marked
	 * for ios. The logo image has width and height, while the banner image has only a url.
	 */
	private static final String SKIN = "<Styles>"
			+ "<Style TargetType=\"Label\" Key=\"Label\">"
			+ "<Setter Property=\"Foreground\" Value=\"#FF112233\"/>"
			+ "<Setter Property=\"FontBackgroundColor\" Value=\"#FF445566\"/>"
			+ "<Setter Property=\"HorizontalAlignment\" Value=\"Right\"/></Style>"
			+ "<Style TargetType=\"Button\" Key=\"Button\"><Setter Property=\"Foreground\" Value=\"#FF000001\"/>"
			+ "<VisualState Name=\"pressed\"><Setter Property=\"Foreground\" Value=\"#FFAA0000\"/></VisualState></Style>"
			+ "<Style TargetType=\"Button\" Key=\"Primary\" BasedOn=\"Button\">"
			+ "<VisualState Name=\"pressed\"><Setter Property=\"Foreground\" Value=\"#FF00AA00\"/></VisualState></Style>"
			+ "<Style TargetType=\"Dialog\" platform=\"ios\"><Setter Property=\"Background\" Value=\"#FF0000FF\"/></Style>"
			+ "<Style TargetType=\"Image\" id=\"logo\" width=\"10\" height=\"20\"><url url=\"http://127.0.0.1/logo.png\"/></Style>"
			+ "<Style TargetType=\"Image\" id=\"banner\"><url url=\"http://127.0.0.1/banner.png\"/></Style>"
			+ "</Styles>";

	private MAFSkinManager skins;

	@Before
	public void activateSkin() {
		// The palette the tests later read through MAFColorPalette.getInstance() reflects the skin
		// loaded and activated here.
		skins = MAFSkinManager.getInstance(RuntimeEnvironment.getApplication());
		// The skin is passed as the UTF-8 bytes of SKIN, and the name given here must match the
		// one passed to setActiveStyle.
		skins.loadStyle("test", new ByteArrayInputStream(SKIN.getBytes(StandardCharsets.UTF_8)));
		skins.setActiveStyle("test");
	}

	@After
	public void dropSkin() {
		// Resets the palette singleton, so the default style chosen in one test does not carry
		// over into the next.
		MAFColorPalette.reset();
	}

	@Test
	public void controlsTakeTheColoursOfTheActiveSkinAndTheDefaultsWithout() {
		MAFTextView label = new MAFTextView(RuntimeEnvironment.getApplication());
		assertEquals(0xFF112233, label.getCurrentTextColor());
		assertEquals(0xFF445566, ((ColorDrawable) label.getBackground()).getColor());
		// The right alignment from the skin comes combined with vertical centring, so the gravity
		// is compared against both flags.
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, label.getGravity());
		MAFButton button = new MAFButton(RuntimeEnvironment.getApplication(), MAFButton.NORMAL_BUTTON);
		// The pressed VisualState of the plain Button style gives the pressed text colour; 0 is
		// only the fallback used when no state matches.
		assertEquals(0xFFAA0000, button.getTextColors().getColorForState(PRESSED, 0));

		// A new label is built after the switch and checked against the palette's default text
		// colour, which the next assertion also pins to a fixed value.
		skins.setDefaultStyle();
		label = new MAFTextView(RuntimeEnvironment.getApplication());
		assertEquals(MAFColorPalette.getInstance().getTextView_FontColor(null), label.getCurrentTextColor());
		assertEquals(0xFF32363A, label.getCurrentTextColor());
	}

	@Test
	public void aFlavorTakesItsDerivedStyleElseThePlainOneAndNullOrEmptyMeanDefault() {
		MAFColorPalette cp = MAFColorPalette.getInstance();
		// Primary finds its own pressed colour, while an unknown flavor, null and the empty string
		// all fall back to the plain Button style.
		assertEquals(0xFF00AA00, cp.getButton_TextColor_pressed("Primary"));
		assertEquals(0xFFAA0000, cp.getButton_TextColor_pressed("NoSuchFlavor"));
		assertEquals(0xFFAA0000, cp.getButton_TextColor_pressed(null));
		assertEquals(0xFFAA0000, cp.getButton_TextColor_pressed(""));
		// the derived style keeps what it does not override; the state falls back to the style's own value
		assertEquals(0xFF000001, cp.getButton_TextColor_focused_enabled("Primary"));
	}

	@Test
	public void stylesForAnotherPlatformAreSkippedAndEveryImageIsKept() {
		// The Dialog background from the ios-only style must not apply, so the value stays at the
		// expected default.
		assertEquals(0xFFFFFFFF, MAFColorPalette.getInstance().getDialog_BackgroundColor());
		assertEquals("http://127.0.0.1/logo.png", MAFColorPalette.getInstance().getImageProperties("logo").get("url"));
		// Image attributes come back as strings keyed by attribute name, so height is "20" exactly
		// as written.
		assertEquals("20", MAFColorPalette.getInstance().getImageProperties("logo").get("height"));
		assertEquals("http://127.0.0.1/banner.png", MAFColorPalette.getInstance().getImageProperties("banner").get("url"));
		// An id that no style declares yields null.
		assertNull(MAFColorPalette.getInstance().getImageProperties("none"));
	}
}
