package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sap.maf.uicontrols.adapter.MAFArrayAdapter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.uicontrols.view.MAFListView;

import java.util.TimeZone;

/**
 * This MAFDialog is displayed for selecting a time zone.<br>
 * If the user selects the "Show all" entry, all available TimeZones are
 * listed. Selecting a time zone closes the dialog and notifies the listener.
 * <p>
 * MAFTimeZonePickerDialog extends MAFDialog and implements the
 * OnItemClickListener interface.
 */
public class MAFTimeZonePickerDialog extends MAFDialog implements
		AdapterView.OnItemClickListener {

	/**
	 * Listens for users choosing a time zone
	 */
	private OnTimeZoneSetListener mListener;

	/**
	 * List view in dialog
	 */
	private MAFListView mListView;

	/**
	 * Base data adapter for the list view
	 */
	private MAFArrayAdapter<String> mAdapter;

	/**
	 * Valid modes the dialog can be in
	 */
	protected static enum MODE {
		/**
		 * Simple mode to show existing time zone plus a "Show all" button
		 */
		SIMPLE,
		/**
		 * Extended mode to show all time zones
		 */
		SHOW_ALL
	};

	/**
	 * The last active mode
	 */
	protected MODE mMode = MODE.SIMPLE;

	/**
	 * The current active time zone
	 */
	protected String mCurrent = "";

	/**
	 * Creates the dialog with the Default flavor.
	 * 
	 * @param context
	 *            The context the dialog is to run in
	 */
	public MAFTimeZonePickerDialog(final Context context) {
		super(context);

		// With no flavor given, the dialog uses "Default".
		init(context, "Default");
	}

	/**
	 * Determines the flavor by the one given, layout components will use this
	 * flavor.
	 * 
	 * @param context
	 *            The context the dialog is to run in
	 * @param flavor
	 *            The flavor of the dialog, used to resolve corresponding layout
	 *            and define the flavor for the layout components
	 */
	public MAFTimeZonePickerDialog(final Context context, final String flavor) {
		super(context, flavor);

		init(context, flavor);
	}

	/**
	 * Determines the flavor by the attributes, layout components will use this
	 * flavor.
	 * 
	 * @param context
	 *            The context the dialog is to run in
	 * @param attrs
	 *            Layout attributes of the dialog
	 */
	public MAFTimeZonePickerDialog(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		// This is null when the layout has no flavor attribute.
		final String flavor = attrs.getAttributeValue(
				"http://schemas.sap.com/maf/2011/ux", "flavor");

		init(context, flavor);
	}

	/**
	 * Inits the layout and data adapter for this flavor.
	 * 
	 * @param context
	 *            The current context
	 * @param flavor
	 *            The current flavor
	 */
	private void init(final Context context, final String flavor) {
		mListView = new MAFListView(context);
		mListView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mAdapter = new MAFArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1);
		// The adapter is filled before it is attached to the list view.
		initSimpleMode();

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setFastScrollEnabled(true);

		changeLayout(flavor);
	}

	/**
	 * Sets the simple mode based on the current time zone.
	 */
	private void initSimpleMode() {
		// In simple mode there are always exactly two rows. Row 0 is the current zone and row 1 is
		// the "Show all" entry; onItemClick depends on this order.
		mAdapter.clear();

		// An empty mCurrent is replaced by the default zone's ID.
		if (mCurrent.equals("")) {
			mCurrent = TimeZone.getDefault().getID();
		}

		mAdapter.add(mCurrent);

		mAdapter.add(mContext
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										mContext,
										ResourceIdResolver.ResourceGroupEnum.string,
										"timezonepicker_show_all_button")));
	}

	/**
	 * Changes the dialog according to flavor
	 * 
	 * @param flavor
	 *            The new flavor
	 */
	private void changeLayout(final String flavor) {
		// Zero padding lets the list fill the whole dialog.
		setContentPadding(0, 0, 0, 0);

		setContentView(mListView);

		setTitle(mContext
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										mContext,
										ResourceIdResolver.ResourceGroupEnum.string,
										"timezonepicker_dialog_title")));
	}

	/**
	 * Return the current callback listener.
	 * 
	 * @return The callback listener.
	 */
	public MAFTimeZonePickerDialog.OnTimeZoneSetListener getListener() {
		return mListener;
	}

	/**
	 * Set the listener to be called once user has selected a time zone.
	 * 
	 * @param mListener
	 *            The callback listener.
	 */
	public void setListener(
			final MAFTimeZonePickerDialog.OnTimeZoneSetListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Invoke the listener
	 * 
	 * @param item
	 *            The item selected by the user
	 */
	protected void notifyListener(final String item) {
		// The listener is optional. Without one, a selection still closes the dialog and updates
		// mCurrent.
		if (mListener != null) {
			mListener.onTimeZoneSet(item);
		}
	}

	public void onItemClick(final AdapterView<?> parent, final View view,
			final int itemPosition, final long itemID) {
		// The item is read before any branch clears the adapter.
		final String selectedItem = mAdapter.getItem(itemPosition);
		int index = 0;

		switch (mMode) {
		case SIMPLE:
			// In simple mode, row 0 is the current zone; any other row is "Show all".
			if (itemPosition == 0) {
				// User tapped on time zone
				dismiss();
				// The choice is stored so the next simple-mode list shows it first.
				mCurrent = selectedItem;
				notifyListener(selectedItem);
				break;
			}

			// The two simple-mode rows are replaced with every available zone ID.
			mAdapter.clear();
			for (final String timeZone : TimeZone.getAvailableIDs()) {
				mAdapter.add(timeZone);
			}

			// The list is positioned at the current zone's entry.
			index = mAdapter.getPosition(mCurrent);
			mListView.requestFocusFromTouch();
			mListView.setSelection(index);

			// The mode changes only after the list is rebuilt, so the next click is read as a zone
			// ID.
			mMode = MODE.SHOW_ALL;

			break;

		case SHOW_ALL:
			dismiss();
			// mCurrent is set before initSimpleMode, so the dialog reopens in simple mode with the
			// chosen zone as row 0.
			mCurrent = selectedItem;
			mMode = MODE.SIMPLE;

			initSimpleMode();

			notifyListener(selectedItem);

			break;

		default:
			dismiss();
			mMode = MODE.SIMPLE;

			break;
		}
	}

	/**
	 * Interface definition for a callback to be invoked when a TimeZone is set.
	 */
	public interface OnTimeZoneSetListener {
		/**
		 * A callback method that is invoked when a user has changed the time
		 * zone.
		 * 
		 * @param timeZone
		 *            The time zone which was changed.
		 */
		public void onTimeZoneSet(final String timeZone);
	}
}
