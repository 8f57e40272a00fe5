/*
 * Lets a month view item be told which day it shows.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import java.util.Date;

public interface IMAFCalendarMonthViewItem {
	public void setDay(Date day);
}
