package com.sap.maf.uicontrols.calendar.monthview;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

import java.util.Date;
import java.util.List;

/**
 * 
 * Callback for selections in CalendarMonthView
 */
public interface IMAFCalendarMonthViewSelectionListener {

	/**
	 * 
	 * called when a day is selected
	 * To select a day you dont have to press the day entirely.
	 * A single click on the day number will suffice.
	 * 
	 * @param view
	 * @param day
	 */
	void onDaySelected(MAFCalendarMonthView view, Date day);
	
	/**
	 * 
	 * called when a day is long selected
	 * To long select a day you have to press the day entirely.
	 * 
	 * @param view
	 * @param day
	 */
	void onDaySelectedLongClick(MAFCalendarMonthView view, Date day);
	
	/**
	 * 
	 * called when a week is selected
	 * To select a week you dont have to press the weekbar entirely.
	 * A single click on the week number will suffice.
	 * 
	 * @param view
	 * @param startOfWeek
	 * @param endOfWeek
	 * @param week
	 */
	void onWeekSelected(MAFCalendarMonthView view, Date startOfWeek, Date endOfWeek, int week);
	
	/**
	 * Callback for Calendarmonthviewlistview item selected
	 * @param appointment
	 */
	void onListItemSelected(IMAFAppointment appointment);
	
	/**
	 * Callback for more label selected
	 * @param appointments
	 */
	void onMoreItemsLabelSelected(List<IMAFAppointment> appointments);
}
