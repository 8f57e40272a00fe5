package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFSpinnerButton;
import com.sap.maf.uicontrols.view.MAFTextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Composite UI control to display and select a date and time value at once in a single UI control.
 * 
 */
public class MAFDateTimeField extends LinearLayout implements MAFDatePickerDialog.OnDateSetListener, MAFTimePickerDialog.OnTimeSetListener, View.OnClickListener {

	/**
	 * id for date field
	 */
	public static final int ID_DATEFIELD = 160;

	/**
	 * id for time field
	 */
	public static final int ID_TIMEFIELD = 161;

	private boolean isDuration = false;

	private static final String LAYOUT_DURATION = "duration";

	private static final String LAYOUT_TEXT = "text";

	/**
	 *
	 * @deprecated use {@link OnValueSetListener} instead
	 */
	@Deprecated
	public static interface OnValueSet extends OnValueSetListener {
	}

	/**
	 * Callback for OnValueSet operation
	 */
	static public interface OnValueSetListener {
		/**
		 *
		 * @param date
		 *            Date field's value, according to the selected date format
		 * @param time
		 *            Time field's value, according to the selected time format
		 */
		void onValueSet(String date, String time);
	}

	private String fv = "Default";
	protected final Context mContext;
	private final float density;
	protected final MAFSpinnerButton dateField;
	private LinearLayout spacer;
	protected final MAFSpinnerButton timeField;
	private ViewGroup titleView;
	private CharSequence mTitle = "";
	protected MAFDatePickerDialog mDatePickerDialog = null;
	protected MAFTimePickerDialog mTimePickerDialog = null;
	private int mDateFormat = 2;
	private int mTimeFormat = 3;
	private OnValueSetListener mOnValueSetListener = null;

    protected TimeZone mTimeZone = TimeZone.getDefault();
    protected Locale mLocale = Locale.getDefault();
    protected String mFlavor;
	protected int mYear;
	protected int mMonth;
	protected int mDay;
	protected int mHour;
	protected int mMinute;

	/**
	 * Creates a new instance. The dialogs are not created.
	 */
	public MAFDateTimeField(Context context) {
		super(context);
		mContext = context;
		this.dateField = new MAFSpinnerButton(this.mContext);
		this.timeField = new MAFSpinnerButton(this.mContext);
		this.density = mContext.getResources().getDisplayMetrics().density;
		// No dialogs exist here, so doLayout leaves both fields hidden until a dialog is set.
		this.doLayout("Default");
	}

	/**
	 * Creates a new instance with a title and the dialogs.
	 *
	 * @param title
	 *            The title
	 * @param datePickerDialog
	 *            The date picker dialog
	 * @param timePickerDialog
	 *            The time picker dialog
	 */
	public MAFDateTimeField(Context context, CharSequence title, MAFDatePickerDialog datePickerDialog, MAFTimePickerDialog timePickerDialog) {
		super(context);
		mContext = context;
		this.dateField = new MAFSpinnerButton(this.mContext);
		this.timeField = new MAFSpinnerButton(this.mContext);
		this.density = mContext.getResources().getDisplayMetrics().density;
		this.mDatePickerDialog = datePickerDialog;
		if (this.mDatePickerDialog != null) {
			this.mDatePickerDialog.setOnDateSetListener(this);
		}
		this.mTimePickerDialog = timePickerDialog;
		if (this.mTimePickerDialog != null) {
			this.mTimePickerDialog.setOnTimeSetListener(this);
		}
		mTitle = title;
		this.doLayout("Default");
	}

	/**
	 * Creates a new instance with a title and the default flavor.
	 *
	 * @param title
	 *            The title
	 */
	public MAFDateTimeField(Context context, CharSequence title) {
		// Delegates to the flavor constructor, so unlike the constructor above, the dialogs are
		// created.
		this(context, "Default");
		this.setTitle(title);
	}

	/**
	 * Creates a new instance with the given flavor.
	 *
	 * @param flavor
	 *            The desired flavor
	 */
	public MAFDateTimeField(Context context, String flavor) {
		this(context, flavor, false);
	}

	/**
	 * Creates a new instance with the given flavor, optionally as a duration field.
	 *
	 * @param flavor
	 *            The desired flavor
	 */
	public MAFDateTimeField(Context context, String flavor, boolean isDuration) {
		super(context);
		mContext = context;
		if ((flavor != null) && (flavor.length() > 0)) {
			this.fv = flavor;
		}
		this.isDuration = isDuration;
		this.dateField = new MAFSpinnerButton(this.mContext);
		this.timeField = new MAFSpinnerButton(this.mContext);
		// A duration shows only the time part. doLayout also keeps the date hidden when isDuration
		// is true.
		if (isDuration) {
			this.dateField.setVisibility(View.GONE);
		}
		this.density = mContext.getResources().getDisplayMetrics().density;
		// Dialogs must exist before doLayout, which only shows a field whose dialog is non-null.
		this.initDialogs();
		this.doLayout(this.fv);
	}

	/**
	 * Creates a new instance with a specific flavor and value listener.
	 * 
	 * @param flavor
	 *            MAF flavor.
	 * @param listener
	 *            Listener for value set events.
	 */
	public MAFDateTimeField(Context context, String flavor, OnValueSetListener listener) {
		this(context, flavor);
		this.mOnValueSetListener = listener;
	}

	/**
	 * Creates a new instance that takes its flavor, duration and title attributes from an XML tag definition. The dialogs are created with their "today"
	 * values.
	 *
	 * @param attrs
	 *            The XML attributes of the tag
	 */
	public MAFDateTimeField(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.dateField = new MAFSpinnerButton(this.mContext);
		this.timeField = new MAFSpinnerButton(this.mContext);
		this.density = mContext.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			String flavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
			if ((flavor != null) && (flavor.length() > 0)) {
				this.fv = flavor;
			}
			String duration = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", LAYOUT_DURATION);
			// Only a case-insensitive "true" turns on duration mode; any other value leaves it
			// off.
			if (duration != null && duration.equalsIgnoreCase("true")) {
				isDuration = true;
			}

			String text = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", LAYOUT_TEXT);
			// A value like "@string/name" is resolved through the resource name after the slash.
			// The slash may not be the first character, and something must follow it.
			if (text != null && text.startsWith("@")) {
				int slash = text.indexOf("/");
				if ((slash > 0) && (text.length() > (slash + 1))) {
					String resourceName = text.substring(slash + 1);
					int tId = ResourceIdResolver.getResourceId(context,ResourceIdResolver.ResourceGroupEnum.string, resourceName);
					text = getResources().getString(tId);
				}
			}
			if ((text != null) && (text.length() > 0)) {
				mTitle = text;
			}
		}

		this.initDialogs();
		this.doLayout(this.fv);
	}

	protected void initDialogs() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		this.mDatePickerDialog = new MAFDatePickerDialog(this.mContext);
		this.mDatePickerDialog.setOnDateSetListener(this);
		// The date picker offers two years either side of the current year.
		this.mDatePickerDialog.setYearRange(year - 2, year + 2);
		// Calendar.MONTH is 0-based while the dialogs and setDateValue take 1-12, hence the +1
		// here and for mMonth.
		this.mDatePickerDialog.setCurrentValue(year, month + 1, day);
        int hour = cal.get(Calendar.HOUR_OF_DAY); // set current hour in 24 hour mode, return the hour in 24 hour format
        int minute = cal.get(Calendar.MINUTE);
		this.mTimePickerDialog = new MAFTimePickerDialog(this.mContext, isDuration);
		this.mTimePickerDialog.setOnTimeSetListener(this);
		this.mTimePickerDialog.setCurrentValue(hour, minute);
        // Seeds the getters with the current date and time so they hold values before the user
        // picks anything.
        mYear = year;
        mMonth = month + 1;
        mDay = day;
        mHour = hour;
        mMinute = minute;
	}

	protected void doLayout(String flavor) {
	    if (flavor == null) {
	    	flavor = "Default";
	    }
	    // mFlavor must be set before setTitle below, because the title's font size, color and
	    // typeface are looked up by flavor.
	    mFlavor = flavor;
		this.setFocusable(false);
		this.setOrientation(VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.setPadding(0, 0, 0, 0);
		// titleView has to exist before setTitle, which clears and refills it.
		this.titleView = new LinearLayout(this.mContext);
		this.titleView.setPadding(scale(5), 0, 0, 0);
		this.setTitle(this.mTitle);
		this.titleView.setFocusable(true);
		this.addView(this.titleView);
		setNextFocusDownId(this.titleView.getId());
		// date
		LinearLayout fieldLayout = new LinearLayout(mContext);
		this.dateField.setId(ID_DATEFIELD);
		this.dateField.setVisibility(View.GONE);
		this.dateField.setOnClickListener(this);
		// Make the text start at the left
		this.dateField.setGravity(Gravity.LEFT);
		this.dateField.setPadding(this.dateField.getPaddingLeft(), this.dateField.getPaddingTop(), this.dateField.getPaddingRight() + scale(10), this.dateField.getPaddingBottom());

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// increase weight of dateField
		lparams.weight = 2;
		this.dateField.setLayoutParams(lparams);
		if ((this.mDatePickerDialog != null) && !isDuration) {
			this.dateField.setVisibility(View.VISIBLE);
			// 2 and 3 here match the initial mDateFormat and mTimeFormat values. A format changed
			// later through the setters is not applied to this initial text.
			this.dateField.setText(this.mDatePickerDialog.getCurrentValue(2));
		}
		fieldLayout.addView(this.dateField);

		this.spacer = new LinearLayout(this.mContext);
		this.spacer.setLayoutParams(new LinearLayout.LayoutParams(scale(25), LayoutParams.MATCH_PARENT));
		fieldLayout.addView(this.spacer);
		// With the date hidden, the spacer is hidden too, so the time field starts at the left
		// edge.
		if (this.dateField.getVisibility() == View.GONE) {
			this.spacer.setVisibility(View.GONE);
		}
		// time
		this.timeField.setId(ID_TIMEFIELD);
		this.timeField.setVisibility(View.GONE);
		this.timeField.setOnClickListener(this);
		// Make the text start at the left
		this.timeField.setGravity(Gravity.LEFT);
		this.timeField.setLayoutParams(new LinearLayout.LayoutParams(scale(140), LayoutParams.MATCH_PARENT));
		this.timeField.setPadding(this.timeField.getPaddingLeft(), this.timeField.getPaddingTop(), this.timeField.getPaddingRight() + scale(15), this.timeField.getPaddingBottom());

		if (this.mTimePickerDialog != null) {
			this.timeField.setVisibility(View.VISIBLE);
			// A duration always starts at zero in both the label and the dialog, overriding the
			// current time set in initDialogs.
			if (isDuration) {
				this.timeField.setText("00:00");
				this.mTimePickerDialog.setCurrentValue(0, 0);
				mHour = 0;
				mMinute = 0;
			} else {
				this.timeField.setText(this.mTimePickerDialog.getCurrentValue(3));
			}
		}
		fieldLayout.addView(this.timeField);
		this.addView(fieldLayout);
	}

	/**
	 * Retrieves the listener for value set events.
	 * 
	 * @return Listener object for the current control. Might be null if none was assigned yet.
	 */
	public OnValueSetListener getOnValueSetListener() {
		return this.mOnValueSetListener;
	}

	/**
	 * Sets a listener for value set events.
	 * 
	 * @deprecated use {@link #setOnValueSetListener(OnValueSetListener)} instead
	 * @param onValueSetListener
	 *            Listener object for the current control.
	 */
	@Deprecated
	public void setOnValueSetListener(OnValueSet onValueSetListener) {
		this.mOnValueSetListener = onValueSetListener;
	}

	/**
	 * Sets a listener for value set events.
	 * 
	 * @param onValueSetListener
	 *            Listener object for the current control.
	 */
	public void setOnValueSetListener(OnValueSetListener onValueSetListener) {
		this.mOnValueSetListener = onValueSetListener;
	}

	/**
	 * Sets a String to be displayed as the title.
	 *
	 * @param title
	 *            The String to be displayed as the title.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
		this.titleView.removeAllViews();
		MAFTextView titleText = new MAFTextView(mContext);
		titleText.setText(mTitle);
		titleText.setTextSize(MAFColorPalette.getInstance().getDateTimeField_Title_FontSize(mFlavor));
		titleText.setTextColor(MAFColorPalette.getInstance().getDateTimeField_Title_FontColor(mFlavor));
		titleText.setTypeface(MAFColorPalette.getInstance().getDateTimeField_Title_FontType(mFlavor));
		this.titleView.addView(titleText);
	}

	/**
	 * Replaces the title with the given view.
	 *
	 * @param newTitleView
	 *            New title view
	 */
	public void setTitleView(View newTitleView) {
		this.titleView.removeAllViews();
		int top = newTitleView.getPaddingTop();
		int left = newTitleView.getPaddingLeft();
		int right = newTitleView.getPaddingRight();
		// The new view keeps its left, top and right padding, but its bottom padding is forced to
		// 0.
		newTitleView.setPadding(left, top, right, 0);
		this.titleView.addView(newTitleView);
	}

	/**
	 * Sets the date picker dialog.
	 * 
	 * @param dialog
	 *            The date picker dialog to set.
	 */
	public void setDatePickerDialog(MAFDatePickerDialog dialog) {
		if (dialog == null) {
			throw new IllegalArgumentException("Picker dialog must not be null!");
		}
		this.mDatePickerDialog = dialog;
		this.mDatePickerDialog.setOnDateSetListener(this);
		this.dateField.setVisibility(View.VISIBLE);
		// Setting a dialog also shows its field and displays the dialog's current value in the
		// current format.
		this.dateField.setText(this.mDatePickerDialog.getCurrentValue(this.mDateFormat));
	}

	/**
	 * Retrieves the {@link MAFDatePickerDialog}.
	 *
	 * @return The {@link MAFDatePickerDialog} of this composite UI control.
	 */
	public MAFDatePickerDialog getDatePickerDialog() {
		return this.mDatePickerDialog;
	}

	/**
	 * Sets the time picker dialog.
	 * 
	 * @param dialog
	 *            The time picker dialog to set.
	 */
	public void setTimePickerDialog(MAFTimePickerDialog dialog) {
		if (dialog == null) {
			throw new IllegalArgumentException("Picker dialog must not be null!");
		}
		this.mTimePickerDialog = dialog;
		this.mTimePickerDialog.setOnTimeSetListener(this);
		this.timeField.setVisibility(View.VISIBLE);
		this.timeField.setText(this.mTimePickerDialog.getCurrentValue(this.mTimeFormat));
	}

	/**
	 * Retrieves the {@link MAFTimePickerDialog}.
	 *
	 * @return The {@link MAFTimePickerDialog} of this composite UI control.
	 */
	public MAFTimePickerDialog getTimePickerDialog() {
		return this.mTimePickerDialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case ID_DATEFIELD: {
				this.mDatePickerDialog.show();
			}
			break;
			case ID_TIMEFIELD: {
				this.mTimePickerDialog.show();
			}
			break;
		}
	}

	@Override
	public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
		this.setDateValue(year, monthOfYear, dayOfMonth);
		notifyListener();
	}

	/**
	 * Set the date to be presented if the control is shown.
	 *
	 * @param year
	 *            Year to be presented on the dialog
	 * @param monthOfYear
	 *            Month to be presented on the dialog (right value 1-12)
	 * @param dayOfMonth
	 *            Day to be presented on the dialog.
	 */
	public void setDateValue(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
		// Builds the yyyyMMdd-style string the formatter parses, with month and day zero-padded in
		// Locale.US so digits stay ASCII. For month 3 and day 9 the tail is "0309". The month must
		// be 1-12, not the 0-based Calendar month.
		String dateStr = year + String.format(Locale.US, "%02d", monthOfYear) + String.format(Locale.US, "%02d", dayOfMonth);
		this.dateField.setText(MAFDateTimeFormatter.formatDate(dateStr, this.mDateFormat));
		this.mDatePickerDialog.setCurrentValue(year, monthOfYear, dayOfMonth);
	}

    /**
     * Called after selecting hour and minute.
     * use 24 hour format
     * @param hourOfDay
     * @param minute
     */
	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		this.setTimeValue(hourOfDay, minute);
		notifyListener();
	}

    /**
     *  Set the time to be presented if the control is shown.
     * both are using the hour value in 24 hour format
     * @param hour
     * @param minute
     */
	public void setTimeValue(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        //handling the hour value larger than 23 for time duration
		if (hour > 23) {
			if (minute < 10) {
				timeField.setText(hour + ":0" + minute);
			} else {
				timeField.setText(hour + ":" + minute);
			}

		} else {
			// Four-digit HHMM input for the formatter, e.g. hour 9, minute 5 gives "0905".
			String timeStr = String.format(Locale.US, "%02d", hour) + String.format(Locale.US, "%02d", minute);
			String formatted = null;
			if (is24HourView()) {
				formatted = MAFDateTimeFormatter.formatTime24(timeStr);
			} else {
				formatted = MAFDateTimeFormatter.formatTimeAMPM(timeStr);
				// replace the system's AM and PM strings with the ones from the resources
				Resources r = mContext.getResources();
				String am = r.getString(ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "AM"));
				String pm = r.getString(ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "PM"));
				// The formatter's AM/PM markers are assumed to be the default-locale symbols. Any
				// occurrence of them is swapped for the resource strings, so both the formatter
				// and DateFormatSymbols must agree on the locale.
				DateFormatSymbols dFormat = new DateFormatSymbols();
				String am_sys = dFormat.getAmPmStrings()[0]; // Calendar.AM -> 0
				String pm_sys = dFormat.getAmPmStrings()[1]; // Calendar.PM -> 1
				formatted = formatted.replace(am_sys, am);
				formatted = formatted.replace(pm_sys, pm);
			}
			this.timeField.setText(formatted);
		}
		this.mTimePickerDialog.setCurrentValue(hour, minute);
	}

	private void notifyListener() {
		if (this.mOnValueSetListener != null) {
			// Passes the currently displayed texts, already formatted, not the numeric fields.
			this.mOnValueSetListener.onValueSet((String) this.dateField.getText(), (String) this.timeField.getText());
		}
	}

	/**
	 * Retrieves the date presentation format.
	 * 
	 * @return A date format constant as defined in {@link MAFDateTimeFormatter}
	 */
	public int getDateFormat() {
		return this.mDateFormat;
	}

	/**
	 * Sets the date presentation format.
	 * 
	 * @param dateFormat
	 *            A date format constant as defined in {@link MAFDateTimeFormatter}
	 */
	public void setDateFormat(int dateFormat) {
		// Affects only text set afterwards; the field already shown is not reformatted.
		this.mDateFormat = dateFormat;
	}

	/**
	 * Retrieves the time presentation format.
	 * 
	 * @return A time format constant as defined in {@link MAFDateTimeFormatter}
	 */
	public int getTimeFormat() {
		return this.mTimeFormat;
	}

	/**
	 * Sets the time presentation format.
	 * 
	 * @param timeFormat
	 *            A time format constant as defined in {@link MAFDateTimeFormatter}
	 */
	public void setTimeFormat(int timeFormat) {
		this.mTimeFormat = timeFormat;
	}

	/**
	 * Toggles the time part between visible and invisible.
	 */
	public void toggleTimeField() {
		if (this.mTimePickerDialog == null) {
			return;
		}
		this.spacer.setVisibility((this.spacer.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
		this.timeField.setVisibility((this.timeField.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set visibility of time field.
	 * 
	 * @param visibility
	 *            Desired visibility. Constants defined in {@link View}.
	 */
	public void setTimeFieldVisibility(int visibility) {
		this.spacer.setVisibility(visibility);
		this.timeField.setVisibility(visibility);
	}

	/**
	 * Toggles the date part between visible and invisible.
	 */
	public void toggleDateField() {
		if (this.mDatePickerDialog == null) {
			return;
		}
		this.spacer.setVisibility((this.spacer.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
		this.dateField.setVisibility((this.dateField.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Set visibility of date field.
	 * 
	 * @param visibility
	 *            Desired visibility. Constants defined in {@link View}.
	 */
	public void setDateFieldVisibility(int visibility) {
		this.spacer.setVisibility(visibility);
		this.dateField.setVisibility(visibility);
	}

	/**
	 * Retrieves whether this control is set to 24 hours view (false indicates AM/PM).
	 * 
	 * @return True if this is 24 hours view else false.
	 */
	public final boolean is24HourView() {
		return mTimePickerDialog.is24HourView();
	}

	/**
	 * Set whether this control is to be set to 24 hours view.
	 * 
	 * @param is24HourView
	 *            True if this set to 24 hours view else false.
	 */
	public final void setIs24HourView(boolean is24HourView) {
		boolean is24 = mTimePickerDialog.is24HourView();
		mTimePickerDialog.setIs24HourView(is24HourView);
		// The label is refreshed only when the mode actually changes.
		if (is24 != is24HourView) {
			this.timeField.setText(mTimePickerDialog.getCurrentValue(3));
		}
	}

	/**
	 * Values from -1 to 1, zero included, become exactly one pixel (or minus one) so thin paddings
	 * never round away. Anything else is scaled by density and rounded to nearest: at density 1.5,
	 * scale(25) = (int)(37.5 + 0.5) = 38.
	 */
	protected final int scale(float value) {
		if (Math.abs(value) <= 1) {
			return value < 0.0f ? -1 : 1;
		} else {
			return (int) (value * this.density + 0.5f);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.titleView.setEnabled(enabled);
		this.dateField.setEnabled(enabled);
		this.spacer.setEnabled(enabled);
		this.timeField.setEnabled(enabled);
	}

    /**
     * Gets time zone of control.
     * @return Time zone object.
     */
    public final TimeZone getTimeZone() {
        return mTimeZone;
    }

    /**
     * Sets time zone for control.
     * @param timeZone Time zone object.
     */
    public final void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    /**
     * Gets locale information of control.
     * @return Locale object.
     */
    public final Locale getLocale() {
        return mLocale;
    }

    /**
     * Sets locale information for control.
     * @param locale Locale object.
     */
    public final void setLocale(Locale locale) {
        mLocale = locale;
    }

    /**
     * Provides the year of the shown date. If control is set empty the result is undefined.
     * @return Year information
     */
    public final int getYear() {
        return mYear;
    }

    /**
     * Provides the month of the shown date. If control is set empty the result is undefined.
     * @return Month information
     */
    public final int getMonth() {
        return mMonth;
    }

    /**
     * Provides the day of the shown date. If control is set empty the result is undefined.
     * @return Day information
     */
    public final int getDay() {
        return mDay;
    }

    /**
     * Provides the hour of the shown time. If control is set empty the result is undefined.
     * @return Hour information
     */
    public final int getHour() {
        return mHour;
    }

    /**
     * Provides the minute of the shown time. If control is set empty the result is undefined.
     * @return Minute information
     */
    public final int getMinute() {
        return mMinute;
    }
}
