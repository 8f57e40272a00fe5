package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;

/*
 *	IMAFCalendarView should implemented by all custom views intended for MAFCalendarView container. 
 */
interface IMAFCalendarView  {
	
	/**
	 * Sets the date range for the calendar
	 * @param from start date 
	 * @param to end date 
	 */
	public void setDateRange(Date from, Date to);
	
	/**
	 * Sets the date. Depending on the concrete view, the whole range might be changed (i.e. for weekView: week of the date) 
	 * or the range limited to the date (i.e. for DayView: single day)
	 * @param date concrete date 
	 */
	public void setDate(Date date);

}
