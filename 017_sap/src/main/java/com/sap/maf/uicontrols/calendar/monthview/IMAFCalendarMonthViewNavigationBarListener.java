/*
 * Receives next-month and previous-month requests from a navigation bar.
 */
package com.sap.maf.uicontrols.calendar.monthview;

interface IMAFCalendarMonthViewNavigationBarListener {
	public void onNextMonth();
	public void onPrevMonth();
}
