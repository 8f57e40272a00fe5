/*
 * Callbacks for a tap or a long press on one appointment row.
 */
package com.sap.maf.uicontrols.calendar.listview;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

public interface IMAFCalendarListViewSelectionListener {

	void onAppointmentSelected(IMAFAppointment appointment);
	void onAppointmentLongPressed(IMAFAppointment appointment);
}
