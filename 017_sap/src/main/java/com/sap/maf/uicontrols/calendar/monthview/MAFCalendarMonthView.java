package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * MAFCalendarMonthView is a customized view component having the appearance of 
 * a monthly calendar. This component is used to interact with the user to allow 
 * the user a monthly based navigation to select a specific
 * day and/or week. MAFCalendarMonthView comprises different building blocks:
 * <ul>
 * <li>{@link MAFCalendarMonthViewNavigationBar}</li>
 * <li>{@link MAFCalendarMonthViewArea}</li>
 * </ul>
 *
 */
public class MAFCalendarMonthView extends GestureOverlayView implements GestureOverlayView.OnGesturePerformedListener, Animation.AnimationListener,  IMAFCalendarMonthViewSelectionListener, IMAFCalendarMonthViewNavigationBarListener, IMAFCalendarMonthViewListener {

	protected IMAFCalendarMonthViewProvider viewProvider;
	protected IMAFCalendarDataProvider dataProvider;
	private GestureLibrary gestureLib;
	/**
	 * Shared by all instances. init reassigns it from the same singleton before updateStyles reads
	 * it.
	 */
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	protected Context context;
	private int year;
	private int month;
	
	private MAFCalendarMonthViewArea areaA;
	private MAFCalendarMonthViewArea areaB;
	
	private MAFCalendarMonthViewNavigationBar naviBar;
	private ViewFlipper flipper;
	/**
	 * Used when neither the XML attribute nor a constructor argument supplies a flavor.
	 */
	private String flavor = "Default";
	private boolean weekSelectable = false;
	private boolean isTablet = false;
	private static final String WEEK_SELECTION = "week_selection";
	private static final String TABLET = "tablet";
	
	/**
	 * Create a MAFCalendarMonthView from an XML definition.
	 * 
	 * @param context Context
	 * @param attr attribute set
	 */
	public MAFCalendarMonthView(Context context, AttributeSet attr){
		super(context, attr);
		// Attributes are read from the MAF namespace. A missing flavor keeps "Default".
		String flavor  = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if (flavor != null) {
			this.flavor = flavor;
		}
		String week_flag  = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", WEEK_SELECTION);
		// Only a case-insensitive "true" enables week selection; any other value, or no attribute,
		// leaves it off.
		if (week_flag != null && week_flag.equalsIgnoreCase("true")){
			weekSelectable = true;
		}
		String tablet_flag = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", TABLET);
		if (tablet_flag != null && tablet_flag.equalsIgnoreCase("true")){
			this.isTablet = true;
		}else{
			this.isTablet = false;
		}
		this.context = context;
		
		// Must run after the flags are read, because init copies flavor, week selection and tablet
		// mode into both areas. Here viewProvider and dataProvider are still null.
		init();
				
		// An XML-inflated view opens on the current month in the default time zone.
		Calendar cal = new GregorianCalendar();
		set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
	}
	
	/**
	 * Create a MAFCalendarMonthView passing a data provider and a flavor.
	 * Data provider has to implement the interface IMAFCalendarDataProvider
	 * to supply the data for this view.
	 * A flavor describes the style settings for this view.
	 * 
	 * @param context Context
	 * @param dataProvider IMAFCalendarDataProvider
	 * @param flavor flavor
	 * 
	 * @see IMAFCalendarDataProvider
	 */
	public MAFCalendarMonthView(Context context, IMAFCalendarDataProvider dataProvider, String flavor) {
		this(context,dataProvider,null,flavor);
	}

	/**
	 * Create a MAFCalendarMonthView passing a data provider, 
	 * a view provider and a flavor.
	 * Data provider has to implement the interface IMAFCalendarDataProvider
	 * to supply the data for this view.
	 * An view provider supplies different representations for the tile in this view.
	 * A flavor describes the style settings for this view.
	 * 
	 * @param context Context
	 * @param dataProvider IMAFCalendarDataProvider
	 * @param viewProvider IMAFCalendarMonthViewProvider
	 * @param flavor flavor
	 */
	public MAFCalendarMonthView(Context context, IMAFCalendarDataProvider dataProvider, IMAFCalendarMonthViewProvider viewProvider, String flavor) {
		this(context, dataProvider, viewProvider, flavor, false);
	}
	
	/**
	 * Create a MAFCalendarMonthView passing a data provider, 
	 * a view provider and a flavor.
	 * Data provider has to implement the interface IMAFCalendarDataProvider
	 * to supply the data for this view.
	 * An view provider supplies different representations for the tile in this view.
	 * A flavor describes the style settings for this view.
	 * 
	 * With week selection enabled, whole weeks can be selected.
	 * 
	 * @param context Context
	 * @param dataProvider IMAFCalendarDataProvider
	 * @param viewProvider IMAFCalendarMonthViewProvider
	 * @param flavor flavor
	 * @param weekSelection weekSelection
	 */
	public MAFCalendarMonthView(Context context, IMAFCalendarDataProvider dataProvider, IMAFCalendarMonthViewProvider viewProvider, String flavor, boolean weekSelection) {
		this(context, dataProvider, viewProvider, flavor, weekSelection, false);
	}
	/**
	 * Create a MAFCalendarMonthView passing a data provider, 
	 * a view provider and a flavor.
	 * Data provider has to implement the interface IMAFCalendarDataProvider
	 * to supply the data for this view.
	 * An view provider supplies different representations for the tile in this view.
	 * A flavor describes the style settings for this view.
	 * 
	 * With week selection enabled, whole weeks can be selected.
	 * 
	 * @param context Context
	 * @param dataProvider IMAFCalendarDataProvider
	 * @param viewProvider IMAFCalendarMonthViewProvider
	 * @param flavor flavor
	 * @param weekSelection weekSelection
	 * @param isTablet tablet mode
	 */
	public MAFCalendarMonthView(Context context, IMAFCalendarDataProvider dataProvider, IMAFCalendarMonthViewProvider viewProvider, String flavor, boolean weekSelection, boolean isTablet) {
		super(context);
		
		this.context = context;
		this.dataProvider = dataProvider;
		this.viewProvider  = viewProvider;
		this.weekSelectable = weekSelection;
		this.isTablet = isTablet;
		// A null flavor keeps "Default".
		if (flavor != null) {
			this.flavor = flavor;
		}
		
		// init reads the fields assigned above, and setDataProvider needs the areas that init
		// looks up, so this order must be kept.
		init();
				
		setDataProvider(dataProvider);
	}
	
	/**
	 * Only the displayed area is reloaded. The hidden one is filled by set() just before it is
	 * shown.
	 */
	public void refresh(){
		if(dataProvider !=null){
			getCurrentArea().refresh();
		}
		invalidate();
	}
	
	private void init() {
		cp = MAFColorPalette.getInstance();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(
				MAFCalendarHelper.getLayout(context, "maf_calendar_monthview"),
				this);
		flipper = (ViewFlipper) findViewById(MAFCalendarHelper.getId(context, "monthflipper"));
		// The flipper measures only the displayed child, so its size follows the visible month
		// area.
		flipper.setMeasureAllChildren(false);
		areaA = (MAFCalendarMonthViewArea) findViewById(MAFCalendarHelper.getId(context, "monthviewarea"));
		// With idx at 0, areaA is the current area. Both areas report selections and month events
		// back to this view, which forwards them.
		areaA.setSelectionListener(this);
		areaA.setMonthViewListener(this);
		areaA.setViewProvider(viewProvider);
		areaA.setFlavor(this.flavor);
		areaA.setWeekSelection(this.weekSelectable);
		areaA.setTabletMode(this.isTablet);
		
		areaB = (MAFCalendarMonthViewArea) findViewById(MAFCalendarHelper.getId(context, "monthviewarea_next"));
		areaB.setSelectionListener(this);
		areaB.setMonthViewListener(this);
		areaB.setViewProvider(viewProvider);
		areaB.setFlavor(this.flavor);
		areaB.setWeekSelection(this.weekSelectable);
		areaB.setTabletMode(this.isTablet);
		
		naviBar = (MAFCalendarMonthViewNavigationBar) findViewById(MAFCalendarHelper.getId(context, "maf_monthview_navibar"));
		// Button presses on the built-in bar arrive at onNextMonth and onPrevMonth.
		registerNaviBar(naviBar);
		
		setGestureVisible(false);
		addOnGesturePerformedListener(this);
		// Once a stroke is recognised as a gesture, its touch events are kept from the child
		// views.
		this.setEventsInterceptionEnabled(true);
		// With horizontal orientation, vertical strokes are taken as gestures, which matches the
		// vertical month slide.
		this.setOrientation(GestureOverlayView.ORIENTATION_HORIZONTAL);
		gestureLib = GestureLibraries.fromRawResource(context, MAFCalendarHelper.getRaw(context, "mv_gestures"));
		gestureLib.load();
		// Must follow the flavor assignment, because the background colour is looked up per
		// flavor.
		updateStyles();
	}

	/**
	 * 0 means areaA is shown and areaB is the next area; 1 means the reverse. Only toggle changes
	 * it.
	 */
	private int idx = 0;
	/**
	 * By using setExternalNaviBar you can assign your own navigationbar
	 * to this view
	 * 
	 * @param naviBar
	 */
	public void setExternalNaviBar(MAFCalendarMonthViewNavigationBar naviBar){
		// The built-in bar is hidden but keeps this view as its listener.
		this.naviBar.setVisibility(GONE);
		this.naviBar = naviBar;
		registerNaviBar(naviBar);
	}
	
	private void registerNaviBar(MAFCalendarMonthViewNavigationBar naviBar){
		naviBar.setListener(this);
	}
	
	/**
	 * Always the area that is not on screen. It receives the target month before a flip.
	 */
	private MAFCalendarMonthViewArea getNextArea(){
		if(idx == 1){
			return areaA;
		}
		else{
			return areaB;
		}
	}
	
	private MAFCalendarMonthViewArea getCurrentArea(){
		if(idx == 0){
			return areaA;
		}
		else{
			return areaB;
		}
	}
	
	/**
	 * With two children, showNext and showPrevious both move to the other area. idx must change
	 * together with the flipper or the area lookups invert.
	 */
	private void toggle(){
		if(idx == 0){
			flipper.showNext();
			idx = 1;
		}
		else{
			flipper.showPrevious();
			idx = 0;
		}
	}

	@Override
	public void onNextMonth() {
		Calendar cal = Calendar.getInstance();
		// Day 1 is set before the month so the lenient calendar cannot roll over. On the 31st,
		// setting MONTH to February would otherwise land in early March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 5);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		// add carries into the year: month 11 plus one gives month 0 of the next year.
		cal.add(Calendar.MONTH, 1);
		
		// The hidden area is filled before the flip so it already shows the new month as it slides
		// in.
		getNextArea().set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));

		int hNew = getNextArea().getHeight();
		// Heights are read before toggle, while the current area is still the outgoing one. hOld,
		// in pixels, is the slide distance: with 600 the old month moves 600 px up and the new one
		// comes in from 600 px below.
		int hOld = getCurrentArea().getHeight();
		
		flipper.setDrawingCacheEnabled(true);
		flipper.setInAnimation(inFromBottomAnimation(hNew, hOld));
		flipper.setOutAnimation(outToTopAnimation(hNew, hOld));
		
		toggle();
		
		// set_ rather than set, because the now-current area was already set above. Only the
		// fields and the bar label change.
		set_(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
	}

	@Override
	public void onPrevMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 5);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		// add carries into the year: month 0 minus one gives month 11 of the previous year.
		cal.add(Calendar.MONTH, -1);
		
		getNextArea().set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		
		flipper.setDrawingCacheEnabled(true);
		flipper.setInAnimation(inFromTopAnimation());
		flipper.setOutAnimation(outToBottomAnimation());
		
		toggle();
		set_(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		
	}

	/**
	 * Duration in milliseconds of each in and out slide.
	 */
	private int aniTime = 1000;
	
	private Animation inFromTopAnimation(){
		// The incoming area starts one of its own heights above its place and slides down into it.
		Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0F,
				Animation.RELATIVE_TO_PARENT,0.0F,Animation.RELATIVE_TO_SELF,-1.0F,
				Animation.RELATIVE_TO_PARENT,0.0F);
		ani.setDuration(aniTime);
		ani.setInterpolator(new LinearInterpolator());
		
		return ani;
	}
	
	private Animation outToBottomAnimation(){
		Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0F,
				Animation.RELATIVE_TO_PARENT,0.0F,Animation.RELATIVE_TO_PARENT,0.0F,
				Animation.RELATIVE_TO_PARENT,1.0F);
		ani.setDuration(aniTime);
		ani.setInterpolator(new LinearInterpolator());
		// Only the out animations get the listener, so onAnimationStart fires once per flip.
		ani.setAnimationListener(this);
		
		return ani;
	}

	private Animation inFromBottomAnimation(int hNew, int hOld){
		// Starts hOld pixels below its place and ends there, moving in step with the outgoing
		// area.
		Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0F,
				Animation.RELATIVE_TO_PARENT,0.0F,Animation.ABSOLUTE,hOld,
				Animation.ABSOLUTE,0.0F);
		ani.setDuration(aniTime);
		ani.setInterpolator(new LinearInterpolator());
		
		return ani;
	}
	
	private Animation outToTopAnimation(int hNew, int hOld){
		Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0F,
				Animation.RELATIVE_TO_PARENT,0.0F,Animation.RELATIVE_TO_PARENT,0.0F,
				Animation.ABSOLUTE,-hOld);
		ani.setDuration(aniTime);
		ani.setInterpolator(new LinearInterpolator());
		ani.setAnimationListener(this);
		
		return ani;
	}
	
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
		for (Prediction prediction : predictions) {
			// Every prediction scoring above 1.0 triggers its action. One stroke can navigate more
			// than once if several library entries qualify.
			if (prediction.score > 1.0) {
				if ("nextMonth".equals(prediction.name)) {
					onNextMonth();
				} else if ("prevMonth".equals(prediction.name)) {
					onPrevMonth();
				}
			}
		}
		
	}
	
	/**
	 * Updates state and label without touching an area. It is used after a flip has already set
	 * the incoming area.
	 */
	private void set_(int year, int month) {
		this.year = year;
		this.month = month;
		naviBar.set(year, month);
	}
	
	/**
	 * Sets the year and the month of this calendarview. 
	 * 
	 * @param year int
	 * @param month int
	 */
	public void set(int year, int month) {
		// month uses Calendar.MONTH numbering (0 is January). Switches the current area directly,
		// with no animation.
		this.year = year;
		this.month = month;
		naviBar.set(year, month);
				
		getCurrentArea().set(year, month);
	}

	/**
	 * @return the saved year
	 */
	public int getYear() {
		return year;
	}

	/**
	 * @return the saved month
	 */
	public int getMonth() {
		return month;
	}
	
	/**
	 * IMAFCalendarMonthViewProvider. This view provider allows to provide different
	 * view implementations for all calendar ViewTiles.
	 * 
	 * @param viewProvider IMAFCalendarMonthViewProvider
	 */
	public void setViewProvider(IMAFCalendarMonthViewProvider viewProvider) {
		// A null provider is ignored and the previous one is kept.
		if (viewProvider != null){
			this.viewProvider = viewProvider;
			areaA.setViewProvider(this.viewProvider);
			areaB.setViewProvider(this.viewProvider);
		}
	}

	protected List<IMAFAppointment> apps = new ArrayList<IMAFAppointment>();
	
	protected IMAFCalendarMonthViewSelectionListener listener;

	protected IMAFCalendarMonthViewListener monthListener;
		
	/**
	 * IMAFCalendarDataProvider. This is the provider for the data which this 
	 * view displays.
	 * 
	 * @param dataProvider IMAFCalendarDataProvider
	 */
	public void setDataProvider(IMAFCalendarDataProvider dataProvider) {
		// Unlike setViewProvider, null is accepted here. refresh then skips reloading the area.
		this.dataProvider = dataProvider;
		areaA.setDataProvider(dataProvider);
		areaB.setDataProvider(dataProvider);
		refresh();		
	}
	
	/**
	 * Setting a listener class which implements IMAFCalendarMonthViewSelectionListener
	 * 
	 * @param listener IMAFCalendarMonthViewSelectionListener
	 */
	public void setOnSelectionListener(IMAFCalendarMonthViewSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Setting a listener class which implements IMAFCalendarMonthViewListener
	 * 
	 * @param listener IMAFCalendarMonthViewListener
	 */
	public void setMonthListener(IMAFCalendarMonthViewListener listener) {
		this.monthListener = listener;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) {
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
		
	}

	/**
	 * Fires at the start of the out animation, so the month listener hears of the change before
	 * the slide finishes.
	 */
	@Override
	public void onAnimationStart(Animation arg0) {
		if(monthListener != null){
			monthListener.onMonthChanged();
		}
	}

	@Override
	public void onDaySelected(MAFCalendarMonthView monthCal, Date date) {
		if(listener != null){
			listener.onDaySelected(this, date);
		}
	}
	
	@Override
	public void onWeekSelected(MAFCalendarMonthView monthCal, final Date start, final Date end, int weekNo){
		if(listener != null){
			listener.onWeekSelected(this, start, end, weekNo);
		}
	}
	
	/** 
	 * Selects a full date of this month
	 * 
	 * @param date
	 */
	public void selectDayOfMonth(Date date){
		// Moves to the date's month in the default time zone first, so the current area contains
		// the day to select.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		getCurrentArea().selectDayOfMonth(date);
	}
	
	/**
	 * Selects the given day in the current area
	 * 
	 * @param d
	 */
	public void selectDayOfMonth(int d){
	    // Does not change the month. d goes to the current area as given.
	    getCurrentArea().selectDayOfMonth(d);
	}
	
	/** 
	 * Selects the week containing the given date
	 * 
	 * @param date
	 */
	public void selectWeekOfMonth(Date date){
		// Like selectDayOfMonth(Date), this switches to the date's month first.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		getCurrentArea().selectWeekOfMonth(date);
	}
	
	/**
	 * Selects a week of the month for the given day.
	 * 
	 * @param d
	 */
	public void selectWeekOfMonth(int d){
	    getCurrentArea().selectWeekOfMonth(d);
	}
	
	  
	private void updateStyles(){
		setBackgroundColor(cp.getCalendarMonthViewBackground(flavor));
	}
	
	/**
     * set last focused tile again as focus tile.
     */
    public void refocusLastFocusedTile(){
        getCurrentArea().refocusLastFocusedTile();
    }

	/**
	 * Ignored when no selection listener is set; the same holds for onMoreItemsLabelSelected and
	 * onDaySelectedLongClick.
	 */
	@Override
	public void onListItemSelected(IMAFAppointment appointment) {
		if(listener != null){
			listener.onListItemSelected(appointment);
		}
	}

	@Override
	public void onMoreItemsLabelSelected(List<IMAFAppointment> appointments) {
		if(listener != null){
			listener.onMoreItemsLabelSelected(appointments);
		}
	}

	/**
	 * Ignored when no month listener is set; the same holds for onAppointmentCreate.
	 */
	@Override
	public void onMonthChanged() {
		if(monthListener != null){
			monthListener.onMonthChanged();
		}
	}

	@Override
	public void onAppointmentCreate(Date day) {
		if(monthListener != null){
			monthListener.onAppointmentCreate(day);
		}
	}

	@Override
	public void onDaySelectedLongClick(MAFCalendarMonthView monthCal, Date date) {
		if(listener != null){
			listener.onDaySelectedLongClick(this, date);
		}
	}

}
