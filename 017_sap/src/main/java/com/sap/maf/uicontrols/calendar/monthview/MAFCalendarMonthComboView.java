/*
 * Pairs a month grid with an appointment list, both inflated from one layout, and keeps them in
 * step. Picking a day sets the list to that day's bounds, and changing the month empties the list.
 * The combo registers itself as the month view's selection, month and focus listener and relays
 * day, week, list item, more-label, month-change and appointment-create callbacks to the listeners
 * a caller sets. One data provider is handed to both child views.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.listview.IMAFCalendarListViewSelectionListener;
import com.sap.maf.uicontrols.calendar.listview.MAFCalendarListView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MAFCalendarMonthComboView extends LinearLayout implements
		IMAFCalendarMonthViewSelectionListener, IMAFCalendarMonthViewListener, View.OnFocusChangeListener {

	protected Context context;
	protected MAFCalendarMonthView monthView;
	protected MAFCalendarListView listView;
	protected IMAFCalendarDataProvider dataProvider;
	protected View gutterView;
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	protected String flavor = "Default";
	/**
	 * Receives the relayed day, week, list item and more-label callbacks; it may be null.
	 */
	protected IMAFCalendarMonthViewSelectionListener listener;
	/**
	 * Only stored here and passed to the list view; this class never calls it.
	 */
	protected IMAFCalendarListViewSelectionListener selectionListener;
	/**
	 * Receives the relayed month-change and appointment-create callbacks and is set through
	 * setMonthListener.
	 */
	private IMAFCalendarMonthViewListener monthviewListener;

	/**
	 * flavor is set before init so that updateStyles uses it, and a null flavor keeps Default.
	 * init must run before setDataProvider, which relies on the child views that init finds.
	 */
	public MAFCalendarMonthComboView(Context context,
			IMAFCalendarDataProvider dataProvider, String flavor) {
		super(context);
		this.context = context;
		this.dataProvider = dataProvider;
		if (flavor != null) {
			this.flavor = flavor;
		}
		
		init(context);
		setDataProvider(dataProvider);
	}
	
	/**
	 * Sets no data provider; a caller supplies one through setDataProvider.
	 */
	public MAFCalendarMonthComboView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		cp = MAFColorPalette.getInstance();
		this.context = context;
		// Inflating with this as root attaches the layout's children to the combo, so the
		// findViewById calls below search them.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(MAFCalendarHelper.getLayout(context, "maf_calendar_monthcomboview"), this);
		monthView = (MAFCalendarMonthView) view.findViewById(MAFCalendarHelper.getId(context, "MAFCalendarMonthComboViewMonth"));
		monthView.setOnSelectionListener(this);
		monthView.setMonthListener(this);
		monthView.setFocusable(true);
		monthView.setFocusableInTouchMode(true);
		monthView.setOnFocusChangeListener(this);
		listView = (MAFCalendarListView)view.findViewById(MAFCalendarHelper.getId(context, "MAFCalendarMonthComboViewList"));
		listView.setShowDayHeaders(false);
		listView.setOnFocusChangeListener(this);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setNextFocusUpId(monthView.getId());
		setOnFocusChangeListener(this);
		int ori = getResources().getConfiguration().orientation;
		// The layout's own navigation bar is handed to the month view as an external one only in
		// landscape.
		if(ori == Configuration.ORIENTATION_LANDSCAPE) {
			//getting the navibar and setting the external one via setExternalNaviBar()
			MAFCalendarMonthViewNavigationBar naviBar = (MAFCalendarMonthViewNavigationBar) view.findViewById(MAFCalendarHelper.getId(context, "maf_monthview_navibar"));	
			monthView.setExternalNaviBar(naviBar);	
		}
		
		updateStyles();
	}
	
	public void selectDayOfMonth(Date date) {
		monthView.selectDayOfMonth(date);
		// The list shows the span between the day's floor and ceiling bounds from MAFDateHelper.
		Date dayStart = MAFDateHelper.getDayBoundaryFloor(date);
		Date dayEnd = MAFDateHelper.getDayBoundaryCeil(date);
		listView.setDateRange(dayStart, dayEnd);
	}
	
	public void selectDayOfMonth(int d) {
		monthView.selectDayOfMonth(d);
		
		// Builds the date from the month view's shown year and month, day d and the current time
		// of day. Calendar is lenient by default, so d 32 in a 31-day month gives the 1st of the
		// next month.
		Calendar cal = Calendar.getInstance();
		cal.set(monthView.getYear(),monthView.getMonth(),d);
		Date date = cal.getTime();
		
		Date dayStart = MAFDateHelper.getDayBoundaryFloor(date);
		Date dayEnd = MAFDateHelper.getDayBoundaryCeil(date);
		listView.setDateRange(dayStart, dayEnd);

	}
	
	public void setDataProvider(IMAFCalendarDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		monthView.setDataProvider(dataProvider);
		listView.setDataProvider(dataProvider);
		// Starts the grid on the first day of the shown month.
		monthView.selectDayOfMonth(1);
	}
	
	public void set(int year, int month) {
		monthView.set(year, month);
		clearList();
	}
	
	public int getYear() {
		return monthView.getYear();
	}

	public int getMonth() {
		return monthView.getMonth();
	}
	
	@Override
	public void onDaySelected(MAFCalendarMonthView view, Date day) {
		// The list range is updated before the caller's listener runs. The listener receives this
		// combo's month view, not the view argument.
		Date dayStart = MAFDateHelper.getDayBoundaryFloor(day);
		Date dayEnd = MAFDateHelper.getDayBoundaryCeil(day);
		listView.setDateRange(dayStart, dayEnd);
		
		if(listener != null){
			listener.onDaySelected(monthView, day);
		}
	}

	@Override
	public void onWeekSelected(MAFCalendarMonthView view, Date start, Date end, int week) {
		if(listener != null) {
			listener.onWeekSelected(monthView, start, end, week);
		}
	}

	/**
	 * Start lies one millisecond after end, an inverted range that contains no instant.
	 */
	private void clearList() {
		listView.setDateRange(new Date(1), new Date(0));
	}

	/**
	 * Long clicks stop here and are not relayed.
	 */
	@Override
	public void onDaySelectedLongClick(MAFCalendarMonthView view, Date day) {

	}

	@Override
	public void onMonthChanged() {
		clearList();
		// Asks for a new layout pass after the month switch, before the caller is told of the
		// change.
		requestLayout();
		if(monthviewListener != null){
			monthviewListener.onMonthChanged();
		}
	}
	
	public void setOnMonthSelectionListener(IMAFCalendarMonthViewSelectionListener listener) {
		this.listener = listener;
	}
	
	public void setOnListSelectionListener(IMAFCalendarListViewSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
		listView.setOnSelectionListener(this.selectionListener);
	}
	
	private void updateStyles() {
		cp = MAFColorPalette.getInstance();
		setBackgroundColor(cp.getCalendarListViewCellBackgroundColor(flavor));
		
		if (gutterView != null) {
			gutterView.setBackgroundColor(cp.getCalendarMonthViewBackground(flavor));
		}
	}
	
	@Override
	public void onListItemSelected(IMAFAppointment appointment) {
		if(listener != null) {
			listener.onListItemSelected(appointment);
		}
	}

	@Override
	public void onMoreItemsLabelSelected(List<IMAFAppointment> appointments) {
		if(listener != null) {
			listener.onMoreItemsLabelSelected(appointments);
		}
	}
	
	public void refresh()
	{
		monthView.refresh();
		invalidate();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// This listener is set on the month view, the list and the combo itself, but only the
		// month view gaining focus acts, by refocusing its last focused tile.
		if(view == monthView && hasFocus) {
			monthView.refocusLastFocusedTile();
		}
	}
	
	/**
	 * Finds the month view again by its layout ID, registers this combo as its month listener and
	 * keeps the caller's listener. Month changes therefore still clear the list before they are
	 * relayed.
	 */
	public void setMonthListener(IMAFCalendarMonthViewListener listener) {
        MAFCalendarMonthView mv = (MAFCalendarMonthView) this.findViewById(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.id, "MAFCalendarMonthComboViewMonth"));
        mv.setMonthListener(this);
        monthviewListener = listener;
    }

	@Override
	public void onAppointmentCreate(Date day) {
		if(monthviewListener != null) {
			monthviewListener.onAppointmentCreate(day);
		}
	}

}
