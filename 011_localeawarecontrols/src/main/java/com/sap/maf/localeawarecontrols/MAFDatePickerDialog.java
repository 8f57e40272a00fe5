/*
 * Builds a dialog that picks a date with three wrapping number pickers for month, day and year,
 * laid out in the order the device locale writes dates. A lenient Calendar, mCal, mirrors the
 * chosen date. Every picker reports to onChanged, which updates mCal and, after a month or year
 * change, has validateDay rebuild the day picker's range and weekday labels for that month.
 * setCurrentValue seeds the pickers and mCal and saves the values that the negative button
 * restores, while the positive button hands the picker values to the OnDateSetListener.
 */
package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.uicontrols.view.MAFNumberPicker;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.Calendar;

public class MAFDatePickerDialog extends MAFDialog implements MAFNumberPicker.OnChangedListener {
	/**
	 * Each picker gets one of these IDs, and onChanged tells the pickers apart by switching on
	 * them.
	 */
	public static final int ID_MONTHPICKER = 160;
	public static final int ID_DAYPICKER = 161;
	public static final int ID_YEARPICKER = 162;
	
	/**
	 * Stays null until setOnDateSetListener is called, and while it is null the positive button
	 * reports nothing.
	 */
	protected OnDateSetListener mListener = null;

	protected final MAFNumberPicker monthPicker;
	protected final MAFNumberPicker dayPicker;
	protected final MAFNumberPicker yearPicker;
	protected final LinearLayout pickerLayout;
	
	/**
	 *This stores the year, month and date before showing the date picker dialog 
	 */
	private int iYear,iMonth, iDay;

	/**
	 * Holds the date the pickers show. Its month is 0-based while monthPicker values run 1 to 12,
	 * so every transfer adds or subtracts one.
	 */
	protected final Calendar mCal = Calendar.getInstance();

	/**
	 * Short weekday names indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday; filled
	 * in the constructor and read by validateDay.
	 */
	private final String[] dayNames = new String[7];
	
	private String mFlavor = "Default";
	
	public MAFDatePickerDialog(Context context)
	{
		// The cast selects the AttributeSet overload, because a bare null would be ambiguous with
		// the String constructor.
		this(context,(AttributeSet)null);
	}
	
	public MAFDatePickerDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		final Resources r = mContext.getResources();
		if (attrs != null) {
			mFlavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux","flavor" );	
		}

		mCal.setLenient(true);
		setTitle(r.getString(ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "datepicker_dialog_title")));

		setPositiveButton(r.getString(ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "picker_positive_button")), new View.OnClickListener(){
			public void onClick(View v) {
				// Values come straight from the pickers, so the month is 1 to 12, not Calendar's
				// 0-based month.
				if (mListener != null)
					mListener.onDateSet(yearPicker.getCurrent(), monthPicker.getCurrent(), dayPicker.getCurrent());
			}
		});
		
		setNegativeButton(r.getString(ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "picker_negative_button")), new View.OnClickListener(){
			public void onClick(View v) {
				// Restores the values saved by the last setCurrentValue call, dropping whatever
				// the user scrolled to.
				yearPicker.setCurrent(iYear);
				monthPicker.setCurrent(iMonth);
				dayPicker.setCurrent(iDay);
			}
		});

		pickerLayout = new LinearLayout(mContext);
		pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
		pickerLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		pickerLayout.setGravity(Gravity.CENTER_VERTICAL);

		// initialize
		monthPicker = new MAFNumberPicker(mContext);
		monthPicker.setId(ID_MONTHPICKER);
		
		for (int i=0; i<dayNames.length; i++) {
			dayNames[i] = DateUtils.getDayOfWeekString(i+1, DateUtils.LENGTH_SHORT);
		}
		String[] monthNames = new String[12];
		for (int i=0; i<monthNames.length; i++) {
			// getMonthString takes Calendar's 0-based month, and setRange(1, 12, ...) then shows
			// monthNames[0] for picker value 1.
			monthNames[i] = DateUtils.getMonthString(i, DateUtils.LENGTH_SHORT);
		}
		monthPicker.enableWrapping();
		monthPicker.setRange(1, 12, monthNames);
		monthPicker.setOnChangeListener(this);

		dayPicker = new MAFNumberPicker(mContext);
		dayPicker.setId(ID_DAYPICKER);
		dayPicker.enableWrapping();
		dayPicker.setRange(1, 31);
		dayPicker.setOnChangeListener(this);
		// Runs before yearPicker exists, which is fine because validateDay touches only dayPicker
		// and mCal, so the days are labelled for the current month.
		validateDay();

		yearPicker = new MAFNumberPicker(mContext);
		yearPicker.setId(ID_YEARPICKER);
		yearPicker.setOnChangeListener(this);

		// reasonable boundaries for year
		int year = mCal.get(Calendar.YEAR);
		yearPicker.enableWrapping();
		// For a current year Y the picker spans Y-2 to Y+2; setYearRange can replace this.
		yearPicker.setRange(year-2, year+2);
		setContentView(pickerLayout);
		setContentPadding(scale(32), 0, scale(32), 0); //$NON-NLS-1$

		//Check the Date format of the device locale
		String dateFormat = new String(DateFormat.getDateFormatOrder(mContext));
		
		pickerLayout.removeAllViews();
		
		boolean inLiteral = false;
		boolean dayOfMonthInserted = false;
		boolean monthInserted = false;
		boolean yearInserted = false;

		// Walks the locale's date order, skipping quoted literal text, and adds each picker at its
		// first pattern letter, so the order d, M, y gives day, month, year. 'L' is the standalone
		// month letter.
		for (int i = 0; i < dateFormat.length(); i++) {
			char pattern = dateFormat.charAt(i);
			if (pattern == '\'') {
				inLiteral = !inLiteral;
			}

			if (inLiteral) {
				continue;
			}

			if (pattern == 'd' && !dayOfMonthInserted) {
				pickerLayout.addView(dayPicker);
				dayOfMonthInserted = true;
			} else if ((pattern == 'M' || pattern == 'L')
					&& (!monthInserted)) {
				pickerLayout.addView(monthPicker);
				monthInserted = true;
			} else if (pattern == 'y' && !yearInserted) {
				pickerLayout.addView(yearPicker);
				yearInserted = true;
			}
		}
		
		// A field missing from the order gets its picker appended here, so each picker ends up in
		// the row exactly once.
		if(!monthInserted) {
			pickerLayout.addView(monthPicker);
		}

		if(!dayOfMonthInserted) {
			pickerLayout.addView(dayPicker);
		}
		
		if(!yearInserted) {
			pickerLayout.addView(yearPicker);
		}
	}

	public MAFDatePickerDialog(Context context, String flavor) {
		this(context, (AttributeSet)null);
		mFlavor = flavor;
	}
	
	public void onChanged(MAFNumberPicker picker, int oldVal, int newVal) {
		// Day 1 first, so that the lenient calendar cannot roll the 31st of one month into the
		// next one when a shorter month or year is picked.
		mCal.set(Calendar.DAY_OF_MONTH, 1);
		switch (picker.getId()) {
		case ID_MONTHPICKER:
			mCal.set(Calendar.YEAR, yearPicker.getCurrent());
			mCal.set(Calendar.MONTH, newVal - 1);
			break;

		case ID_YEARPICKER:
			mCal.set(Calendar.YEAR, newVal);
			mCal.set(Calendar.MONTH, monthPicker.getCurrent() -1);
			break;

		case ID_DAYPICKER:
			mCal.set(Calendar.DAY_OF_MONTH, newVal);
			// A day change leaves month and year alone, so the labels stay valid and no clamping
			// is needed.
			return;

		default:
		}
		validateDay();
		// Math.min is needed because validateDay may only post the clamp. Going from the 31st to a
		// 28-day month, dayPicker still reads 31 here, and mCal gets day 28.
		mCal.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getCurrent(), mCal.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}
	
	private void validateDay() {
		final int curr = dayPicker.getCurrent();
		final int max = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		int currentDayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);
		int dayOfMonth = mCal.get(Calendar.DAY_OF_MONTH);
		// Weekday number of day 1, counted like Calendar.DAY_OF_WEEK but possibly below 1.
		// Example: day 6 on a Sunday (1) gives 1 - 6 + 1 = -4. For i = 0 the index (-5) % 7 is -5,
		// and adding 7 gives 2, Tuesday, which is correct for day 1.
		int firstdayOfCurrentMonth = (currentDayOfWeek - (dayOfMonth % 7) + 1);

		final String[] dayValues = new String[max];
		for (int i=0; i < dayValues.length; i++) {
			int dayIndex = ((firstdayOfCurrentMonth -1) + i) % 7;
			if (dayIndex < 0 ) dayIndex = dayIndex + 7;
			// Each label is the day number, a space and the short weekday name.
			dayValues[i] = (i + 1) + " " + dayNames[dayIndex]; //$NON-NLS-1$
		}
		// setting the day Range
		dayPicker.setRange(1, max, dayValues);
		//setting the day
		if(curr >= max) {
			dayPicker.post(new Runnable() {
				
				public void run() {
					dayPicker.setCurrent(curr >= max ? max:curr);
				}
			});
		}else{
			dayPicker.setCurrent(curr >= max ? max:curr);
		}
	}

	public interface OnDateSetListener {
		void onDateSet(int year, int month, int day);
	}
	public OnDateSetListener getOnDateSetListener() {
		return mListener;
	}
	
	public void setOnDateSetListener(OnDateSetListener l) {
		mListener = l;
	}
	
	/**
	 * These replace the constructor's ranges. A day range set here is overwritten whenever
	 * validateDay runs again after a month or year change or setCurrentValue.
	 */
	public void setDayRange(int start, int end) {
		dayPicker.setRange(start, end);
	}
	public void setDayRange(int start, int end, String[] displayedValues) {
		dayPicker.setRange(start, end, displayedValues);
	}
	public void setYearRange(int start, int end) {
		yearPicker.setRange(start, end);
	}
	public void setYearRange(int start, int end, String[] displayedValues) {
		yearPicker.setRange(start, end, displayedValues);
	}
	public void setMonthRange(int start, int end) {
		monthPicker.setRange(start, end);
	}
	public void setMonthRange(int start, int end, String[] displayedValues) {
		monthPicker.setRange(start, end, displayedValues);
	}
	
	public CharSequence getCurrentValue(int format) {
		// Concatenates the year with a two-digit month and a two-digit day. For example, month
		// index 2 and day 5 append "0305" after the year digits.
		final String fmtarg = mCal.get(Calendar.YEAR) + String.format("%02d", mCal.get(Calendar.MONTH) + 1) + String.format("%02d",mCal.get(Calendar.DAY_OF_MONTH)); //$NON-NLS-1$ //$NON-NLS-2$
		long start = System.currentTimeMillis();
		String res = MAFDateTimeFormatter.formatDate(fmtarg, format);
		// Logs the formatting time in milliseconds under the tag PERF.
		MAFLogger.d("PERF", "Formatting took " + (System.currentTimeMillis() - start) + "ms");
		return res;
	}
	
	/**
	 * month is 1-based like the picker, so mCal receives month - 1.
	 */
	public void setCurrentValue (int year, int month, int day) {
		yearPicker.setCurrent(year);
		mCal.set(Calendar.YEAR, year);

		monthPicker.setCurrent(month);
		mCal.set(Calendar.MONTH, month-1);

		dayPicker.setCurrent(day);
		mCal.set(Calendar.DATE, day);
		
		// Relabels the day picker for the new month and may clamp the day to that month's length.
		validateDay();
		
		
		// Saved so that the negative button can restore this date later.
		iYear=year;
		iMonth=month;
		iDay=day;
	}
	
}
