package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.view.MAFSpinnerButton;
import com.sap.maf.uicontrols.view.MAFTextView;

import java.util.TimeZone;

/**
 * MAFTimeZoneField represents a widget that displays a TimeZone
 * PickerDialog for the user to select a time zone.
 */
public class MAFTimeZoneField extends LinearLayout implements
		View.OnClickListener, MAFTimeZonePickerDialog.OnTimeZoneSetListener {

	/**
	 * The title view of this widget.
	 */
	private ViewGroup titleView;
	/**
	 * The context in which this widget is used.
	 */
	protected final Context mContext;
	/**
	 * The dialog used to pick a time zone.
	 */
	protected MAFTimeZonePickerDialog mDialog;
	/**
	 * The time zone field of this widget.
	 */
	protected MAFSpinnerButton mTimeZoneField;
	/**
	 * The flavor used for this widget.
	 */
	private String mFlavor;
	/**
	 * The display density used for scaling.
	 */
	private final float density;

	/**
	 * <p>
	 * Constructs a MAF TimeZoneField widget.
	 * </p>
	 * <p>
	 * The widget is displayed with a LinearLayout comprising of a title view
	 * and a time zone field. The flavor used for this widget is 'Default'.
	 * </p>
	 * <p>
	 * When the time zone field is clicked, a MAFTimeZonePickerDialog, with flavor
	 * "Default", is shown.
	 * </p>
	 * 
	 * @param context
	 *            The context for this widget.
	 */
	public MAFTimeZoneField(final Context context) {
		super(context);
		mContext = context;
		// Density is read before doLayout because scale() uses it while the views are built.
		density = mContext.getResources().getDisplayMetrics().density;
		doLayout("Default");
	}

	/**
	 * <p>
	 * Constructs a MAF TimeZoneField widget.
	 * </p>
	 * The widget is displayed with a LinearLayout comprising of a title view
	 * and a time zone field. The flavor used for this widget is attribute
	 * defined in the layout.<br>
	 * When the time zone field is clicked, a MAFTimeZonePickerDialog with same
	 * flavor is shown.
	 * 
	 * @param context
	 *            The context for this widget.
	 * @param attrs
	 *            The AttributeSet obtained from a layout file or programmatic
	 *            creation.
	 */
	public MAFTimeZoneField(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		density = mContext.getResources().getDisplayMetrics().density;
		// The flavor attribute may be absent, which gives null here; doLayout then falls back to
		// "Default".
		final String flavor = attrs.getAttributeValue(
				"http://schemas.sap.com/maf/2011/ux", "flavor");
		doLayout(flavor);
	}

	/**
	 * <p>
	 * Constructs a MAF TimeZoneField widget.
	 * </p>
	 * <p>
	 * The widget is displayed with a LinearLayout comprising of a title view
	 * and a time zone field. The flavor used for this widget is the one
	 * specified.<br>
	 * When the time zone field is clicked, a MAFTimeZonePickerDialog with
	 * specified flavor is shown.<br>
	 * If the flavor is null, flavor 'Default' is used.
	 * </p>
	 * 
	 * @param context
	 *            The context for this widget.
	 * @param flavor
	 *            The flavor used for the views inside the widget.
	 */
	public MAFTimeZoneField(final Context context, final String flavor) {
		super(context);
		mContext = context;
		density = mContext.getResources().getDisplayMetrics().density;
		doLayout(flavor);
	}

	/**
	 * This method can be overridden for customizing the layout of this
	 * widget.<br>
	 * <br>
	 * For example, in order to make the widget display look different
	 * (including applying the flavor):<br>
	 * <code>
	 * 
	 * {@literal}Override<br>
	 * protected void doLayout(String flavor){<br>
	 * super.doLayout(flavor);<br>
	 * //Change the layout params<br>
	 * setLayoutParams(...);<br>
	 * //Change the paddings<br>
	 * setPadding(...);<br>
	 * //Change the time zone field<br>
	 * mTimeZoneField.setText("foo");<br>
	 * mTimeZoneField.setTextColor(...);<br>
	 * mTimeZoneField.setPadding(...);<br>
	 * mTimeZoneField.setLayoutParams(...); <br> } <br>
	 * </code><br>
	 * 
	 * @param flavor
	 *            The flavor used.
	 */
	protected void doLayout(String flavor) {

		// A null flavor falls back to "Default". mFlavor is kept so setTitle can style the title
		// later with the same flavor.
		if (flavor == null) {
			flavor = "Default";
		}
		mFlavor = flavor;

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		setPadding(0, 0, 0, 0);

		// Title view
		titleView = new LinearLayout(mContext);
		// This indents the title by 5 dp. At density 2.0, scale(5) gives 10 px.
		titleView.setPadding(scale(5), 0, 0, 0);
		titleView.setFocusable(true);

		addView(titleView);

		// Time zone field
		mTimeZoneField = new MAFSpinnerButton(mContext, flavor);
		mTimeZoneField.setOnClickListener(this);
		mTimeZoneField.setGravity(Gravity.LEFT);
		// This keeps the flavor's padding and adds 10 dp on the right only.
		mTimeZoneField.setPadding(mTimeZoneField.getPaddingLeft(),
				mTimeZoneField.getPaddingTop(),
				mTimeZoneField.getPaddingRight() + scale(10f),
				mTimeZoneField.getPaddingBottom());
		// The field starts with the default zone's ID, the same text the dialog lists
		// first until the user picks a zone.
		TimeZone tz = TimeZone.getDefault();
		mTimeZoneField.setText(tz.getID());
		addView(mTimeZoneField);

		// Dialog
		mDialog = new MAFTimeZonePickerDialog(mContext, flavor);
		// The field registers itself so a selection in the dialog rewrites its text.
		mDialog.setListener(this);

	}

	/**
	 * Sets the title view for this widget.<br>
	 * By default, the title view is a MAFTextView using the FontType, FontSize
	 * and FontColor defined by the current flavor.
	 * 
	 * @param title
	 *            The new title for this widget.
	 */
	public void setTitle(final CharSequence title) {
		// The title view holds at most one child, so calling setTitle again replaces the old title
		// instead of stacking a new one.
		titleView.removeAllViews();
		MAFTextView titleText = new MAFTextView(mContext);
		titleText.setText(title);
		titleText.setTextSize(MAFColorPalette.getInstance()
				.getDateTimeField_Title_FontSize(mFlavor));
		titleText.setTextColor(MAFColorPalette.getInstance()
				.getDateTimeField_Title_FontColor(mFlavor));
		titleText.setTypeface(MAFColorPalette.getInstance()
				.getDateTimeField_Title_FontType(mFlavor));
		titleView.addView(titleText);
	}

	/**
	 * Converts dp to px, rounding half up for positive values. For example, 5 at density 1.5 gives
	 * 7.5 + 0.5 = 8. Any value with magnitude 1 or less, including 0, returns 1, or -1 for
	 * negative values, so the result is never 0.
	 */
	protected final int scale(final float pixels) {
		if (Math.abs(pixels) > 1) {
			return (int) (pixels * density + 0.5f);
		}

		if (pixels < 0) {
			return -1;
		}
		return 1;
	}

	public void onClick(final View v) {
		// Every click shows the same dialog instance, which was created once in doLayout.
		mDialog.show();
	}

	@Override
	public void onTimeZoneSet(final String timeZone) {
		// The field shows whatever string the dialog passes in.
		mTimeZoneField.setText(timeZone);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// ViewGroup.setEnabled does not pass the state on to children, so the title and the button
		// are updated explicitly.
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		mTimeZoneField.setEnabled(enabled);
	}

	/**
	 * Interface definition for a callback to be invoked when time zone is set.
	 */
	public interface OnTimeZoneSetListener {
		/**
		 * A callback method that is invoked when a user has changed the time
		 * zone.
		 * 
		 * @param timeZone
		 *            The time zone which was changed.
		 */
		public void onTimeZoneSet(String timeZone);
	}
}
