/*
 * Holds one process-wide map of skin values and answers every styling getter from it, with a fixed
 * default when the skin has no value. setCustomProperties merges skin maps into customProperties
 * with every key lowercased. Each getter names an element, a state and a property, and the private
 * helpers value, color, size, pixels, fontType and fontStyle do the lookup and the parsing. Some
 * getters derive their result: button shadows and low check-mark tones shade another getter's
 * colour, and radio defaults depend on the checked, enabled and pressed flags. reset throws the
 * whole map away by dropping the singleton.
 */
package com.sap.maf.uicontrols;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The palette every MAF control reads its colours, fonts and sizes from. MAFSkinManager is its only writer:
 * it pushes the parsed skin as element -> state -> property -> value (see setCustomProperties). Every getter
 * looks its value up there and falls back to the built-in default of the MAF palette when no skin sets it.
 * <p>
 * A flavor selects the skin element "&lt;element&gt;.&lt;flavor&gt;" (a derived style with that Key) before the
 * plain "&lt;element&gt;"; a null or empty flavor means "Default". Within an element the state's value is taken
 * before the value set outside any visual state ("independent"). Names are matched ignoring case; a property
 * the skin manager does not rename is read under its XML name (e.g. Property="SeparatorColor").
 */
public class MAFColorPalette {

	/**
	 * Stands in for a null or empty flavor and starts as the option menu flavor. A skin can
	 * therefore style unflavored controls through elements such as "button.default", which value
	 * tries before "button".
	 */
	private static final String DEFAULT_FLAVOR = "Default";
	/**
	 * The state key of values set outside any visual state. value tries it after the requested
	 * state, and size, fontType and fontStyle read only it.
	 */
	private static final String INDEPENDENT = "independent";

	/**
	 * The fallback colours are ARGB ints with alpha in the top byte, so 0xFF there means opaque;
	 * many getters share each one.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int TEXT = 0xFF32363A;
	private static final int TEXT_LIGHT = 0xFF6A6D70;
	private static final int TEXT_DISABLED = 0xFFA9A9A9;
	private static final int ACCENT = 0xFF0A6ED1;
	private static final int ACCENT_DARK = 0xFF085CAF;
	private static final int ACCENT_LIGHT = 0xFFD5E8FA;
	private static final int FOCUS = 0xFFE9730C;
	private static final int SURFACE = 0xFFF2F2F2;
	private static final int LINE = 0xFFD9D9D9;
	private static final int BAR = 0xFF354A5F;
	private static final int BAR_PRESSED = 0xFF22303E;
	private static final int CONTROL = 0xFFEDEDED;
	private static final int CONTROL_DISABLED = 0xFFF7F7F7;

	/**
	 * Built lazily by getInstance and dropped by reset.
	 */
	private static MAFColorPalette instance = null;

	/**
	 * Element key, then state key, then property key, all lowercase once stored. Values are kept
	 * as the skin gave them, for example a colour string for color() or a number string for
	 * size().
	 */
	private final HashMap<String, HashMap<String, HashMap<String, String>>> customProperties = new HashMap<String, HashMap<String, HashMap<String, String>>>();

	private String palette_name = null;

	/**
	 * Only setOptionMenu_flavor changes it and only getOptionMenu_flavor reads it; no getter of
	 * this class uses it as a flavor.
	 */
	private String optionMenu_flavor = DEFAULT_FLAVOR;

	/**
	 * Private, so getInstance is the only way in, and every new palette, including one built after
	 * reset, starts with just this built-in entry.
	 */
	private MAFColorPalette() {
		// The flavor "SpinnerYel" of the tree view header's path spinner on the dark bar: yellow text and marks,
		// filled with the bar's pressed colour where the spinner fills
		HashMap<String, String> onBar = new HashMap<String, String>();
		// One value serves text, border and triangle. Because the entry is stored as independent,
		// the dropdown getters for those three properties return it in every state for this
		// flavor.
		for (String property : new String[] { "foreground", "border", "trianglecolor" }) {
			onBar.put(property, "#FFC933");
		}
		onBar.put("background", "#22303E");
		// The key is already lowercase, since value looks up element + "." + the lowercased
		// flavor.
		customProperties.put("dropdown.spinneryel", new HashMap<String, HashMap<String, String>>());
		// A skin that later sets the same element and state merges into this map property by
		// property, so it can override any of these four values and keep the rest.
		customProperties.get("dropdown.spinneryel").put(INDEPENDENT, onBar);
	}

	/**
	 * synchronized, so concurrent first calls build a single palette.
	 */
	public static synchronized MAFColorPalette getInstance() {
		if (instance == null) {
			instance = new MAFColorPalette();
		}
		return instance;
	}

	/** Drops every value a skin has set; the getters return the defaults again. */
	public static synchronized void reset() {
		// The next getInstance builds a new palette with only the constructor's entry. A reference
		// obtained before reset still points at the old palette and its skin values.
		instance = null;
	}

	public void setPalette_name(String name) {
		palette_name = name;
	}

	/**
	 * Lays the given skin values (element -> state -> property -> value) over the ones already set.
	 */
	public void setCustomProperties(HashMap<String, HashMap<String, HashMap<String, String>>> properties) {
		// Each level is merged, not replaced. An element or state already present keeps its other
		// entries, and a property given again takes the new value. Example: merging {Button:
		// {Pressed: {Background: x}}} over a "button"/"pressed" map that holds "border" sets
		// "background" and keeps "border".
		for (Map.Entry<String, HashMap<String, HashMap<String, String>>> element : properties.entrySet()) {
			// Lowercased with Locale.US, so the stored keys don't depend on the device locale.
			// "Button.Dark" is stored as "button.dark" and matches the flavor "Dark".
			HashMap<String, HashMap<String, String>> states = customProperties.get(lower(element.getKey()));
			if (states == null) {
				states = new HashMap<String, HashMap<String, String>>();
				customProperties.put(lower(element.getKey()), states);
			}
			for (Map.Entry<String, HashMap<String, String>> state : element.getValue().entrySet()) {
				HashMap<String, String> values = states.get(lower(state.getKey()));
				if (values == null) {
					values = new HashMap<String, String>();
					states.put(lower(state.getKey()), values);
				}
				// Only the keys are lowercased; the values keep their case.
				for (Map.Entry<String, String> property : state.getValue().entrySet()) {
					values.put(lower(property.getKey()), property.getValue());
				}
			}
		}
	}

	/**
	 * The settings of the skin's Image style with this id (url, proxyhost, proxyport, width, height), or null.
	 */
	public HashMap<String, String> getImageProperties(String imageId) {
		// Image styles sit at the element "image", with the image id where other elements have a
		// state, so this returns the property map of one id. The map returned is the palette's
		// own, not a copy.
		HashMap<String, HashMap<String, String>> images = customProperties.get("image");
		// null when the skin set no Image style at all, or none with this id.
		return images == null ? null : images.get(lower(imageId));
	}

	public String getOptionMenu_flavor() {
		return optionMenu_flavor;
	}

	public void setOptionMenu_flavor(String flavor) {
		optionMenu_flavor = flavor;
	}

	private static String lower(String name) {
		// null stays null, so a null flavor or key never throws here.
		return name == null ? null : name.toLowerCase(Locale.US);
	}

	/**
	 * Lookup order, first hit wins: the flavored element under the requested state, then the
	 * flavored element's independent values, then the plain element under the state, then its
	 * independent values. element, state and property are used as given, so callers must pass them
	 * in lowercase to match the stored keys. Example: a "Dark" flavor for the pressed button
	 * background tries "button.dark"/"pressed", "button.dark"/"independent", "button"/"pressed"
	 * and "button"/"independent", then falls back to the default.
	 */
	private String value(String flavor, String element, String state, String property) {
		// null and empty both become "Default", so unflavored requests first try
		// "<element>.default".
		String flavorName = (flavor == null || flavor.length() == 0) ? DEFAULT_FLAVOR : flavor;
		for (String name : new String[] { element + "." + lower(flavorName), element }) {
			HashMap<String, HashMap<String, String>> states = customProperties.get(name);
			if (states == null) {
				continue;
			}
			// An independent value also answers every state lookup of that element that finds
			// nothing under its own state, and it does so before any default. When state is itself
			// "independent", the same map is simply tried twice.
			for (String stateName : new String[] { state, INDEPENDENT }) {
				HashMap<String, String> values = states.get(stateName);
				// A property mapped to null counts as unset, and the search goes on.
				if (values != null && values.get(property) != null) {
					return values.get(property);
				}
			}
		}
		// null makes the typed helpers return their default.
		return null;
	}

	private int color(String flavor, String element, String state, String property, int def) {
		String value = value(flavor, element, state, property);
		// A string Color.parseColor can't read makes it throw, so the getter throws instead of
		// falling back to def.
		return value == null ? def : Color.parseColor(value);
	}

	/**
	 * Sizes take no state; only the independent values of the flavored and then the plain element
	 * count.
	 */
	private float size(String flavor, String element, String property, float def) {
		String value = value(flavor, element, INDEPENDENT, property);
		// Parsed as a float, so "16" and "16.5" both work; a non-number throws
		// NumberFormatException.
		return value == null ? def : Float.parseFloat(value);
	}

	private int pixels(String flavor, String element, String state, String property, int def) {
		String value = value(flavor, element, state, property);
		// Whole numbers only: "1.5" throws NumberFormatException here.
		return value == null ? def : Integer.parseInt(value);
	}

	private Typeface fontType(String flavor, String element) {
		String value = value(flavor, element, INDEPENDENT, "fonttype");
		// The skin value is a font family name for Typeface.create, and the style is always
		// NORMAL; fontStyle reads the skin's style on its own. With no value the result is
		// Typeface.DEFAULT.
		return value == null ? Typeface.DEFAULT : Typeface.create(value, Typeface.NORMAL);
	}

	private String fontStyle(String flavor, String element) {
		String value = value(flavor, element, INDEPENDENT, "fontstyle");
		// Returned as written in the skin, not lowercased; "normal" when unset.
		return value == null ? "normal" : value;
	}

	/** A colour between the given one and white (towards &gt; 0) or black (towards &lt; 0). */
	private static int shade(int color, float towards) {
		// A positive towards blends each channel toward 255 and a negative one toward 0; alpha is
		// kept.
		int target = towards > 0 ? 255 : 0;
		// The magnitude is the share of the way to go: 0 leaves the colour unchanged, and 1 gives
		// white or black.
		float part = Math.abs(towards);
		// Each channel becomes c + (target − c) × part, truncated to an int. Example: CONTROL
		// 0xFFEDEDED has 237 in every channel. towards 0.5 gives 237 + 18 × 0.5 = 246, i.e.
		// 0xFFF6F6F6; towards −0.15 gives 237 − 35.55 = 201.45, truncated to 201, i.e. 0xFFC9C9C9.
		return Color.argb(Color.alpha(color), (int) (Color.red(color) + (target - Color.red(color)) * part),
				(int) (Color.green(color) + (target - Color.green(color)) * part),
				(int) (Color.blue(color) + (target - Color.blue(color)) * part));
	}

	/* ---------------- window ---------------- */

	public int getBackground_Color() { return getBackground_Color(null); }
	/**
	 * Reads the element "window". The no-argument form passes a null flavor, so "window.default"
	 * is tried before "window".
	 */
	public int getBackground_Color(String f) { return color(f, "window", INDEPENDENT, "background", WHITE); }

	/* ---------------- action bar ---------------- */

	public int getActionBar_BackgroundColor(String f) { return color(f, "titlebar", INDEPENDENT, "background", BAR); }
	/**
	 * The pressed background is the only title bar value with a state of its own; every other
	 * title bar value is read as independent.
	 */
	public int getActionBar_BackgroundColor_Pressed(String f) { return color(f, "titlebar", "pressed", "background", BAR_PRESSED); }
	/**
	 * Both shadow defaults are black with alpha 0x66.
	 */
	public int getActionBar_BackgroundShadowColor_Ctx(String f) { return color(f, "titlebar", INDEPENDENT, "contextualshadowcolor", 0x66000000); }
	public int getActionBar_BackgroundShadowColor_Def(String f) { return color(f, "titlebar", INDEPENDENT, "shadowcolor", 0x66000000); }
	/**
	 * 18 when no skin sets a font size for the titlebar element.
	 */
	public float getActionBar_FontSize(String f) { return size(f, "titlebar", "fontsize", 18); }
	public Typeface getActionBar_FontType(String f) { return fontType(f, "titlebar"); }
	/**
	 * The separator is skinned through the property "separatorcolor".
	 */
	public int getActionBar_SeparatorColor(String f) { return color(f, "titlebar", INDEPENDENT, "separatorcolor", 0xFF5B738B); }
	public int getActionBar_TextColor(String f) { return color(f, "titlebar", INDEPENDENT, "foreground", WHITE); }

	/* ---------------- button (the shadows are shades of the state's background) ---------------- */

	public int getButtonColor_notfocused_enabled_start(String f) { return color(f, "button", "notfocused_enabled", "background", CONTROL); }
	/**
	 * The three shadows follow the state's background, a skinned one too. A skin that sets only
	 * the notfocused_enabled background moves all three shadows with it, and no skin value can set
	 * a shadow directly.
	 */
	public int getButtonColor_notfocused_enabled_tShadow(String f) { return shade(getButtonColor_notfocused_enabled_start(f), 0.5f); }
	/**
	 * With the default CONTROL background the top shadow is 0xFFF6F6F6 and this one 0xFFC9C9C9.
	 */
	public int getButtonColor_notfocused_enabled_bShadow(String f) { return shade(getButtonColor_notfocused_enabled_start(f), -0.15f); }
	/**
	 * 0.3 toward black: 237 − 71.1 = 165.9, truncated to 165, gives 0xFFA5A5A5 for the default
	 * background.
	 */
	public int getButtonColor_notfocused_enabled_dbShadow(String f) { return shade(getButtonColor_notfocused_enabled_start(f), -0.3f); }
	public int getButtonColor_notfocused_notenabled_start(String f) { return color(f, "button", "notfocused_notenabled", "background", CONTROL_DISABLED); }
	public int getButtonColor_notfocused_notenabled_tShadow(String f) { return shade(getButtonColor_notfocused_notenabled_start(f), 0.5f); }
	/**
	 * Disabled backgrounds are darkened less than enabled ones, by −0.1 and −0.2 instead of −0.15
	 * and −0.3.
	 */
	public int getButtonColor_notfocused_notenabled_bShadow(String f) { return shade(getButtonColor_notfocused_notenabled_start(f), -0.1f); }
	public int getButtonColor_notfocused_notenabled_dbShadow(String f) { return shade(getButtonColor_notfocused_notenabled_start(f), -0.2f); }
	/**
	 * The focused enabled default is the one literal here without a named constant.
	 */
	public int getButtonColor_focused_enabled_start(String f) { return color(f, "button", "focused_enabled", "background", 0xFF9CC5EE); }
	public int getButtonColor_focused_enabled_tShadow(String f) { return shade(getButtonColor_focused_enabled_start(f), 0.5f); }
	public int getButtonColor_focused_enabled_bShadow(String f) { return shade(getButtonColor_focused_enabled_start(f), -0.15f); }
	public int getButtonColor_focused_enabled_dbShadow(String f) { return shade(getButtonColor_focused_enabled_start(f), -0.3f); }
	/**
	 * Only the focused and pressed states have a border getter; the unfocused states have none.
	 */
	public int getButtonColor_focused_enabled_border(String f) { return color(f, "button", "focused_enabled", "border", FOCUS); }
	public int getButtonColor_focused_notenabled_start(String f) { return color(f, "button", "focused_notenabled", "background", CONTROL_DISABLED); }
	public int getButtonColor_focused_notenabled_tShadow(String f) { return shade(getButtonColor_focused_notenabled_start(f), 0.5f); }
	public int getButtonColor_focused_notenabled_bShadow(String f) { return shade(getButtonColor_focused_notenabled_start(f), -0.1f); }
	public int getButtonColor_focused_notenabled_dbShadow(String f) { return shade(getButtonColor_focused_notenabled_start(f), -0.2f); }
	public int getButtonColor_focused_notenabled_border(String f) { return color(f, "button", "focused_notenabled", "border", LINE); }
	public int getButtonColor_pressed_start(String f) { return color(f, "button", "pressed", "background", ACCENT); }
	/**
	 * The pressed top shadow lightens by 0.3, not 0.5. Example with ACCENT 0xFF0A6ED1: red 10 +
	 * 245 × 0.3 = 83.5 gives 83, green 110 + 145 × 0.3 = 153.5 gives 153, and blue 209 + 46 × 0.3
	 * = 222.8 gives 222, so the result is 0xFF5399DE.
	 */
	public int getButtonColor_pressed_tShadow(String f) { return shade(getButtonColor_pressed_start(f), 0.3f); }
	public int getButtonColor_pressed_bShadow(String f) { return shade(getButtonColor_pressed_start(f), -0.15f); }
	public int getButtonColor_pressed_dbShadow(String f) { return shade(getButtonColor_pressed_start(f), -0.3f); }
	public int getButtonColor_pressed_border(String f) { return color(f, "button", "pressed", "border", ACCENT_DARK); }
	/**
	 * Text colours use the same state keys as the backgrounds, so one skin state block can set
	 * both Background and Foreground.
	 */
	public int getButton_TextColor_notfocused_enabled(String f) { return color(f, "button", "notfocused_enabled", "foreground", TEXT); }
	public int getButton_TextColor_notfocused_notenabled(String f) { return color(f, "button", "notfocused_notenabled", "foreground", TEXT_DISABLED); }
	public int getButton_TextColor_focused_enabled(String f) { return color(f, "button", "focused_enabled", "foreground", TEXT); }
	public int getButton_TextColor_focused_notenabled(String f) { return color(f, "button", "focused_notenabled", "foreground", TEXT_DISABLED); }
	public int getButton_TextColor_pressed(String f) { return color(f, "button", "pressed", "foreground", WHITE); }
	/**
	 * "light" is read under checked_/notchecked_ state keys that no other button getter uses.
	 */
	public int getButton_Light_checked_enabled(String f) { return color(f, "button", "checked_enabled", "light", ACCENT); }
	public int getButton_Light_checked_notenabled(String f) { return color(f, "button", "checked_notenabled", "light", 0xFFA6C8EC); }
	public int getButton_Light_notchecked_enabled(String f) { return color(f, "button", "notchecked_enabled", "light", 0xFFBFBFBF); }
	public int getButton_Light_notchecked_notenabled(String f) { return color(f, "button", "notchecked_notenabled", "light", 0xFFE0E0E0); }
	/**
	 * Button font size, type and style depend only on element and flavor, never on state.
	 */
	public float getButton_FontSize(String f) { return size(f, "button", "fontsize", 16); }
	public Typeface getButton_FontType(String f) { return fontType(f, "button"); }
	public String getButton_FontStyle(String f) { return fontStyle(f, "button"); }

	/* ---------------- check box (the low check mark colour is a shade of the high one) ---------------- */

	public int getCheckBox_BaseColor_pressed_checked(String f) { return color(f, "checkbox", "checked_pressed", "background", ACCENT_LIGHT); }
	/**
	 * Check box borders default to TEXT_LIGHT when enabled and LINE when disabled; the state keys
	 * are the button's focused_/notfocused_ ones.
	 */
	public int getCheckBox_BorderColor_focused_enabled(String f) { return color(f, "checkbox", "focused_enabled", "border", TEXT_LIGHT); }
	public int getCheckBox_BorderColor_focused_notenabled(String f) { return color(f, "checkbox", "focused_notenabled", "border", LINE); }
	public int getCheckBox_CheckMarkColor_focused_enabled_hi(String f) { return color(f, "checkbox", "focused_enabled", "checkmark", ACCENT); }
	/**
	 * The low tone always follows the high one, a quarter of the way to black. Example with ACCENT
	 * 0xFF0A6ED1: 10 − 2.5 = 7.5 gives 7, 110 − 27.5 = 82.5 gives 82, and 209 − 52.25 = 156.75
	 * gives 156, so the result is 0xFF07529C.
	 */
	public int getCheckBox_CheckMarkColor_focused_enabled_lo(String f) { return shade(getCheckBox_CheckMarkColor_focused_enabled_hi(f), -0.25f); }
	public int getCheckBox_CheckMarkColor_focused_notenabled_hi(String f) { return color(f, "checkbox", "focused_notenabled", "checkmark", 0xFFA6C8EC); }
	public int getCheckBox_CheckMarkColor_focused_notenabled_lo(String f) { return shade(getCheckBox_CheckMarkColor_focused_notenabled_hi(f), -0.25f); }
	public int getCheckBox_CheckMarkColor_pressed_hi(String f) { return color(f, "checkbox", "pressed", "checkmark", ACCENT_DARK); }
	public int getCheckBox_CheckMarkColor_pressed_lo(String f) { return shade(getCheckBox_CheckMarkColor_pressed_hi(f), -0.25f); }
	/**
	 * Shadow defaults are see-through black: alpha 0x40 when enabled or pressed, 0x20 when
	 * disabled.
	 */
	public int getCheckBox_CheckMarkShadowColor_enabled(String f) { return color(f, "checkbox", "focused_enabled", "checkmarkshadow", 0x40000000); }
	public int getCheckBox_CheckMarkShadowColor_notenabled(String f) { return color(f, "checkbox", "focused_notenabled", "checkmarkshadow", 0x20000000); }
	public int getCheckBox_CheckMarkShadowColor_pressed(String f) { return color(f, "checkbox", "pressed", "checkmarkshadow", 0x40000000); }
	/**
	 * The focus colour defaults to FOCUS when enabled, LINE when disabled and ACCENT when pressed,
	 * the same pattern the radio focus colours compute in radio.
	 */
	public int getCheckBox_FocusColor_focused_enabled(String f) { return color(f, "checkbox", "focused_enabled", "focuscolor", FOCUS); }
	public int getCheckBox_FocusColor_focused_notenabled(String f) { return color(f, "checkbox", "focused_notenabled", "focuscolor", LINE); }
	public int getCheckBox_FocusColor_pressed_enabled(String f) { return color(f, "checkbox", "pressed", "focuscolor", ACCENT); }
	/**
	 * The enabled font colour is read as independent, while the disabled one has its own state
	 * key, notfocused_notenabled.
	 */
	public int getCheckBox_FontColor(String f) { return color(f, "checkbox", INDEPENDENT, "foreground", TEXT); }
	public int getCheckBox_FontColor_notenabled(String f) { return color(f, "checkbox", "notfocused_notenabled", "foreground", TEXT_DISABLED); }
	/**
	 * 16 when unset, like the button, radio button, edit text and text view font sizes.
	 */
	public float getCheckBox_FontSize(String f) { return size(f, "checkbox", "fontsize", 16); }
	public Typeface getCheckBox_FontType(String f) { return fontType(f, "checkbox"); }
	public String getCheckBox_FontStyle(String f) { return fontStyle(f, "checkbox"); }

	/* ---------------- radio button ---------------- */

	private int radio(String f, String state, String property, boolean checked, boolean enabled, boolean pressed) {
		// The default comes from the flags and the skin value from the state key. The two are
		// passed separately, so each getter's state key and flags must agree.
		int def;
		if ("background".equals(property)) {
			// For the background, pressed wins over enabled: checked_pressed gives ACCENT_LIGHT,
			// and notchecked_notfocused_notenabled gives CONTROL_DISABLED.
			def = pressed ? ACCENT_LIGHT : enabled ? WHITE : CONTROL_DISABLED;
		} else if ("centerborder".equals(property)) {
			// Unchecked buttons get a transparent centre border, centre and highlight, whatever
			// the other flags are.
			def = !checked ? Color.TRANSPARENT : enabled ? ACCENT_DARK : LINE;
		} else if ("center".equals(property)) {
			def = !checked ? Color.TRANSPARENT : enabled ? ACCENT : 0xFFA6C8EC;
		} else if ("centerhighlight".equals(property)) {
			// A checked centre gets white at alpha 0x80 as its highlight, enabled or not.
			def = !checked ? Color.TRANSPARENT : 0x80FFFFFF;
		} else {
			// Every other property, focuscolor among them, looks at enabled first and then
			// pressed: disabled gives LINE, pressed gives ACCENT, and anything else gives
			// TEXT_LIGHT.
			def = !enabled ? LINE : pressed ? ACCENT : TEXT_LIGHT;
		}
		// A skin value under the state key, or under independent, still wins over the computed
		// default.
		return color(f, "radiobutton", state, property, def);
	}

	/**
	 * The focused and not-focused variants pass the same flags, so they differ only when a skin
	 * sets their state keys.
	 */
	public int getRadioButton_BaseColor_checked_focused_enabled(String f) { return radio(f, "checked_focused_enabled", "background", true, true, false); }
	public int getRadioButton_BaseColor_checked_focused_notenabled(String f) { return radio(f, "checked_focused_notenabled", "background", true, false, false); }
	public int getRadioButton_BaseColor_checked_notfocused_enabled(String f) { return radio(f, "checked_notfocused_enabled", "background", true, true, false); }
	public int getRadioButton_BaseColor_checked_notfocused_notenabled(String f) { return radio(f, "checked_notfocused_notenabled", "background", true, false, false); }
	public int getRadioButton_BaseColor_notchecked_focused_enabled(String f) { return radio(f, "notchecked_focused_enabled", "background", false, true, false); }
	public int getRadioButton_BaseColor_notchecked_focused_notenabled(String f) { return radio(f, "notchecked_focused_notenabled", "background", false, false, false); }
	public int getRadioButton_BaseColor_notchecked_notfocused_enabled(String f) { return radio(f, "notchecked_notfocused_enabled", "background", false, true, false); }
	public int getRadioButton_BaseColor_notchecked_notfocused_notenabled(String f) { return radio(f, "notchecked_notfocused_notenabled", "background", false, false, false); }
	/**
	 * Pressed getters always pass enabled as true, so a pressed radio button never gets the
	 * disabled defaults.
	 */
	public int getRadioButton_BaseColor_pressed_checked(String f) { return radio(f, "checked_pressed", "background", true, true, true); }
	public int getRadioButton_BaseColor_pressed_notchecked(String f) { return radio(f, "notchecked_pressed", "background", false, true, true); }
	public int getRadioButton_CenterBorderColor_checked_focused_enabled(String f) { return radio(f, "checked_focused_enabled", "centerborder", true, true, false); }
	public int getRadioButton_CenterBorderColor_checked_focused_notenabled(String f) { return radio(f, "checked_focused_notenabled", "centerborder", true, false, false); }
	public int getRadioButton_CenterBorderColor_checked_notfocused_enabled(String f) { return radio(f, "checked_notfocused_enabled", "centerborder", true, true, false); }
	public int getRadioButton_CenterBorderColor_checked_notfocused_notenabled(String f) { return radio(f, "checked_notfocused_notenabled", "centerborder", true, false, false); }
	public int getRadioButton_CenterBorderColor_notchecked_focused_enabled(String f) { return radio(f, "notchecked_focused_enabled", "centerborder", false, true, false); }
	public int getRadioButton_CenterBorderColor_notchecked_focused_notenabled(String f) { return radio(f, "notchecked_focused_notenabled", "centerborder", false, false, false); }
	public int getRadioButton_CenterBorderColor_notchecked_notfocused_enabled(String f) { return radio(f, "notchecked_notfocused_enabled", "centerborder", false, true, false); }
	public int getRadioButton_CenterBorderColor_notchecked_notfocused_notenabled(String f) { return radio(f, "notchecked_notfocused_notenabled", "centerborder", false, false, false); }
	public int getRadioButton_CenterBorderColor_pressed_checked(String f) { return radio(f, "checked_pressed", "centerborder", true, true, true); }
	public int getRadioButton_CenterBorderColor_pressed_notchecked(String f) { return radio(f, "notchecked_pressed", "centerborder", false, true, true); }
	public int getRadioButton_CenterColor_checked_focused_enabled(String f) { return radio(f, "checked_focused_enabled", "center", true, true, false); }
	/**
	 * Example: checked, not enabled and not pressed gives 0xFFA6C8EC, unless the radiobutton
	 * element sets Center under this state or as independent.
	 */
	public int getRadioButton_CenterColor_checked_focused_notenabled(String f) { return radio(f, "checked_focused_notenabled", "center", true, false, false); }
	public int getRadioButton_CenterColor_checked_notfocused_enabled(String f) { return radio(f, "checked_notfocused_enabled", "center", true, true, false); }
	public int getRadioButton_CenterColor_checked_notfocused_notenabled(String f) { return radio(f, "checked_notfocused_notenabled", "center", true, false, false); }
	/**
	 * Unchecked gives Color.TRANSPARENT by default, with alpha 0.
	 */
	public int getRadioButton_CenterColor_notchecked_focused_enabled(String f) { return radio(f, "notchecked_focused_enabled", "center", false, true, false); }
	public int getRadioButton_CenterColor_notchecked_focused_notenabled(String f) { return radio(f, "notchecked_focused_notenabled", "center", false, false, false); }
	public int getRadioButton_CenterColor_notchecked_notfocused_enabled(String f) { return radio(f, "notchecked_notfocused_enabled", "center", false, true, false); }
	public int getRadioButton_CenterColor_notchecked_notfocused_notenabled(String f) { return radio(f, "notchecked_notfocused_notenabled", "center", false, false, false); }
	public int getRadioButton_CenterColor_pressed_checked(String f) { return radio(f, "checked_pressed", "center", true, true, true); }
	public int getRadioButton_CenterColor_pressed_notchecked(String f) { return radio(f, "notchecked_pressed", "center", false, true, true); }
	public int getRadioButton_CenterHighlight_checked_focused_enabled(String f) { return radio(f, "checked_focused_enabled", "centerhighlight", true, true, false); }
	public int getRadioButton_CenterHighlight_checked_focused_notenabled(String f) { return radio(f, "checked_focused_notenabled", "centerhighlight", true, false, false); }
	public int getRadioButton_CenterHighlight_checked_notfocused_enabled(String f) { return radio(f, "checked_notfocused_enabled", "centerhighlight", true, true, false); }
	public int getRadioButton_CenterHighlight_checked_notfocused_notenabled(String f) { return radio(f, "checked_notfocused_notenabled", "centerhighlight", true, false, false); }
	public int getRadioButton_CenterHighlight_notchecked_focused_enabled(String f) { return radio(f, "notchecked_focused_enabled", "centerhighlight", false, true, false); }
	public int getRadioButton_CenterHighlight_notchecked_focused_notenabled(String f) { return radio(f, "notchecked_focused_notenabled", "centerhighlight", false, false, false); }
	public int getRadioButton_CenterHighlight_notchecked_notfocused_enabled(String f) { return radio(f, "notchecked_notfocused_enabled", "centerhighlight", false, true, false); }
	public int getRadioButton_CenterHighlight_notchecked_notfocused_notenabled(String f) { return radio(f, "notchecked_notfocused_notenabled", "centerhighlight", false, false, false); }
	public int getRadioButton_CenterHighlight_pressed_checked(String f) { return radio(f, "checked_pressed", "centerhighlight", true, true, true); }
	public int getRadioButton_CenterHighlight_pressed_notchecked(String f) { return radio(f, "notchecked_pressed", "centerhighlight", false, true, true); }
	/**
	 * Checked, enabled and not pressed falls to the last branch of radio and gives TEXT_LIGHT.
	 */
	public int getRadioButton_FocusColor_checked_focused_enabled(String f) { return radio(f, "checked_focused_enabled", "focuscolor", true, true, false); }
	public int getRadioButton_FocusColor_checked_focused_notenabled(String f) { return radio(f, "checked_focused_notenabled", "focuscolor", true, false, false); }
	public int getRadioButton_FocusColor_checked_notfocused_enabled(String f) { return radio(f, "checked_notfocused_enabled", "focuscolor", true, true, false); }
	public int getRadioButton_FocusColor_checked_notfocused_notenabled(String f) { return radio(f, "checked_notfocused_notenabled", "focuscolor", true, false, false); }
	public int getRadioButton_FocusColor_notchecked_focused_enabled(String f) { return radio(f, "notchecked_focused_enabled", "focuscolor", false, true, false); }
	public int getRadioButton_FocusColor_notchecked_focused_notenabled(String f) { return radio(f, "notchecked_focused_notenabled", "focuscolor", false, false, false); }
	public int getRadioButton_FocusColor_notchecked_notfocused_enabled(String f) { return radio(f, "notchecked_notfocused_enabled", "focuscolor", false, true, false); }
	public int getRadioButton_FocusColor_notchecked_notfocused_notenabled(String f) { return radio(f, "notchecked_notfocused_notenabled", "focuscolor", false, false, false); }
	/**
	 * Pressed gives ACCENT, the only case where pressing changes the focus colour default.
	 */
	public int getRadioButton_FocusColor_pressed_checked(String f) { return radio(f, "checked_pressed", "focuscolor", true, true, true); }
	public int getRadioButton_FocusColor_pressed_notchecked(String f) { return radio(f, "notchecked_pressed", "focuscolor", false, true, true); }

	/**
	 * The same lookup as the colours, parsed as a boolean.
	 */
	private boolean focusFilled(String f, String state, boolean def) {
		String value = value(f, "radiobutton", state, "focusfilled");
		// Boolean.parseBoolean is true only for "true" in any case. Any other value that is set,
		// such as "yes" or "1", gives false rather than the default.
		return value == null ? def : Boolean.parseBoolean(value);
	}

	/**
	 * Unless a skin says otherwise, the focus ring is filled only in the two pressed states.
	 */
	public boolean isRadioButton_FocusFilled_checked_focused_enabled(String f) { return focusFilled(f, "checked_focused_enabled", false); }
	public boolean isRadioButton_FocusFilled_checked_focused_notenabled(String f) { return focusFilled(f, "checked_focused_notenabled", false); }
	public boolean isRadioButton_FocusFilled_checked_notfocused_enabled(String f) { return focusFilled(f, "checked_notfocused_enabled", false); }
	public boolean isRadioButton_FocusFilled_checked_notfocused_notenabled(String f) { return focusFilled(f, "checked_notfocused_notenabled", false); }
	public boolean isRadioButton_FocusFilled_notchecked_focused_enabled(String f) { return focusFilled(f, "notchecked_focused_enabled", false); }
	public boolean isRadioButton_FocusFilled_notchecked_focused_notenabled(String f) { return focusFilled(f, "notchecked_focused_notenabled", false); }
	public boolean isRadioButton_FocusFilled_notchecked_notfocused_enabled(String f) { return focusFilled(f, "notchecked_notfocused_enabled", false); }
	public boolean isRadioButton_FocusFilled_notchecked_notfocused_notenabled(String f) { return focusFilled(f, "notchecked_notfocused_notenabled", false); }
	public boolean isRadioButton_FocusFilled_pressed_checked(String f) { return focusFilled(f, "checked_pressed", true); }
	public boolean isRadioButton_FocusFilled_pressed_notchecked(String f) { return focusFilled(f, "notchecked_pressed", true); }
	/**
	 * The font colour is read as independent; the radio state keys don't apply to it.
	 */
	public int getRadioButton_FontColor(String f) { return color(f, "radiobutton", INDEPENDENT, "foreground", TEXT); }
	public float getRadioButton_FontSize(String f) { return size(f, "radiobutton", "fontsize", 16); }
	public Typeface getRadioButton_FontType(String f) { return fontType(f, "radiobutton"); }
	public String getRadioButton_FontStyle(String f) { return fontStyle(f, "radiobutton"); }

	/* ---------------- edit text ---------------- */

	public int getEditTextColor_notfocused_enabled(String f) { return color(f, "edittext", "notfocused_enabled", "background", TEXT_LIGHT); }
	/**
	 * Edit text background defaults go by state from TEXT_LIGHT over LINE and ACCENT to
	 * ACCENT_DARK.
	 */
	public int getEditTextColor_notfocused_notenabled(String f) { return color(f, "edittext", "notfocused_notenabled", "background", LINE); }
	public int getEditTextColor_focused_enabled(String f) { return color(f, "edittext", "focused_enabled", "background", ACCENT); }
	public int getEditTextColor_focused_notenabled(String f) { return color(f, "edittext", "focused_notenabled", "background", LINE); }
	public int getEditTextColor_pressed(String f) { return color(f, "edittext", "pressed", "background", ACCENT_DARK); }
	/**
	 * Transparent by default, so an unfocused field has no visible border colour unless a skin
	 * sets one.
	 */
	public int getEditTextBorderColor_notfocused_enabled(String f) { return color(f, "edittext", "notfocused_enabled", "border", Color.TRANSPARENT); }
	public int getEditTextBorderColor_notfocused_notenabled(String f) { return color(f, "edittext", "notfocused_notenabled", "border", Color.TRANSPARENT); }
	public int getEditTextBorderColor_focused_enabled(String f) { return color(f, "edittext", "focused_enabled", "border", FOCUS); }
	public int getEditTextBorderColor_focused_notenabled(String f) { return color(f, "edittext", "focused_notenabled", "border", LINE); }
	public int getEditTextBorderColor_pressed(String f) { return color(f, "edittext", "pressed", "border", ACCENT_DARK); }
	/**
	 * Border widths go through pixels, so they must be whole numbers; they default to 0 when not
	 * focused and 1 otherwise.
	 */
	public int getEditTextBorderWidth_notfocused_enabled(String f) { return pixels(f, "edittext", "notfocused_enabled", "borderwidth", 0); }
	public int getEditTextBorderWidth_notfocused_notenabled(String f) { return pixels(f, "edittext", "notfocused_notenabled", "borderwidth", 0); }
	public int getEditTextBorderWidth_focused_enabled(String f) { return pixels(f, "edittext", "focused_enabled", "borderwidth", 1); }
	public int getEditTextBorderWidth_focused_notenabled(String f) { return pixels(f, "edittext", "focused_notenabled", "borderwidth", 1); }
	public int getEditTextBorderWidth_pressed(String f) { return pixels(f, "edittext", "pressed", "borderwidth", 1); }
	public int getEditText_TextColor_notfocused_enabled(String f) { return color(f, "edittext", "notfocused_enabled", "foreground", TEXT); }
	public int getEditText_TextColor_notfocused_notenabled(String f) { return color(f, "edittext", "notfocused_notenabled", "foreground", TEXT_DISABLED); }
	public int getEditText_TextColor_focused_enabled(String f) { return color(f, "edittext", "focused_enabled", "foreground", TEXT); }
	/**
	 * Foreground and hint colours have no focused_notenabled getter; only these four states exist
	 * for them.
	 */
	public int getEditText_TextColor_pressed(String f) { return color(f, "edittext", "pressed", "foreground", TEXT); }
	public int getEditText_HintTextColor_notfocused_enabled(String f) { return color(f, "edittext", "notfocused_enabled", "hintcolor", TEXT_LIGHT); }
	public int getEditText_HintTextColor_notfocused_notenabled(String f) { return color(f, "edittext", "notfocused_notenabled", "hintcolor", TEXT_DISABLED); }
	public int getEditText_HintTextColor_focused_enabled(String f) { return color(f, "edittext", "focused_enabled", "hintcolor", TEXT_LIGHT); }
	public int getEditText_HintTextColor_pressed(String f) { return color(f, "edittext", "pressed", "hintcolor", TEXT_LIGHT); }
	public float getEditText_FontSize(String f) { return size(f, "edittext", "fontsize", 16); }
	public Typeface getEditText_FontType(String f) { return fontType(f, "edittext"); }
	public String getEditText_FontStyle(String f) { return fontStyle(f, "edittext"); }

	/* ---------------- spinner (skin element "dropdown") ---------------- */

	public int getSpinnerColor_notfocused_enabled(String f) { return color(f, "dropdown", "notfocused_enabled", "border", TEXT_LIGHT); }
	/**
	 * In the dropdown element, getSpinnerColor_* return the "border" property and
	 * getSpinnerFillColor_* return "background". With the flavor "SpinnerYel",
	 * getSpinnerColor_pressed tries "dropdown.spinneryel"/"pressed", finds nothing, and then takes
	 * "#FFC933" from the independent entry the constructor stored.
	 */
	public int getSpinnerColor_notfocused_notenabled(String f) { return color(f, "dropdown", "notfocused_notenabled", "border", LINE); }
	public int getSpinnerColor_focused_enabled(String f) { return color(f, "dropdown", "focused_enabled", "border", FOCUS); }
	public int getSpinnerColor_focused_notenabled(String f) { return color(f, "dropdown", "focused_notenabled", "border", LINE); }
	public int getSpinnerColor_pressed(String f) { return color(f, "dropdown", "pressed", "border", ACCENT_DARK); }
	/**
	 * The fill defaults to white when enabled, CONTROL_DISABLED when not, and ACCENT_LIGHT when
	 * pressed.
	 */
	public int getSpinnerFillColor_notfocused_enabled(String f) { return color(f, "dropdown", "notfocused_enabled", "background", WHITE); }
	public int getSpinnerFillColor_notfocused_notenabled(String f) { return color(f, "dropdown", "notfocused_notenabled", "background", CONTROL_DISABLED); }
	public int getSpinnerFillColor_focused_enabled(String f) { return color(f, "dropdown", "focused_enabled", "background", WHITE); }
	public int getSpinnerFillColor_focused_notenabled(String f) { return color(f, "dropdown", "focused_notenabled", "background", CONTROL_DISABLED); }
	public int getSpinnerFillColor_pressed(String f) { return color(f, "dropdown", "pressed", "background", ACCENT_LIGHT); }
	public int getSpinnerTriangleColor_notfocused_enabled(String f) { return color(f, "dropdown", "notfocused_enabled", "trianglecolor", TEXT_LIGHT); }
	public int getSpinnerTriangleColor_notfocused_notenabled(String f) { return color(f, "dropdown", "notfocused_notenabled", "trianglecolor", LINE); }
	/**
	 * The triangle takes ACCENT when focused and ACCENT_DARK when pressed, one step darker than
	 * the fill.
	 */
	public int getSpinnerTriangleColor_focused_enabled(String f) { return color(f, "dropdown", "focused_enabled", "trianglecolor", ACCENT); }
	public int getSpinnerTriangleColor_focused_notenabled(String f) { return color(f, "dropdown", "focused_notenabled", "trianglecolor", LINE); }
	public int getSpinnerTriangleColor_pressed(String f) { return color(f, "dropdown", "pressed", "trianglecolor", ACCENT_DARK); }
	public int getSpinnerTextColor_notfocused_enabled(String f) { return color(f, "dropdown", "notfocused_enabled", "foreground", TEXT); }
	public int getSpinnerTextColor_notfocused_notenabled(String f) { return color(f, "dropdown", "notfocused_notenabled", "foreground", TEXT_DISABLED); }
	public int getSpinnerTextColor_focused_enabled(String f) { return color(f, "dropdown", "focused_enabled", "foreground", TEXT); }
	public int getSpinnerTextColor_pressed(String f) { return color(f, "dropdown", "pressed", "foreground", TEXT); }

	/* ---------------- list view ---------------- */

	public int getListView_Color_Default(String f) { return color(f, "listview", INDEPENDENT, "background", WHITE); }
	/**
	 * The stateful list colours fall back to the independent value before their default. A skin
	 * that sets only an independent Background for ListView therefore changes the focused,
	 * pressed, selected and window_focused colours too.
	 */
	public int getListView_Color_Focused(String f) { return color(f, "listview", "focused", "background", ACCENT_LIGHT); }
	public int getListView_Color_Pressed(String f) { return color(f, "listview", "pressed", "background", ACCENT); }
	public int getListView_Color_Selected(String f) { return color(f, "listview", "selected", "background", ACCENT_LIGHT); }
	public int getListView_Color_WindowFocused(String f) { return color(f, "listview", "window_focused", "background", WHITE); }
	public int getListView_TextColor_Default(String f) { return color(f, "listview", INDEPENDENT, "foreground", TEXT); }
	public int getListView_TextColor_Focused(String f) { return color(f, "listview", "focused", "foreground", TEXT); }
	/**
	 * Pressed rows default to white text on the ACCENT background of getListView_Color_Pressed.
	 */
	public int getListView_TextColor_Pressed(String f) { return color(f, "listview", "pressed", "foreground", WHITE); }
	public int getListView_TextColor_Selected(String f) { return color(f, "listview", "selected", "foreground", TEXT); }
	public int getListView_TextColor_WindowFocused(String f) { return color(f, "listview", "window_focused", "foreground", TEXT); }
	public int getListView_DividerColor(String f) { return color(f, "listview", INDEPENDENT, "dividercolor", LINE); }
	/**
	 * The divider height is a whole number, 1 by default.
	 */
	public int getListView_DividerHeight(String f) { return pixels(f, "listview", INDEPENDENT, "dividerheight", 1); }
	public int getListView_SectionColor(String f) { return color(f, "listview", INDEPENDENT, "sectioncolor", SURFACE); }
	public int getListView_SectionTextColor(String f) { return color(f, "listview", INDEPENDENT, "sectiontextcolor", TEXT_LIGHT); }
	/**
	 * The section text size is read from "sectiontextsize", not "fontsize"; the default is 14.
	 */
	public float getListView_SectionTextSize(String f) { return size(f, "listview", "sectiontextsize", 14); }
	public int getListView_SegmentedSectionColor(String f) { return color(f, "listview", INDEPENDENT, "segmentedsectioncolor", WHITE); }
	public int getListView_SegmentedSectionLineColor(String f) { return color(f, "listview", INDEPENDENT, "segmentedsectionlinecolor", ACCENT); }
	/**
	 * A whole number, 2 by default.
	 */
	public int getListView_SegmentedSectionLineThickness(String f) { return pixels(f, "listview", INDEPENDENT, "segmentedsectionlinethickness", 2); }
	public int getListView_SegmentedSectionTextColor(String f) { return color(f, "listview", INDEPENDENT, "segmentedsectiontextcolor", ACCENT); }

	/* ---------------- dialog ---------------- */

	public int getDialog_BackgroundColor() { return getDialog_BackgroundColor(null); }
	/**
	 * The no-argument dialog getters are the null-flavor forms, which try "dialog.default" before
	 * "dialog".
	 */
	public int getDialog_BackgroundColor(String f) { return color(f, "dialog", INDEPENDENT, "background", WHITE); }
	public int getDialog_ButtonSeparatorLineColor(String f) { return color(f, "dialog", INDEPENDENT, "buttonseparatorcolor", LINE); }
	public int getDialog_ContentTextColor(String f) { return color(f, "dialog", INDEPENDENT, "foreground", TEXT); }
	public int getDialog_SeparatorLineColor() { return getDialog_SeparatorLineColor(null); }
	public int getDialog_SeparatorLineColor(String f) { return color(f, "dialog", INDEPENDENT, "separatorcolor", ACCENT); }
	public int getDialog_TitleTextColor() { return getDialog_TitleTextColor(null); }
	public int getDialog_TitleTextColor(String f) { return color(f, "dialog", INDEPENDENT, "titlecolor", ACCENT_DARK); }
	/**
	 * The float from size is boxed into a Float here; the default is 20.
	 */
	public Float getDialog_TitleTextSize(String f) { return size(f, "dialog", "titlesize", 20); }

	/* ---------------- tab ---------------- */

	public int getTab_BackgroundColor_default(String f) { return color(f, "tab", INDEPENDENT, "background", SURFACE); }
	/**
	 * Only the focused background and the pressed text have a state; the indicator and separator
	 * are independent.
	 */
	public int getTab_BackgroundColor_focused(String f) { return color(f, "tab", "focused", "background", ACCENT_LIGHT); }
	public int getTab_IndicatorColor(String f) { return color(f, "tab", INDEPENDENT, "indicatorcolor", ACCENT); }
	public int getTab_SeparatorColor(String f) { return color(f, "tab", INDEPENDENT, "separatorcolor", LINE); }
	public int getTab_TextColor_default(String f) { return color(f, "tab", INDEPENDENT, "foreground", TEXT_LIGHT); }
	public int getTab_TextColor_pressed(String f) { return color(f, "tab", "pressed", "foreground", ACCENT_DARK); }
	public float getTab_FontSize(String f) { return size(f, "tab", "fontsize", 14); }
	public Typeface getTab_FontType(String f) { return fontType(f, "tab"); }
	public String getTab_FontStyle(String f) { return fontStyle(f, "tab"); }

	/* ---------------- text view (skin element "textview", from Label) ---------------- */

	public int getTextView_BackgroundColor(String f) { return color(f, "textview", INDEPENDENT, "textbgcolor", Color.TRANSPARENT); }
	/**
	 * The text view background is read from "textbgcolor" and is transparent by default.
	 */
	public int getTextView_FontColor(String f) { return color(f, "textview", INDEPENDENT, "foreground", TEXT); }
	public float getTextView_FontSize(String f) { return size(f, "textview", "fontsize", 16); }
	public Typeface getTextView_FontType(String f) { return fontType(f, "textview"); }
	public String getTextView_FontStyle(String f) { return fontStyle(f, "textview"); }

	public int getTextView_HorizontalAlignment(String f) {
		// Lowercased here, unlike other values, so "Center" and "center" mean the same.
		String value = lower(value(f, "textview", INDEPENDENT, "horizontalalignment"));
		// "stretch" gives FILL_HORIZONTAL; any other value, or none, gives Gravity.LEFT.
		return "center".equals(value) ? Gravity.CENTER_HORIZONTAL : "right".equals(value) ? Gravity.RIGHT
				: "stretch".equals(value) ? Gravity.FILL_HORIZONTAL : Gravity.LEFT;
	}

	public int getTextView_VerticalAlignment(String f) {
		String value = lower(value(f, "textview", INDEPENDENT, "verticalalignment"));
		// "stretch" gives FILL_VERTICAL; any other value, or none, gives CENTER_VERTICAL.
		return "top".equals(value) ? Gravity.TOP : "bottom".equals(value) ? Gravity.BOTTOM
				: "stretch".equals(value) ? Gravity.FILL_VERTICAL : Gravity.CENTER_VERTICAL;
	}

	/* ---------------- toast ---------------- */

	public int getToast_BackgroundColor(String f) { return color(f, "toast", INDEPENDENT, "background", BAR); }
	/**
	 * Toast values take no state; by default the toast shows white text on BAR with an ACCENT
	 * border.
	 */
	public int getToast_BorderColor(String f) { return color(f, "toast", INDEPENDENT, "border", ACCENT); }
	public int getToast_TextColor(String f) { return color(f, "toast", INDEPENDENT, "foreground", WHITE); }
	public float getToast_FontSize(String f) { return size(f, "toast", "fontsize", 14); }
	public Typeface getToast_FontType(String f) { return fontType(f, "toast"); }
	public String getToast_FontStyle(String f) { return fontStyle(f, "toast"); }

	/* ---------------- option menu, progress bar, number picker, date/time field, group button ---------------- */

	public int getOptionMenuColor_notfocused_enabled(String f) { return color(f, "optionmenu", "notfocused_enabled", "background", SURFACE); }
	/**
	 * Only enabled states have distinct option menu defaults. getOptionMenuColor_pressed_enabled
	 * reads the state key "pressed".
	 */
	public int getOptionMenuColor_notfocused_notenabled(String f) { return color(f, "optionmenu", "notfocused_notenabled", "background", CONTROL_DISABLED); }
	public int getOptionMenuColor_focused_enabled(String f) { return color(f, "optionmenu", "focused_enabled", "background", ACCENT_LIGHT); }
	public int getOptionMenuColor_focused_notenabled(String f) { return color(f, "optionmenu", "focused_notenabled", "background", CONTROL_DISABLED); }
	public int getOptionMenuColor_pressed_enabled(String f) { return color(f, "optionmenu", "pressed", "background", ACCENT); }

	/**
	 * Progress bar colours are all independent; the bar itself is "foreground" and its track is
	 * "background".
	 */
	public int getProgressBar_BackgroundColor(String f) { return color(f, "progressbar", INDEPENDENT, "background", LINE); }
	public int getProgressBar_ProgressColor(String f) { return color(f, "progressbar", INDEPENDENT, "foreground", ACCENT); }
	public int getProgressBar_SecondaryProgressColor(String f) { return color(f, "progressbar", INDEPENDENT, "secondarycolor", 0xFF91C8F6); }

	/**
	 * The current number's colour is read under the state "selected" and defaults to ACCENT_DARK.
	 */
	public int getNumberPicker_CurrentTextColor(String f) { return color(f, "numberpicker", "selected", "foreground", ACCENT_DARK); }
	/**
	 * 20 when unset, like the dialog title size.
	 */
	public float getNumberPicker_FontSize(String f) { return size(f, "numberpicker", "fontsize", 20); }
	public Typeface getNumberPicker_FontType(String f) { return fontType(f, "numberpicker"); }

	/**
	 * The title values of the date/time field come from the element "datetimefield".
	 */
	public int getDateTimeField_Title_FontColor(String f) { return color(f, "datetimefield", INDEPENDENT, "foreground", TEXT_LIGHT); }
	public float getDateTimeField_Title_FontSize(String f) { return size(f, "datetimefield", "fontsize", 14); }
	public Typeface getDateTimeField_Title_FontType(String f) { return fontType(f, "datetimefield"); }

	/**
	 * Read from "separatorcolor" of "groupbutton", LINE by default.
	 */
	public int getGroupButton_separator_color(String f) { return color(f, "groupbutton", INDEPENDENT, "separatorcolor", LINE); }

	/* ---------------- calendar (skin elements CalendarDayView, CalendarListView, CalendarMonthView) ---------------- */

	public int getCalendarDayViewCurrentTimeLineColor(String f) { return color(f, "calendardayview", INDEPENDENT, "currenttimelinecolor", 0xFFE52929); }
	/**
	 * Every calendar colour is independent; a flavor such as "Dark" tries "calendardayview.dark"
	 * before "calendardayview".
	 */
	public int getCalendarDayViewDOWLabelColor(String f) { return color(f, "calendardayview", INDEPENDENT, "dowlabelcolor", TEXT_LIGHT); }
	public int getCalendarDayViewDayLabelColor(String f) { return color(f, "calendardayview", INDEPENDENT, "daylabelcolor", TEXT); }
	public int getCalendarDayViewHeaderBackgroundColor(String f) { return color(f, "calendardayview", INDEPENDENT, "headerbackgroundcolor", SURFACE); }
	public int getCalendarDayViewMonthLabelColor(String f) { return color(f, "calendardayview", INDEPENDENT, "monthlabelcolor", TEXT); }
	public int getCalendarDayViewPanelBackgroundColor(String f) { return color(f, "calendardayview", INDEPENDENT, "panelbackgroundcolor", WHITE); }
	public int getCalendarDayViewPanelLineColor(String f) { return color(f, "calendardayview", INDEPENDENT, "panellinecolor", LINE); }
	public int getCalendarDayViewPanelTextColor(String f) { return color(f, "calendardayview", INDEPENDENT, "paneltextcolor", TEXT_LIGHT); }
	public int getCalendarDayViewWeekLabelColor(String f) { return color(f, "calendardayview", INDEPENDENT, "weeklabelcolor", TEXT_LIGHT); }
	/**
	 * List view cells default to white with TEXT titles and TEXT_LIGHT secondary labels.
	 */
	public int getCalendarListViewCellBackgroundColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "cellbackgroundcolor", WHITE); }
	public int getCalendarListViewCellHourLabelColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "cellhourlabelcolor", TEXT); }
	public int getCalendarListViewCellLocationLabelColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "celllocationlabelcolor", TEXT_LIGHT); }
	public int getCalendarListViewCellPeriodLabelColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "cellperiodlabelcolor", TEXT_LIGHT); }
	public int getCalendarListViewCellSelectionColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "cellselectioncolor", ACCENT_LIGHT); }
	public int getCalendarListViewCellTitleLabelColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "celltitlelabelcolor", TEXT); }
	public int getCalendarListViewFadingColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "fadingcolor", WHITE); }
	public int getCalendarListViewHeaderBackgroundColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "headerbackgroundcolor", SURFACE); }
	/**
	 * The header of the current day defaults to ACCENT, with white labels from the next two
	 * getters.
	 */
	public int getCalendarListViewHeaderCurrentDayBackgroundColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "headercurrentdaybackgroundcolor", ACCENT); }
	public int getCalendarListViewHeaderCurrentDayDateLabelColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "headercurrentdaydatelabelcolor", WHITE); }
	public int getCalendarListViewHeaderCurrentDayLabelColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "headercurrentdaylabelcolor", WHITE); }
	public int getCalendarListViewHeaderDateLabelColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "headerdatelabelcolor", TEXT_LIGHT); }
	public int getCalendarListViewHeaderDayLabelColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "headerdaylabelcolor", TEXT); }
	public int getCalendarListViewHeaderExpanderColor(String f) { return color(f, "calendarlistview", INDEPENDENT, "headerexpandercolor", TEXT_LIGHT); }
	/**
	 * The month view background defaults to LINE, so it shows between the white day tiles.
	 */
	public int getCalendarMonthViewBackground(String f) { return color(f, "calendarmonthview", INDEPENDENT, "background", LINE); }
	public int getCalendarMonthViewDayTileBackground(String f) { return color(f, "calendarmonthview", INDEPENDENT, "daytilebackground", WHITE); }
	/**
	 * A selected day tile defaults to ACCENT, with white labels from the "selected" label getters.
	 */
	public int getCalendarMonthViewDayTileBackgroundSelected(String f) { return color(f, "calendarmonthview", INDEPENDENT, "daytilebackgroundselected", ACCENT); }
	public int getCalendarMonthViewDayTileExtraBackground(String f) { return color(f, "calendarmonthview", INDEPENDENT, "daytileextrabackground", SURFACE); }
	public int getCalendarMonthViewDayTileLabelColor(String f) { return color(f, "calendarmonthview", INDEPENDENT, "daytilelabelcolor", TEXT); }
	public int getCalendarMonthViewDayTileLabelColorSelected(String f) { return color(f, "calendarmonthview", INDEPENDENT, "daytilelabelcolorselected", WHITE); }
	public int getCalendarMonthViewDayTileWAppLabelColor(String f) { return color(f, "calendarmonthview", INDEPENDENT, "daytilewapplabelcolor", ACCENT_DARK); }
	public int getCalendarMonthViewDayTileWAppLabelColorSelected(String f) { return color(f, "calendarmonthview", INDEPENDENT, "daytilewapplabelcolorselected", WHITE); }
	public int getCalendarMonthViewNavigationArrowColor(String f) { return color(f, "calendarmonthview", INDEPENDENT, "navigationarrowcolor", ACCENT); }
	public int getCalendarMonthViewNavigationBackground(String f) { return color(f, "calendarmonthview", INDEPENDENT, "navigationbackground", SURFACE); }
	public int getCalendarMonthViewNavigationMonthLabelColor(String f) { return color(f, "calendarmonthview", INDEPENDENT, "navigationmonthlabelcolor", TEXT); }
	public int getCalendarMonthViewWeekDayHeaderLabelBackground(String f) { return color(f, "calendarmonthview", INDEPENDENT, "weekdayheaderlabelbackground", SURFACE); }
	public int getCalendarMonthViewWeekDayHeaderLabelBackgroundSelected(String f) { return color(f, "calendarmonthview", INDEPENDENT, "weekdayheaderlabelbackgroundselected", ACCENT_LIGHT); }
	public int getCalendarMonthViewWeekDayHeaderLabelColor(String f) { return color(f, "calendarmonthview", INDEPENDENT, "weekdayheaderlabelcolor", TEXT_LIGHT); }
	public int getCalendarMonthViewWeekDayHeaderLabelColorSelected(String f) { return color(f, "calendarmonthview", INDEPENDENT, "weekdayheaderlabelcolorselected", ACCENT_DARK); }
	/**
	 * The week number label defaults to TEXT_LIGHT, like the other secondary calendar labels.
	 */
	public int getCalendarMonthViewWeekNumberLabelColor(String f) { return color(f, "calendarmonthview", INDEPENDENT, "weeknumberlabelcolor", TEXT_LIGHT); }
}
