/*
 * Stand-in for the OData value library's GlobalDateTime (an outside library that cannot be
 * had here): a date and time with an offset from UTC, in the calendar's time zone.
 */
package com.sap.xscript.data;

import java.util.GregorianCalendar;

public class GlobalDateTime extends LocalDateTime {

	public GlobalDateTime(DataType dataType, GregorianCalendar calendar, int nano) {
		super(dataType, calendar, nano);
	}
}
