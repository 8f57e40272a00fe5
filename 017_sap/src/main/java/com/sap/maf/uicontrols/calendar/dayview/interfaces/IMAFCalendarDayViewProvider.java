package com.sap.maf.uicontrols.calendar.dayview.interfaces;

import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

/**
 * A calendar Day view data source provider.
 * 
 * 
 */
public interface IMAFCalendarDayViewProvider {

	/**
	 * Called when a Day View Client View is needed for the given appointment.
	 * Allows the creation of your own day view appointment client view. To do
	 * so simply extend MAFAppointmentView class.
	 * 
	 * @param apt
	 * @return new MAFAppointmentView object.
	 */
	public MAFAppointmentView getAppointmentClientView(IMAFAppointment apt);
}
