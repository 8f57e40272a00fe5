package com.sap.maf.uicontrols.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.MAFUIFactory;

import java.util.List;

/**
 * @ingroup UI-display
 * 
 *          Implements the MAF ListAdapter for the Popup list of the Spinner.
 */
public class MAFSpinnerArrayAdapter<T> extends ArrayAdapter<T> {
	/**
	 * Private, so subclasses keep the flavor chosen by the constructor they call.
	 */
	private String flavor = "Default";

	/**
	 * @param context
	 *            The context where the View associated with this SpinnerAdapter
	 *            is running
	 * @param objects
	 *            The objects to represent in the list
	 */
	public MAFSpinnerArrayAdapter(Context context, List<T> objects) {
		// simple_spinner_item has a TextView root, which getView relies on when casting. Unless
		// another drop-down resource is set, the drop-down rows use the same layout.
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	/**
	 * @param context
	 *            The context where the View associated with this SpinnerAdapter
	 *            is running
	 * @param objects
	 *            The objects to represent in the list
	 */
	public MAFSpinnerArrayAdapter(Context context, T[] objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}

	/**
	 * @param context
	 *            The context where the View associated with this SpinnerAdapter
	 *            is running
	 * @param objects
	 *            The objects to represent in the list
	 * @param flavor
	 *            Determine which color appearance
	 */
	public MAFSpinnerArrayAdapter(Context context, List<T> objects,
			String flavor) {
		super(context, android.R.layout.simple_spinner_item, objects);
		this.flavor = flavor;
	}

	/**
	 * @param context
	 *            The context where the View associated with this SpinnerAdapter
	 *            is running
	 * @param objects
	 *            The objects to represent in the list
	 * @param flavor
	 *            Determine which color appearance
	 */
	public MAFSpinnerArrayAdapter(Context context, T[] objects, String flavor) {
		super(context, android.R.layout.simple_spinner_item, objects);
		this.flavor = flavor;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		final View origView = super.getDropDownView(position, convertView,
				parent);
		// Only a drop-down layout with a CheckedTextView root is restyled; other layouts pass
		// through as built.
		if (origView instanceof CheckedTextView) {
			CheckedTextView ctv = (CheckedTextView) origView;
			MAFUIFactory.getInstance().customizeCheckedTextView(ctv, flavor);
			return ctv;
		}
		return origView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View origView = super.getView(position, convertView, parent);

		// The cast holds for the layout passed to super; a non-TextView root would throw
		// ClassCastException.
		TextView tv = (TextView) origView;

		tv.setTextColor(setTextColorStates());

		// Build.VERSION.SDK is a string, parsed here; a value above 16 means API level 17 and up.
		if (Integer.valueOf(Build.VERSION.SDK) > 16) {
			// Padding is in raw pixels, not dp, so its visual size varies with screen density.
			tv.setPadding(25, 15, 100, 25);
		}

		return origView;
	}

	/**
	 * The first matching row wins. Disabled beats every other state, then lost window focus, then
	 * pressed. Selected and focused share one colour, and the fallback is the enabled colour.
	 */
	ColorStateList setTextColorStates() {
		// not enabled and not window focused states
		int[] notEnabled = { -android.R.attr.state_enabled };
		int[] notWindowFocused = { -android.R.attr.state_window_focused };
		int[] pressed = { android.R.attr.state_pressed };
		int[] selected = { android.R.attr.state_selected };
		int[] focused = { android.R.attr.state_focused };
		// default state color
		int[] defColor = {};

		// state list out of the various different states
		int[][] stateArray = new int[][] { notEnabled, notWindowFocused,
				pressed, selected, focused, defColor };

		MAFColorPalette cp = MAFColorPalette.getInstance();
		// color list out of the various colour values associated with the
		// states
		int[] colorArray = new int[] {
				cp.getSpinnerTextColor_notfocused_notenabled(flavor),
				cp.getSpinnerTextColor_notfocused_enabled(flavor),
				cp.getSpinnerTextColor_pressed(flavor),
				cp.getSpinnerTextColor_focused_enabled(flavor),
				cp.getSpinnerTextColor_focused_enabled(flavor),
				cp.getSpinnerTextColor_notfocused_enabled(flavor) };

		return new ColorStateList(stateArray, colorArray);
	}
}
