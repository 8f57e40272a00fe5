/*
 * Exposes a calendar's fill color, border color, display name and ID.
 */
package com.sap.maf.uicontrols.calendar.model;

public interface IMAFCalendar {
	public int getColor();
	public int getBorderColor();
	public String getName();
	public String getID();
}
