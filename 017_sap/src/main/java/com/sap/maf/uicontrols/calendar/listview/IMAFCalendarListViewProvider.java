package com.sap.maf.uicontrols.calendar.listview;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

import java.util.Date;

/**
 * Interface that should implemented by the providers of MAFCalendarListView.
 * 
 * 
 *
 */
public interface IMAFCalendarListViewProvider {
	
	/**
	 * Called when a new header item is needed to be created for MAFCalendarListView.
	 * @param date The date that the header item is wanted.
	 * @return The view for the header item.
	 */
	public MAFCalendarListHeaderView getHeaderItem(Date date);
	
	/**
	 * Called when a new cell item is needed to be created for MAFCalendarListView.
	 * @param appointment The appointment of which the cell is wanted.
	 * @return The view for the cell item.
	 */
	public MAFCalendarListCellView getCellItem(IMAFAppointment appointment);
}
