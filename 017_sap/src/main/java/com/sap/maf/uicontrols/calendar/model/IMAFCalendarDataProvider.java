/*
 * Supplies the appointments that fall in a given start-to-end date range.
 */
package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;
import java.util.List;

public interface IMAFCalendarDataProvider {
	List<IMAFAppointment> getAppointments(Date startDate, Date endDate);
}
