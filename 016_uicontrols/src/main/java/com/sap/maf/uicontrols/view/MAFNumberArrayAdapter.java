/*
 * Feeds a MAFNumberPicker its rows and maps between list positions and value indexes. In wrapped
 * mode getCount is Integer.MAX_VALUE and every position maps back to a value by modulo, so
 * scrolling away from the first round never reaches either end. Otherwise positions are only
 * offset by topEmptyItems. getView styles the row that ArrayAdapter inflated, using the font,
 * padding and height set beforehand.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

import java.util.ArrayList;

/**
 * The rows of a MAFNumberPicker. An item index is the index of a value; a list position is the row of the
 * list. Without wrapping the list holds the values between blank rows (topEmptyItems of them on top);
 * with wrapping it repeats the values endlessly in both directions, starting a round at a row in the middle.
 */
class MAFNumberArrayAdapter extends ArrayAdapter<String> {

	private static final int WRAPPED_COUNT = Integer.MAX_VALUE;

	private final ArrayList<String> values;
	private boolean wrappingEnabled = false;
	private int topEmptyItems = 0;
	private float fontSize;
	private Typeface fontType;
	private int padding;
	private int rowHeight;

	public MAFNumberArrayAdapter(Context context, int resource, ArrayList<String> values) {
		super(context, resource, values);
		this.values = values;
	}

	public void setWrappingEnabled(boolean wrappingEnabled) {
		this.wrappingEnabled = wrappingEnabled;
		// The list is notified because the count switches between the value count and
		// Integer.MAX_VALUE.
		notifyDataSetChanged();
	}

	public boolean isWrappingEnabled() {
		return wrappingEnabled;
	}

	public void setTopEmptyItems(int topEmptyItems) {
		this.topEmptyItems = topEmptyItems;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontType(Typeface fontType) {
		this.fontType = fontType;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	/** The list position at which the first round of the wrapped values starts. */
	private int firstRound() {
		int half = WRAPPED_COUNT / 2;
		// Rounds the middle of the range down to a multiple of the value count, so that position
		// shows index 0. Example: 10 values give half = 1073741823 and a start of 1073741820. An
		// empty value list throws ArithmeticException here.
		return half - half % values.size();
	}

	/** The item index shown at a list position. */
	public int getRealPosition(int listPosition) {
		if (wrappingEnabled) {
			// floorMod keeps the index non-negative for positions that lie before the blank rows
			// end: with 10 values and 2 blank rows, position 1 maps to index 9.
			return Math.floorMod(listPosition - topEmptyItems, values.size());
		}
		return listPosition - topEmptyItems;
	}

	/** The list position of an item index. */
	public int getVirtualPosition(int index) {
		if (wrappingEnabled) {
			return firstRound() + index + topEmptyItems;
		}
		return index + topEmptyItems;
	}

	@Override
	public int getCount() {
		return wrappingEnabled ? WRAPPED_COUNT : values.size();
	}

	@Override
	public String getItem(int position) {
		return wrappingEnabled ? values.get(getRealPosition(position)) : values.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		row.setTypeface(fontType);
		row.setTextColor(MAFColorPalette.getInstance().getListView_TextColor_Default(null));
		row.setGravity(Gravity.CENTER);
		row.setPadding(padding, padding, padding, padding);
		row.setHeight(rowHeight);
		return row;
	}
}
