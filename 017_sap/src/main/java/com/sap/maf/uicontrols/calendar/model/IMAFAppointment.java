/*
 * Defines the read-write contract for an appointment. Time span, title, location, notes,
 * invitation and all-day flags, owning calendar, and repeat and alert types each have a getter and
 * setter pair.
 */
package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;

public interface IMAFAppointment {
	public Date getStartDate();
	public void setStartDate(Date date);
	
	public Date getEndDate();
	public void setEndDate(Date date);

	public String getTitle();
	public void setTitle(String title);
	
	public String getLocation();
	public void setLocation(String location);

	public String getNotes();
	public void setNotes(String notes);
	
	/**
	 * The flag setters take a boxed Boolean, so an implementation that unboxes a null argument
	 * throws NullPointerException.
	 */
	public boolean getIsInvitation();
	public void setIsInvitation(Boolean flag);

	public boolean getIsAllDay();
	public void setIsAllDay(Boolean flag);
	
	public IMAFCalendar getCalendar();
	public void setCalendar(IMAFCalendar cal);
	
	public MAFAppointmentRepeatType getRepeatType(); 
	public void setRepeatType(MAFAppointmentRepeatType type);
	
	public MAFAppointmentAlertType getAlertType();
	public void setAlertType(MAFAppointmentAlertType type);
}
