/*
 * Receives hide and unhide requests, each naming the affected day.
 */
package com.sap.maf.uicontrols.calendar.listview;

import java.util.Date;

public interface IMAFCalendarListHeaderItemListener {

	public void onHideDay(Date day);
	public void onUnhideDay(Date day);
	
}
