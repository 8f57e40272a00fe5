package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.uicontrols.view.MAFNumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A dialog that prompts the user for the time of day or a duration.
 */
public class MAFTimePickerDialog extends MAFDialog implements
        MAFNumberPicker.OnChangedListener {

    /**
     * The dialog answers with the hour and minute, so plain onTimeSet(int, int) is enough.
     */
    private static final int ID_HOURPICKER = 0;

    /**
     * The callback interface used to indicate the user is done filling in
     * the time (they clicked on the positive button).
     */
    public interface OnTimeSetListener {

        /**
         * @param hour The currently set hour.
         * @param minute the currently set minute.
         */
        void onTimeSet(int hour, int minute);
    }

    private MAFNumberPicker hourPicker;
    private MAFNumberPicker minutePicker;
    private MAFNumberPicker ampmPicker;

    private String[] hourDisplayedValues;
    private String[] minuteDisplayedValues;

    private int hourStart = 0;
    private int minuteStart = 0;

    private int iHour;
    private int iMin;
    private int iAMPM;

    private boolean isDuration = false;
    private static final String DURATION = "duration";


    protected OnTimeSetListener mListener;
    
    protected LinearLayout pickerLayout;
    
    /**
     * In 24-hour mode the hour picker runs 0–23 (0–99 for durations). In 12-hour mode it runs
     * 1–12, with ampmPicker giving 0 = AM and 1 = PM.
     */
    protected boolean is24HourView = true;

    protected TimeZone mTimeZone = TimeZone.getDefault();
    protected Locale mLocale = Locale.getDefault();

    /**
     * am/pm are the labels shown in the picker. am_sys/pm_sys are the default-locale symbols that
     * formatTimeAMPM emits, replaced by the labels in getCurrentValue.
     */
    private String am;
    private String pm;
    private String am_sys;
    private String pm_sys;

    /**
     * @param context Parent.
     * @param attrs AttributeSet which contains the time picker flavor or to isDuration flag.
     */
	public MAFTimePickerDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(attrs != null){
			String flavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
			if (flavor != null && flavor.length() > 0) {
				mFlavor = flavor;
			}

			String duration = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", DURATION);
			if (duration != null && duration.equalsIgnoreCase("true")) {
				isDuration = true;
			}
		}
		
		init();
	}

	private void init(){

		Resources r = this.mContext.getResources();
		
		// Set title
        int titleId = ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "timepicker_dialog_title");
        setTitle(r.getString(titleId));

		// Add positive and negative buttons		
		int positiveTextId = ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "picker_positive_button");
		setPositiveButton(r.getString(positiveTextId), new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                	int hour = hourPicker.getCurrent();
                	if(!is24HourView){
                		// Convert the 12-hour picker back to 0–23. For example, 12 AM gives 0 and
                		// 5 PM gives 17.
                		if (hour == 24) hour = 0;
                		if(hour == 12 && ampmPicker.getCurrent() == 0) hour = 0;
                		if(hour < 12 && ampmPicker.getCurrent() == 1) hour += 12;
                	}
                    // The formatted minute is parsed so a custom minute range reports its
                    // displayed value.
                    mListener.onTimeSet(hour, Integer.parseInt(minutePicker.getCurrentFormatted()));
                }
            }
        });
		
		int negativeTextId = ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "picker_negative_button");
		setNegativeButton(r.getString(negativeTextId), new View.OnClickListener() {
            public void onClick(View v) {
            	// Cancel restores the values saved by the last setCurrentValue. With displayed
            	// values, the picker position is the value's index plus the range start. For
            	// example, {"8","9","10"} starting at 8 maps 9 to 9.
            	if(hourDisplayedValues != null)
					hourPicker.setCurrent(Arrays.asList(hourDisplayedValues).indexOf("" + iHour) + hourStart);
				else
					hourPicker.setCurrent(iHour);
				if(minuteDisplayedValues!=null)
					minutePicker.setCurrent(Arrays.asList(minuteDisplayedValues).indexOf("" + iMin) + minuteStart);
				else
					minutePicker.setCurrent(iMin);
				ampmPicker.setCurrent(iAMPM);
                dismiss();
            }
        });
		
		pickerLayout = new LinearLayout(mContext);
		pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Set various characteristics of this view
		pickerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		pickerLayout.setGravity(Gravity.CENTER_VERTICAL);
		
        // Create the hour picker and insert into layout
		hourPicker = new MAFNumberPicker(mContext);
		hourPicker.setId(ID_HOURPICKER);
		hourPicker.enableWrapping();
		//Set the hourPicker range,in case of Pick Duration use 99 as the max
		if(isDuration)
			hourPicker.setRange(0, 99);
		else
			hourPicker.setRange(0, 23);
		pickerLayout.addView(hourPicker);

		// Create the colon and insert into layout
		TextView colon = new TextView(mContext);
		colon.setText(":");
		colon.setTextSize(TypedValue.COMPLEX_UNIT_SP, MAFColorPalette.getInstance().getNumberPicker_FontSize(mFlavor));
		colon.setTextColor(MAFColorPalette.getInstance().getNumberPicker_CurrentTextColor(mFlavor));
		colon.setTypeface(MAFColorPalette.getInstance().getNumberPicker_FontType(mFlavor));
		
		// Set various characteristics of this view
		colon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		colon.setGravity(Gravity.CENTER);
		
		pickerLayout.addView(colon);

		// Create the minute picker and insert into layout
		minutePicker = new MAFNumberPicker(mContext);
		minutePicker.setId(ID_HOURPICKER);
		minutePicker.enableWrapping();
		minutePicker.setRange(0, 59);
		minutePicker.setFormatter(MAFNumberPicker.TWO_DIGIT_FORMATTER);
		pickerLayout.addView(minutePicker);

		// Create the am/pm picker and insert into layout
		ampmPicker = new MAFNumberPicker(mContext);
		am = r.getString(ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "AM"));
		pm = r.getString(ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "PM"));
		final DateFormatSymbols dFormat = new DateFormatSymbols();
        am_sys = dFormat.getAmPmStrings()[0];
        pm_sys = dFormat.getAmPmStrings()[1];
		ampmPicker.setRange(0, 1, new String[] {am, pm});
		// Hidden until setIs24HourView(false) switches to 12-hour mode.
		ampmPicker.setVisibility(View.GONE);
		pickerLayout.addView(ampmPicker);
		
		setContentView(pickerLayout);
		setContentPadding(scale(32) , 0, scale(32), 0);
	}
	
	/**
	 * @param context Parent.
	 */
	public MAFTimePickerDialog(Context context) {
		this(context, "Default");
	}
	
	/**
	 * @param context Parent.
	 * @param isDuration Pick duration or time. This is an optional constructor which assumes default flavor 
	 * as flavor and calls the constructor with flavor with an optional duration argument.
	 */
	
	public MAFTimePickerDialog(Context context, boolean isDuration) {
		this(context, "Default",isDuration);
	}

	/**
	 * 
	 * @param mContext Parent.
	 * @param flavor For the view, could be used for styling.
	 */
	public MAFTimePickerDialog(Context mContext, String flavor) {
		this (mContext,flavor,false);
	} 
	
	/**
	 * 
	 * @param mContext Parent.
	 * @param flavor For the view, could be used for styling.
	 * @param isDuration Pick duration or time
	 */
	public MAFTimePickerDialog(Context mContext, String flavor, boolean isDuration) {
		super(mContext);
		if (flavor != null && flavor.length() > 0) {
			mFlavor = flavor;
		}
		this.isDuration = isDuration;
		init();
	}

	/**
	 * Not used.
	 */
    public void onChanged(MAFNumberPicker picker, final int oldVal, final int newVal) {

    }

    /**
     * @return Selected time, or hours and minutes as plain text when the hour exceeds 23.
     * @param format Not used.
     */
    public CharSequence getCurrentValue(int format) {
    	int hour = hourPicker.getCurrent();
		final int minute = minutePicker.getCurrent();
		if(!is24HourView){
			if (hour == 24) hour = 0;
			if(hour == 12 && ampmPicker.getCurrent() == 0) hour = 0;
			if(hour < 12 && ampmPicker.getCurrent() == 1) hour += 12;
		}
        String time=null;
        // Only durations reach this. They are shown as hours and zero-padded minutes, so 30 h 5
        // min gives "30:05".
        if (hour> 23)
        {
        	if(minute<10)
        		time = hour+":"+"0"+minute;
	        else
	        	time = hour+":"+minute;	
        }
        else
        {
	        // The formatters take "HHmm", e.g. 9:05 gives "0905".
	        String timeStr = String.format(Locale.US, "%02d",hour) + String.format(Locale.US, "%02d",minute);
			if (is24HourView) 
	        {
				time=MAFDateTimeFormatter.formatTime24(timeStr);
	        } 
	        else 
	        {
	        	time=MAFDateTimeFormatter.formatTimeAMPM(timeStr);
	        	time = time.replace(am_sys,am);
	        	time = time.replace(pm_sys,pm);		
	        }
        }
        return time;
	}
    
    /**
     * Set selected time or duration
     * @param hour Set hour
     * @param minute Set minute
     */
    public void setCurrentValue(int hour, int minute) {

		int hourv = hour;
		int ampm = 0;
		// 24-hour input shown in 12-hour mode: 14 becomes 2 PM and 12 stays 12 PM.
		if(hourv > 11 && !is24HourView)
		{
			if(hourv > 12)
				hourv -= 12;
			ampm = 1;
		}
		
		//convert hour PM to 24 hour
		if( hourv < 12 && is24HourView && ampmPicker.getCurrent() == 1)
			hourv = hour + 12;
		// Midnight shows as 12 AM.
		if(hourv == 0 && !is24HourView)
		{
			hourv = 12;
			ampm = 0;
		}
		
		// These values are what the cancel button restores.
		iHour = hourv;
		iMin = minute;
		iAMPM = ampm;
		
		if(hourDisplayedValues != null)
			hourPicker.setCurrent(Arrays.asList(hourDisplayedValues).indexOf("" + hourv) + hourStart);
		else
			hourPicker.setCurrent(hourv);
		if(minuteDisplayedValues != null)
			minutePicker.setCurrent(Arrays.asList(minuteDisplayedValues).indexOf("" + minute) + minuteStart);
		else
			minutePicker.setCurrent(minute);
		ampmPicker.setCurrent(ampm);
    }
    


    public void setOnTimeSetListener(OnTimeSetListener listener) {
        mListener = listener;
    }

    public final boolean is24HourView () {
        return is24HourView;
    }

    public final void setIs24HourView(boolean is24HourView) {
        boolean changed = this.is24HourView != is24HourView;
        this.is24HourView = is24HourView;
        if (changed) {
        	// Read the hour before changing the range, then map it into the new range with
        	// setCurrentValue.
        	int currentH = hourPicker.getCurrent();
        	if(is24HourView)
        	{
        		// 12 AM is midnight, hour 0 in the 24-hour view.
        		if(currentH == 12 && ampmPicker.getCurrent() == 0)
        			currentH = 0;
        		hourPicker.setRange(0, 23);
        		ampmPicker.setVisibility(View.GONE);
        	}
        	else
        	{
        		hourPicker.setRange(1, 12);
        		ampmPicker.setVisibility(View.VISIBLE);
        	}

        	setCurrentValue(currentH, minutePicker.getCurrent());
        }
    }

    public final TimeZone getTimeZone() {
        return mTimeZone;
    }

    public final void setTimeZone(TimeZone mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public final Locale getLocale() {
        return mLocale;
    }

    public final void setLocale(Locale mLocale) {
        this.mLocale = mLocale;
    }
    
    /**
     * @param isDuration Duration or real time. Also switches to the 24-hour view.
     */
    public void setDuration(boolean isDuration)
    {
    	// Switches through setIs24HourView, then sets the hour range for duration or time.
    	this.isDuration = isDuration;
    	setIs24HourView(true);
    	if(isDuration)
    		hourPicker.setRange(0, 99);
    	else
    		hourPicker.setRange(0, 23);
    }
    
    /**
     * 
     * @param start Starting value for hours.
     * @param end Ending value for hours.
     * @param displayedValues Custom formatted values for hours.
     */
    
    public void setHourRange(int start, int end, String[] displayedValues) {
    	hourDisplayedValues = displayedValues;
    	// The start is kept so the cancel button and setCurrentValue can turn an index in
    	// displayedValues into a picker value.
    	hourStart = start;
    	hourPicker.setRange(start,end, displayedValues);
    }

    /**
     * 
     * @param start Starting value for minutes.
     * @param end Ending value for minutes.
     * @param displayedValues Custom formatted values for minutes.
     */
    public void setMinuteRange(int start, int end, String[] displayedValues) {
    	minuteDisplayedValues = displayedValues;
    	minuteStart = start;
    	minutePicker.setRange(start,end, displayedValues);
    }
}
