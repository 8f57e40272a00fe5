/*
 * Holds a day as separate year, month, day-of-month and day-of-week numbers in
 * java.util.Calendar's conventions, where month 0 is January and day of week 1 is Sunday, and
 * converts between that form and Date.
 */
package com.sap.maf.uicontrols.calendar.model;

import java.util.Calendar;
import java.util.Date;

public final class MAFDayInfo {
	public int year;
	public int month;
	public int dayOfMonth;
	public int dayOfWeek;
	
	public static MAFDayInfo create(int year, int month, int dayOfMonth, int dayOfWeek) {
		MAFDayInfo ret = new MAFDayInfo();
		ret.year = year;
		ret.month = month;
		ret.dayOfMonth = dayOfMonth;
		ret.dayOfWeek = dayOfWeek;
		return ret;
	}
	
	/**
	 * Reads the fields in the default time zone and drops the time of day.
	 */
	public static MAFDayInfo create(Date date) {
		MAFDayInfo ret = new MAFDayInfo();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		ret.year = cal.get(Calendar.YEAR);
		ret.month = cal.get(Calendar.MONTH);
		ret.dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		ret.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		return ret;
	}
	
	/**
	 * The returned Date carries the current time of day, because only the date fields are set on a
	 * calendar taken from now.
	 */
	public Date getTime() {
		Calendar cal = Calendar.getInstance();
		// Day of week goes first, so the day of month, set last, decides the date.
		cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return cal.getTime();
	}
}
