/*
 * Supplies list and spinner-popup rows that keep ArrayAdapter's item binding but restyle each row
 * from the shared MAFColorPalette. getView lets the superclass build or recycle the row, then
 * installs a state-keyed background and, for TextView rows, a state-keyed text colour, both looked
 * up by the flavor key. setFlavor swaps that key for later getView calls.
 */
package com.sap.maf.uicontrols.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter of List view and Spinner popup.
 * 
 * @see android.widget.ListView
 * @see android.widget.Spinner
 */
public class MAFArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Palette key passed to every colour lookup; it is read on each getView call rather than
	 * cached.
	 */
	protected String flavor = "Default";

	/**
	 * @see android.widget.ArrayAdapter#ArrayAdapter(Context, int, List<T>)
	 */
	public MAFArrayAdapter(Context context, int textViewResourceId,
			List<T> objects) {

		// A field id of 0 makes ArrayAdapter treat the whole inflated layout as the TextView, so
		// textViewResourceId must name a layout whose root is a TextView.
		super(context, textViewResourceId, 0, objects);
	}

	/**
	 * @see android.widget.ArrayAdapter#ArrayAdapter(Context, int, T[])
	 */
	public MAFArrayAdapter(Context context, int textViewResourceId, T[] objects) {

		// Arrays.asList gives a fixed-size view of the array, so add, remove or clear on this
		// adapter throw UnsupportedOperationException.
		super(context, textViewResourceId, 0, Arrays.asList(objects));
	}

	/**
	 * @see android.widget.ArrayAdapter#ArrayAdapter(Context, int, int, List<T>)
	 */
	public MAFArrayAdapter(Context context, int resource,
			int textViewResourceId, List<T> listItems) {

		super(context, resource, textViewResourceId, listItems);
	}

	/**
	 * @see android.widget.ArrayAdapter#ArrayAdapter(Context, int, int, T[])
	 */
	public MAFArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {

		super(context, resource, textViewResourceId, Arrays.asList(objects));
	}

	/**
	 * @see android.widget.ArrayAdapter#ArrayAdapter(Context, int)
	 */
	public MAFArrayAdapter(Context context, int textViewResourceId) {

		super(context, textViewResourceId, 0, new ArrayList<T>());
	}

	/**
	 * @see android.widget.ArrayAdapter#ArrayAdapter(Context, int, int)
	 */
	public MAFArrayAdapter(Context context, int resource, int textViewResourceId) {

		super(context, resource, textViewResourceId, new ArrayList<T>());
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and sets its text; the styling below is
		// applied again even to recycled rows, so no colours linger from an earlier flavor.
		View origView = super.getView(position, convertView, parent);

		origView.setBackgroundDrawable(getBackgroundDrawables(flavor));

		// Rows whose root is not a TextView keep their own text colours and only get the
		// background.
		if (origView instanceof TextView) {
			TextView tv = (TextView) origView;
			tv.setTextColor(getTextColorDrawables(flavor));
		}

		return origView;
	}

	/**
	 * A new StateListDrawable is built per call; it uses the first entry whose state set matches,
	 * so a row that is both pressed and selected shows the pressed colour.
	 */
	protected StateListDrawable getBackgroundDrawables(String flavor) {
		MAFColorPalette cp = MAFColorPalette.getInstance();
		// new state drawable to set
		StateListDrawable sld = new StateListDrawable();
		// add state specific colours
		sld.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(cp.getListView_Color_Pressed(flavor)));
		sld.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(cp.getListView_Color_Selected(flavor)));
		sld.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(cp.getListView_Color_Focused(flavor)));
		sld.addState(new int[] { android.R.attr.state_window_focused },
				new ColorDrawable(cp.getListView_Color_WindowFocused(flavor)));
		sld.addState(new int[] { -android.R.attr.state_window_focused },
				new ColorDrawable(cp.getListView_Color_WindowFocused(flavor)));
		// default state color
		sld.addState(new int[] {}, new ColorDrawable(
				cp.getListView_Color_Default(flavor)));

		return sld;
	}

	/**
	 * Like the background, ColorStateList takes the first matching row, and stateArray and
	 * colorArray pair by index, so both must keep the same order and length.
	 */
	protected ColorStateList getTextColorDrawables(String flavor) {
		int[] pressed = { android.R.attr.state_pressed };
		int[] selected = { android.R.attr.state_selected };
		int[] focused = { android.R.attr.state_focused };
		int[] wfocused = { android.R.attr.state_window_focused };
		int[] nwfocused = { -android.R.attr.state_window_focused };
		// default state color
		int[] defColor = {};

		// state list out of the various different states
		int[][] stateArray = new int[][] { pressed, selected, focused, wfocused,
				nwfocused, defColor };

		MAFColorPalette cp = MAFColorPalette.getInstance();
		// color list out of the various colour values associated with the
		// states
		int[] colorArray = new int[] { cp.getListView_TextColor_Pressed(flavor),
				cp.getListView_TextColor_Selected(flavor),
				cp.getListView_TextColor_Focused(flavor),
				cp.getListView_TextColor_WindowFocused(flavor),
				cp.getListView_TextColor_WindowFocused(flavor),
				cp.getListView_TextColor_Default(flavor), };

		return new ColorStateList(stateArray, colorArray);
	}

	/**
	 * Does not refresh the list; rows already shown keep their old colours until getView binds
	 * them again.
	 */
	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

}
