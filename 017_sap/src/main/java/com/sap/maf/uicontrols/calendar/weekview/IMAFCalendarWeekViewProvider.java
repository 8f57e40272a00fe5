package com.sap.maf.uicontrols.calendar.weekview;

import android.view.View;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

/**
 * Supplies the view that the week view shows for each appointment.
 */
public interface IMAFCalendarWeekViewProvider {
	/**
	 * Returns the view to show for the given appointment.
	 * 
	 * @param appointment
	 * @return
	 */
	public View getAppointmentClientView(IMAFAppointment appointment);
}
