package com.sap.maf.uicontrols.logviewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.adapter.MAFArrayAdapter;

import java.util.List;

/**
 * Custom adapter class to display the content of the SDMLogger inside a
 * AdapterView.
 */

class MAFLogViewerAdapter extends MAFArrayAdapter<String> {
	private Context _context;
	private String flavor = "Default";
	private int textPadding = 16;
	private float density = 1;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            Android context.
	 * @param textViewResourceId
	 *            Layout resource id for the item views.
	 * @param objects
	 *            List with objects to be manage inside the adapter.
	 * @param flavor
	 *            Skin style.
	 */
	public MAFLogViewerAdapter(Context context, int textViewResourceId, List<String> objects, String flavor) {
		super(context, textViewResourceId, objects);
		_context = context;
		if (flavor != null)
			this.flavor = flavor;
		this.density = this._context.getResources().getDisplayMetrics().density;
		// The base padding of 16 is scaled by density and truncated to int by the compound
		// assignment, e.g. a density of 1.5 gives 24 and 2.625 gives 42.
		this.textPadding *=density;
	}

	/**
	 * Returns a TextView representing a log entry from SDMLogger.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call builds a new TextView.
		TextView tv = new TextView(_context);
		// The index is reversed so the last list item shows first. With 5 items, position 0 reads
		// index 4.
		String text = getItem(getCount() - position - 1);
		tv.setText(text);
		tv.setContentDescription(text);
		tv.setTextColor(MAFColorPalette.getInstance().getListView_TextColor_Default(this.flavor));
		tv.setPadding(textPadding,
					 textPadding,
					 textPadding,
					 textPadding);
		return tv;
	}
}
