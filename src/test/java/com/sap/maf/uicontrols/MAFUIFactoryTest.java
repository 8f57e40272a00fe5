/*
 * Checks that reskinUI walks a nested tree of stock Android widgets and gives each one palette
 * colours. The button and check box sit one level down, inside a row, to show that nested groups
 * are followed. Every assertion compares against the palette's null-flavor value rather than a
 * fixed colour, so the test holds whatever palette is loaded.
 */
package com.sap.maf.uicontrols;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sap.maf.uicontrols.view.MAFCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MAFUIFactoryTest {

	/**
	 * Enabled, focused and pressed state set, used to pick the pressed text colour from the
	 * button's colour state list.
	 */
	private static final int[] PRESSED = { android.R.attr.state_enabled, android.R.attr.state_window_focused, android.R.attr.state_pressed };

	@Test
	public void reskinUIGivesThePlatformWidgetsOfATreeThePaletteLook() {
		// An activity driven through its lifecycle supplies a themed context for the widgets.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MAFColorPalette cp = MAFColorPalette.getInstance();
		LinearLayout screen = new LinearLayout(activity);
		LinearLayout row = new LinearLayout(activity);
		Button button = new Button(activity);
		CheckBox checkBox = new CheckBox(activity);
		EditText editText = new EditText(activity);
		ProgressBar progressBar = new ProgressBar(activity);
		row.addView(button);
		row.addView(checkBox);
		screen.addView(row);
		screen.addView(editText);
		screen.addView(progressBar);

		MAFUIFactory.getInstance().reskinUI(screen);

		assertEquals(cp.getButton_TextColor_pressed(null), button.getTextColors().getColorForState(PRESSED, 0));
		assertEquals(cp.getCheckBox_FontColor(null), checkBox.getCurrentTextColor());
		// the MAF box is drawn in the left padding: the text starts after it
		assertEquals(new MAFCheckBox(activity).getPaddingLeft(), checkBox.getCompoundPaddingLeft());
		// The enabled but unfocused text colour is read with a state set that holds only
		// state_enabled.
		assertEquals(cp.getEditText_TextColor_notfocused_enabled(null), editText.getTextColors().getColorForState(new int[] { android.R.attr.state_enabled }, 0));
		// The progress bar is checked through its indeterminate tint list, whose default colour
		// must equal the palette's progress colour.
		assertEquals(cp.getProgressBar_ProgressColor(null), progressBar.getIndeterminateTintList().getDefaultColor());
	}
}
