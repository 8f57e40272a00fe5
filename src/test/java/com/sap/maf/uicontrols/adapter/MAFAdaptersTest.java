/*
 * Checks four list adapters against the default palette: a plain array adapter, a spinner adapter,
 * a filter adapter whose rows carry a check mark, and a sectioned adapter that puts a header row
 * before each section. Rows are requested with getView, with no recycled view and a ListView as
 * parent. Their backgrounds and text colours are then read for a given drawable state. The
 * sectioned part also checks how flat positions map to headers and items.
 */
package com.sap.maf.uicontrols.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.view.MAFFilterDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MAFAdaptersTest {

	/**
	 * State sets for an enabled view and for a pressed one.
	 */
	private static final int[] ENABLED = { android.R.attr.state_enabled, android.R.attr.state_window_focused };
	private static final int[] PRESSED = { android.R.attr.state_enabled, android.R.attr.state_window_focused, android.R.attr.state_pressed };

	/**
	 * Reads the colour a state-list background shows for a state: setState selects the matching
	 * child drawable, and getCurrent returns it, which is expected to be a ColorDrawable.
	 */
	private static int color(Drawable background, int[] state) {
		background.setState(state);
		return ((ColorDrawable) background.getCurrent()).getColor();
	}

	@Test
	public void adaptersStyleTheirRowsFromThePaletteAndMapPositions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MAFColorPalette cp = MAFColorPalette.getInstance();
		ListView parent = new ListView(activity);

		MAFArrayAdapter<String> array = new MAFArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" });
		// Position 1 maps to the second string, and passing null as convertView makes the adapter
		// build a fresh row.
		TextView row = (TextView) array.getView(1, null, parent);
		assertEquals("b", row.getText().toString());
		assertEquals(cp.getListView_Color_Pressed(null), color(row.getBackground(), PRESSED));
		assertEquals(cp.getListView_TextColor_Pressed(null), row.getTextColors().getColorForState(PRESSED, 0));

		MAFSpinnerArrayAdapter<String> spinner = new MAFSpinnerArrayAdapter<String>(activity, new String[] { "x", "y" }, "Default");
		TextView shown = (TextView) spinner.getView(0, null, parent);
		// The spinner's shown item must use the spinner's unfocused enabled text colour, read with
		// the ENABLED state set.
		assertEquals(cp.getSpinnerTextColor_notfocused_enabled(null), shown.getTextColors().getColorForState(ENABLED, 0));
		// After the drop-down layout is switched to a single-choice row, the drop-down view is a
		// CheckedTextView and must carry a check mark drawable.
		spinner.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		assertNotNull(((CheckedTextView) spinner.getDropDownView(1, null, parent)).getCheckMarkDrawable());

		MAFFilterAdapter filter = new MAFFilterAdapter(activity, Arrays.asList("Bern", "Oslo"), new MAFFilterDialog(activity, "Cities"));
		// Marks the second entry, so the first row must stay unchecked and the second must be
		// checked. Each row is a RelativeLayout whose first child is the CheckedTextView.
		filter.setSelected(1);
		assertFalse(((CheckedTextView) ((RelativeLayout) filter.getView(0, null, parent)).getChildAt(0)).isChecked());
		CheckedTextView oslo = (CheckedTextView) ((RelativeLayout) filter.getView(1, null, parent)).getChildAt(0);
		assertEquals("Oslo", oslo.getText().toString());
		assertTrue(oslo.isChecked());

		MAFSectionedListAdapter sections = new MAFSectionedListAdapter(activity);
		sections.addSection("Fruit", new MAFArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "apple", "pear" }));
		sections.addSection("Nuts", new MAFArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "hazel" }));
		// Two sections with 2 and 1 items, plus one header each, give 2 + 1 + 1 + 2 = 5 positions:
		// header Fruit at 0, apple at 1, pear at 2, header Nuts at 3 and hazel at 4.
		assertEquals(5, sections.getCount());
		// At a header position getItem returns the header view itself, while at an item position
		// it returns the underlying item.
		assertEquals("Nuts", ((TextView) sections.getItem(3)).getText().toString());
		assertEquals("hazel", sections.getItem(4));
		assertEquals("pear", ((TextView) sections.getView(2, null, parent)).getText().toString());
		TextView header = (TextView) sections.getView(3, null, parent);
		// getView at a header position hands back the same view instance that getItem returns.
		assertSame(sections.getItem(3), header);
		assertEquals(cp.getListView_SectionTextColor(null), header.getCurrentTextColor());
		assertEquals(cp.getListView_SectionColor(null), color(header.getBackground(), ENABLED));
		// Headers are reported as not enabled, so they cannot be selected, while item rows are
		// enabled.
		assertFalse(sections.isEnabled(3));
		assertTrue(sections.isEnabled(4));
	}
}
