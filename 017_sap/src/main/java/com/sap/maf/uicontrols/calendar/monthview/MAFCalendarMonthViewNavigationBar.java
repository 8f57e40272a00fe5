package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;

/**
 * MAFCalendarMonthViewNavigationBar is a customized UI component providing the 
 * user navigation within a monthly view in order to continue to the next 
 * or previous month, relative to the actual view.
 * Additionally, the navigation bar shows the month and the year of the actual or
 * selected date.
 * 
 * It's used internally by the
 * {@link MAFCalendarMonthView}, but it can also be used
 * as external navigation bar.
 * 
 */
class MAFCalendarMonthViewNavigationBar extends RelativeLayout {
	
	protected Context context;
	protected ViewGroup navi;
	protected int year;
	protected int month;
		
	protected TextView monthLabel;
	protected IMAFCalendarMonthViewNavigationBarListener listener;
	
	private float pd;
	private float sd;
	
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	
	protected String flavor = "Default";


	/**
	 * Create a CalendarMonthViewNavigationBar in the Default flavor.
	 * 
	 * @param context Context
	 */
	public MAFCalendarMonthViewNavigationBar(Context context) {
		this(context,"Default");
	}
	
	/**
	 * Create a CalendarMonthViewNavigationBar passing a flavor value.
	 * 
	 * @param context Context
	 * @param flavor String
	 * 
	 * @see  MAFColorPalette
	 */
	public MAFCalendarMonthViewNavigationBar(Context context, String flavor) {
		super(context);
		// Assigned before init, which styles the label, background and button pressed colours.
		this.flavor = flavor;
		init(context);
	}
	
	/**
	 * Create a MonthCalViewNavigationBar from an XML definition.
	 * 
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public MAFCalendarMonthViewNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		
		this.context = context;
		
		// Density converts the dp allowance in draw to pixels. Scaled density caps label growth at
		// 16sp.
		pd = context.getResources().getDisplayMetrics().density;
		sd = context.getResources().getDisplayMetrics().scaledDensity;
		
		cp = MAFColorPalette.getInstance();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int resId = ResourceIdResolver.getResourceId(context, ResourceGroupEnum.layout, "maf_calendar_monthview_navigationbar");
		
		View view = inflater.inflate(resId, this);
		
		final String prevMonthActionText = MAFCalendarHelper.getString(context, "maf_month_view_previous_month_actiontext", "goto previous month");
		
		int backImgId = ResourceIdResolver.getResourceId(context, ResourceGroupEnum.drawable, "arrow_left");
		int fwdImgId  = ResourceIdResolver.getResourceId(context, ResourceGroupEnum.drawable, "arrow_right");
		
		ImageView prevMonth = (ImageView) view.findViewById(ResourceIdResolver.getResourceId(context, ResourceGroupEnum.id, "MAFMonthViewNavigationBarLeftButton"));

		prevMonth.setImageResource(backImgId);
		// Each button gets its own StateListDrawable. The pressed state uses the selected day-tile
		// colour.
		prevMonth.setBackgroundDrawable(MAFCalendarMonthViewNavigationBar.this.getBackgroundDrawableStates(this.flavor));
		prevMonth.setFocusable(true);
		prevMonth.setContentDescription(prevMonthActionText);
		
		prevMonth.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Set again on focus and announced, so accessibility services read the action
					// text.
					v.setContentDescription(prevMonthActionText);
					v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				}				
			}
		});
		
		prevMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The click is announced before the listener moves the month.
				v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				onPrevMonth();
			}
		});
				
		final String nextMonthActionText = MAFCalendarHelper.getString(context, "maf_month_view_next_month_actiontext", "goto next month");
		
		ImageView nextMonth = (ImageView) view.findViewById(ResourceIdResolver.getResourceId(context, ResourceGroupEnum.id, "MAFMonthViewNavigationBarRightButton"));
		nextMonth.setImageResource(fwdImgId);
		nextMonth.setBackgroundDrawable(MAFCalendarMonthViewNavigationBar.this.getBackgroundDrawableStates(this.flavor));
		nextMonth.setFocusable(true);
		nextMonth.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					v.setContentDescription(nextMonthActionText);
					v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				}				
			}
		});
		nextMonth.setContentDescription(nextMonthActionText);
		nextMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				onNextMonth();
			}
		});
		
		monthLabel = (TextView) view.findViewById(ResourceIdResolver.getResourceId(context, ResourceGroupEnum.id, "MAFMonthViewNavigationBarDateLabel"));  
		monthLabel.setFocusable(true);
				
		monthLabel.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					TextView tv = (TextView) v;
					// The description copies the current label text, which changes with every
					// month.
					if (tv.hasFocus()) {
						tv.setTypeface(Typeface.DEFAULT_BOLD);
						tv.setContentDescription(tv.getText());
						tv.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
					}
					else {
						tv.setTypeface(Typeface.SANS_SERIF);
					}
				}
		});
		
		// Pressing up from either arrow moves focus to the month label.
		prevMonth.setNextFocusUpId(monthLabel.getId());
		nextMonth.setNextFocusUpId(monthLabel.getId());
		
		updateStyles();
	}
		
	private void onNextMonth() {
		if(listener != null){
			listener.onNextMonth();
		}
	}
	
	private void onPrevMonth() {
		if(listener != null){
			listener.onPrevMonth();
		}
	}

	/**
	 * Setting a listener class implementing IMAFCalendarMonthViewNavigationBarListener
	 * 
	 * @param listener IMAFCalendarMonthViewNavigationBarListener
	 */
	public void setListener(IMAFCalendarMonthViewNavigationBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the date, which should be displayed on the navigationbar
	 * 
	 * @param year int
	 * @param month int
	 */
	public void set(int year, int month) {
		// month uses Calendar.MONTH numbering, as passed by MAFCalendarMonthView.
		this.year = year;
		this.month = month;
		monthLabel.setText(MAFDateHelper.getMonthViewMonthLabel(year, month, this.context));
	}
	
	
	@Override
	public void draw(Canvas c){
		super.draw(c);
		String mlText = monthLabel.getText().toString();
		float aval_width = this.getWidth() - 2 * pd * 40; // 40dp per side; the label sits between the buttons
		Paint textPaint = monthLabel.getPaint();
		
		// Example: a width of 720 px at density 2 leaves 720 - 160 = 560 px for the label.
		int calcLength = (int) textPaint.measureText(mlText);
		if (calcLength > aval_width){//shrink the text to fit available space
			while (calcLength > aval_width){
				float act_size = monthLabel.getTextSize();
				// Shrinks 1 px per pass and stops at 3 px, even if the text still does not fit.
				if (act_size > 3){
					monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, act_size - 1);
					// Setting the text again makes the new size take effect before remeasuring.
					monthLabel.setText(mlText, TextView.BufferType.SPANNABLE);
					calcLength = (int) textPaint.measureText(mlText);  
				}
				else return;
			}
		}
		else {// grow the text while there is room
			// Grows only while at least 40 px (pixels, not dp) of slack remains, e.g. text under
			// 520 px when 560 px are available.
			while (calcLength < aval_width - 40){
				float act_size = monthLabel.getTextSize();

				// Caps the size at 16sp in pixels, e.g. 32 px at scaled density 2.
				if (!(act_size < 16 * sd)) break;

				monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, act_size + 1);
				monthLabel.setText(mlText, TextView.BufferType.SPANNABLE);
				calcLength = (int) textPaint.measureText(mlText);
			}
		}
	}
	
	
	
	  private void updateStyles(){
    	monthLabel.setTextColor(cp.getCalendarMonthViewNavigationMonthLabelColor(this.flavor));
    	setBackgroundColor(cp.getCalendarMonthViewNavigationBackground(this.flavor));
    	invalidate();
    }
			
	/**
	 * @param flavor New flavor
	 */
	public void setFlavor(String flavor)
	{
		this.flavor = flavor;
		// Reapplies the label colour and background only.
		updateStyles();
	}
	
	/**
	 * 
	 * @param flavor
	 * @return StateListDrawable with the pressed color for the flavor
	 */
	private StateListDrawable getBackgroundDrawableStates(String flavor)
	{	
		StateListDrawable ssld = new StateListDrawable();
		
		MAFColorPalette cp = MAFColorPalette.getInstance();
		
		ssld.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor)));
		// Must follow the pressed entry, because an empty state set matches every state and the
		// first matching entry wins.
		ssld.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		
		return ssld;
	}
}
