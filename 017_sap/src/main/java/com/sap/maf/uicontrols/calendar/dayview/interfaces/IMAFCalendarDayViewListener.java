package com.sap.maf.uicontrols.calendar.dayview.interfaces;

import java.util.Date;

/**
 * A calendar Day view change listener.
 * 
 * 
 */
public interface IMAFCalendarDayViewListener {
	
	/**
	 * Called whenever day view should shows a new day.
	 * 
	 * @param from
	 *            New start displayed date.
	 * @param to
	 *            New end displayed date.
	 */
	public void onDayChanged(Date from, Date to);

}
