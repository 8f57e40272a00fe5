/*
 * Stand-in for the OData value library's LocalDateTime (an outside library that cannot be
 * had here): a date and time without offset. Day of week and day of year follow java.util.Calendar.
 */
package com.sap.xscript.data;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocalDateTime extends DataValue {

	private final GregorianCalendar calendar;
	private final int nano;

	public LocalDateTime(DataType dataType, GregorianCalendar calendar, int nano) {
		super(dataType);
		this.calendar = calendar;
		this.nano = nano;
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getDayOfYear() {
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}

	public int getNano() {
		return nano;
	}
}
