/*
 * Builds one day cell of a month grid by inflating a tile layout with a day-number label, a shadow
 * view and a calendar colour bar. Selection state comes from highlight, unhighlight and
 * setExtraDay, which set the background. onDraw then recomputes label colour, font and size and
 * strokes a border that depends on focus. A parent area set with setParent is told when the tile
 * gains focus or when the centre key is released. setDay relies on the views that init looks up.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MAFCalendarMonthViewTile extends RelativeLayout implements IMAFCalendarMonthViewItem, View.OnFocusChangeListener {

	protected Date day = new Date();
	protected float density = 1.0f;
	protected TextView dayLabel;
	protected View shadow;
	/**
	 * Set only by highlight and unhighlight; onDraw reads it to pick the label colour, decide
	 * whether today's special background applies and choose the focus border.
	 */
	protected boolean	isHighlighted;
	protected boolean	hasAppointments; 
	protected boolean 	isExtraDay;
	protected Context	context;
	private float text_size = 8.0f;

	private static MAFColorPalette	cp = MAFColorPalette.getInstance();
	
	private int rowIndex;
	private int columnIndex;
	
	public MAFCalendarMonthViewTile(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * Unlike the context-only constructor, this one also labels the tile with today's date, so a
	 * tile inflated from XML shows a real day before any setDay call.
	 */
	public MAFCalendarMonthViewTile(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		setDay(new Date());
	}
	
	/**
	 * Must run before setDay, because setDay writes to dayLabel, which is looked up here.
	 */
	private void init(){
		cp = MAFColorPalette.getInstance();
		
		density = context.getResources().getDisplayMetrics().density;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View	view = inflater.inflate(MAFCalendarHelper.getLayout(context, "maf_calendar_monthview_daytile"), this);
		
		dayLabel = (TextView)view.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewTileDayLabel"));

		shadow = view.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewTileShadow"));
		shadow.setVisibility(View.GONE);
		
		// The flavor field initializer has already run when a constructor calls this, so the
		// background uses the "Default" flavor.
		setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(flavor));

		// A ViewGroup skips onDraw by default; without this the border and the per-draw label
		// styling would never run.
		setWillNotDraw(false);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnFocusChangeListener(this);
	}
	
	public Date getDay(){
		return day;
	}
	@Override
	public void setDay(Date day){
		this.day = day;
		
		Calendar	cal = Calendar.getInstance();
		cal.setTime(day);
		
		// Shows the day of the month without a leading zero, for example 7 rather than 07.
		dayLabel.setText(String.format("%01d", cal.get(Calendar.DAY_OF_MONTH)));
		setContentDescription(MAFDateHelper.getDayLabelWithWeek(day,context));
		invalidate();
	}
	public int getRowIndex(){
		return rowIndex;
	}
	public void setRowIndex(int rowIndex){
		this.rowIndex = rowIndex;
	}
	public int getColumnIndex(){
		return this.columnIndex;
	}
	public void setColumnIndex(int columnIndex){
		this.columnIndex = columnIndex;
	}
	
	/**
	 * Clears the list passed to setCalendars itself rather than a copy, so the caller's list is
	 * emptied too.
	 */
	public void reset(){
		
		setCalendarColors(null);
		
		calendars.clear();
	}
	private List<IMAFCalendar>	calendars = new ArrayList<IMAFCalendar>();
	/**
	 * Keeps the caller's reference, so later changes to that list show up here and reset clears
	 * it.
	 */
	public void setCalendars(List<IMAFCalendar>	calendars) {

		this.calendars = calendars;
	}
	
	public void setCalendarColors(List<Integer> colors) {

		MAFCalendarBar view = (MAFCalendarBar)findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewTileCalendarBar"));
		view.setColors(colors);
	}
	
	private String flavor = "Default";
	/**
	 * Only schedules a redraw; the background keeps its old flavor colour until setExtraDay,
	 * highlight or unhighlight runs again.
	 */
	public void setFlavor(String flavor){
		this.flavor = flavor;
		invalidate();
	}
	
	private Paint paint = new Paint();
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		canvas.save();
		
		dayLabel.setTextColor(getDayLabelColor());
		
		dayLabel.setTypeface(getDayLabelFont());
		
		// Today's tile, when not selected, gets a fixed background and a white label that override
		// the palette colours, on every draw.
		if(MAFDateHelper.isDayEqual(getDay(),new Date()) && !this.isHighlighted){
			setBackgroundColor(Color.parseColor("#333333"));
			dayLabel.setTextColor(Color.WHITE);
		}
		
		int W = getWidth();
		int H = getHeight();
		
		// base text size depends on the screen size class
		int devConf = getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Small screens get a larger multiplier (20) than normal or large ones (8) or extra-large
		// (10).
		switch (devConf){
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			text_size = 8.0f;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			text_size = 8.0f;
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			text_size = 20.0f;
			break;
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			text_size = 8.0f;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			text_size = 10.0f;
			break;
		default:
			text_size = 8.0f;
			break;
		}
		
		float wR = W / 40.0f;
		float hR = H / 40.0f;
		
		// Size and padding scale with the smaller of width/40 and height/40; for an 80×120 tile on
		// a normal screen, r = 2, so the text is 16 dip, left padding 20 and top padding 10.
		float r = Math.min(wR, hR);
		
		float nSize = r * text_size;
		
		int padding = (int) (r * 10.0f);
		dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,nSize);
		dayLabel.setText(dayLabel.getText(),TextView.BufferType.SPANNABLE);
		dayLabel.setPadding(padding,  padding / 2, 0, 0);
		dayLabel.setGravity(Gravity.TOP);

		
		// A focused tile that is not selected gets a red one-pixel frame inset to W-1 and H-1 so
		// the right and bottom edges stay visible; every other case gets the grey grid frame.
		if(hasFocus()){
			if(!isHighlighted){
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				
				canvas.drawRect(0, 0, W - 1, H - 1, paint);
			}
			else {
				
				paint.setColor(Color.parseColor("#B8B8B9"));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				
				canvas.drawRect(0, 0, W, H, paint);
			}
		}
		else {
			paint.setColor(Color.parseColor("#B8B8B9"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			
			canvas.drawRect(0, 0, W, H, paint);
		}
		
		
		
		
		canvas.restore();
	}
	/*
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves touches unconsumed, so they go to the parent.
		return false;
	}
	
	public boolean isExtraDay(){
		return this.isExtraDay;
	}
	/**
	 * Chooses the extra-day background, and unhighlight uses the flag to restore the same colour.
	 */
	public void setExtraDay(boolean flag){
		this.isExtraDay = flag;
		if(flag){
			setBackgroundColor(cp.getCalendarMonthViewDayTileExtraBackground(flavor));
		}
		else {
			setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(flavor));
		}
	}
	
	private boolean	isLeading = false;
	/**
	 * A leading tile shows its shadow view and brings it to the front so it sits above the label
	 * and bar.
	 */
	public void setLeadingTile(boolean flag){
		
		this.isLeading = flag;
		
		if(!isLeading){
			shadow.setVisibility(View.GONE);
		}
		else {
			shadow.setVisibility(View.VISIBLE);
			shadow.bringToFront();
		}
		
	}
	
	public void setHasAppointments(boolean hasApps) {
		this.hasAppointments = hasApps;
	}
	
	public boolean hasAppointments(){
		return this.hasAppointments;
	}
	
	/**
	 * Restores the normal or extra-day background. For today, the next onDraw applies the fixed
	 * today background again.
	 */
	public void unhighlight(){
		if(isExtraDay){
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileExtraBackground(flavor));
		}
		else {
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(flavor));
		}
		
		isHighlighted = false;
		// make the day label not black
		if(MAFDateHelper.isDayEqual(getDay(),new Date())){
			dayLabel.setTextColor(Color.WHITE);
		}
		
		invalidate();
	}
	/**
	 * Takes focus first, so onFocusChange reports this tile to the parent, and then applies the
	 * selected background whether or not it is an extra day.
	 */
	public void highlight(){
		
		this.requestFocus();
		
		if(isExtraDay){
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
		}
		else {
			this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
		}
		
		isHighlighted = true;
		
		invalidate();
	}
	
	
	
	private void onFocus(){
	}
	
	
	
	private Typeface getDayLabelFont(){
		if( hasAppointments ){
			return Typeface.SANS_SERIF;
		}
		return Typeface.SANS_SERIF;
	}
	
	/**
	 * Selection is checked before appointments, giving four palette colours for the four
	 * combinations.
	 */
	private int getDayLabelColor(){
		
		if(isHighlighted){
			if(hasAppointments){
				return cp.getCalendarMonthViewDayTileWAppLabelColorSelected(flavor);
			}
			return cp.getCalendarMonthViewDayTileLabelColorSelected(flavor);
		}
		else if(hasAppointments){
			return cp.getCalendarMonthViewDayTileWAppLabelColor(flavor);
		}
		return cp.getCalendarMonthViewDayTileLabelColor(flavor);
	}
	
	private MAFCalendarMonthViewArea parent;
	
	public void setParent(MAFCalendarMonthViewArea parent){
		this.parent = parent;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Releasing the centre key asks the parent to select this tile's day and then drops focus.
		// The event still reaches the superclass.
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			if(parent != null){
				parent.selectDayOfMonth(day);
			}
			clearFocus();
		}
		return super.onKeyUp(keyCode, event);
	}
	public void onFocusChange(View v, boolean hasFocus) {
		// Only a gain of focus on this tile is reported. Both gains and losses redraw the tile so
		// its border matches the new focus state.
		if (v==this && hasFocus) {
			onFocus();
			if(parent != null){
				parent.reportCurrentFocusTile(this);
			}
		}
		v.invalidate();
	}
}
