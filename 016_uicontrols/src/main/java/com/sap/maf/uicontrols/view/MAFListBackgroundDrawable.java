package com.sap.maf.uicontrols.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * This is the custom color selector for the list view. Selected and pressed colors are over written.
 */
public class MAFListBackgroundDrawable extends StateListDrawable {

	public MAFListBackgroundDrawable()
	{
		super();
		applyStyle();
    }

	private ColorDrawable generateDrawable(String color) {
		return new ColorDrawable(Color.parseColor(color));
	}
	
	/**
	 * The first matching state wins: pressed, then selected, then focused, then window focused. A
	 * row in none of these states gets no drawable.
	 */
	private void applyStyle() {

		addState(new int[]{android.R.attr.state_pressed}, generateDrawable("#ff0062a9"));//Color for pressed state
		addState(new int[]{android.R.attr.state_selected}, generateDrawable("#B2E3F3"));//color for selected state
		addState(new int[]{android.R.attr.state_focused}, generateDrawable("#8000a3d7"));//Color for focused state
		addState(new int[]{android.R.attr.state_window_focused}, generateDrawable("#FFFFFF"));//Color for window focused state

	}
}
