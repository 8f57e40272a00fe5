/*
 * Draws filter choices as single-choice rows, each a CheckedTextView wrapped in a RelativeLayout,
 * and checks only the row at the index last passed to setSelected. New rows are inflated and
 * styled once and keep a ViewHolder in the layout tag; recycled rows reuse it and only get new
 * text and check state.
 */
package com.sap.maf.uicontrols.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFFilterDialog;

import java.util.List;

public class MAFFilterAdapter extends MAFSpinnerArrayAdapter<String> {

	private Context _context = null;
	private MAFFilterDialog _maffilterdialog = null;

	private final class ViewHolder {

		public CheckedTextView chTextView;
	}

	public MAFFilterAdapter(Context context, List<String> objects,
			MAFFilterDialog maffilterdialog) {
		super(context, objects);
		_context = context;
		_maffilterdialog = maffilterdialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rl;
		ViewHolder holder;
		if (convertView == null) {
			rl = new RelativeLayout(_context);

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					android.R.layout.simple_list_item_single_choice, parent,
					false);

			holder = new ViewHolder();
			holder.chTextView = MAFUIFactory.getInstance()
					.customizeCheckedTextView((CheckedTextView) view);
			holder.chTextView.setId(position);
			// The inner view takes neither clicks nor focus, so touches reach the list row itself.
			holder.chTextView.setClickable(false);
			holder.chTextView.setFocusable(false);

			holder.chTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					MAFColorPalette.getInstance().getEditText_FontSize(""));

			rl.addView(holder.chTextView);
			rl.setTag(holder);
		} else {
			rl = (RelativeLayout) convertView;
			holder = (ViewHolder) rl.getTag();
		}
		String item = getItem(position).toString();
		holder.chTextView.setText(item);

		// selectedPos starts at 0, so the first row shows checked until setSelected is called.
		if (position == selectedPos) {
			holder.chTextView.setChecked(true);
		} else {
			holder.chTextView.setChecked(false);
		}

		rl.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return rl;
	}

	private int selectedPos;

	/**
	 * Stores the index only; visible rows change once the list is redrawn.
	 */
	public void setSelected(int position) {
		selectedPos = position;
	}

}
