package com.sap.maf.uicontrols.calendar.listview;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

/**
 * Interface that a MAFCalendarListView's cell view should implement to participate in a MAFCalendarListView.
 * 
 * 
 *
 */
public interface IMAFCalendarListViewItem {
	
	/**
	 * Will set the appointment that will be used for the cell.
	 * 
	 * @param appointment
	 */
	public void setAppointment(IMAFAppointment appointment);

}
