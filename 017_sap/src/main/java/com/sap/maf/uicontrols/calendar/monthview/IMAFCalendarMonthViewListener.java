/*
 * Receives month view callbacks for month changes and for requests to create an appointment on a
 * day.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import java.util.Date;

public interface IMAFCalendarMonthViewListener {
	  public void onMonthChanged();
	  public void onAppointmentCreate(Date day);
}
