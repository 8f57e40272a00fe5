/*
 * Holds one appointment as a mutable model behind IMAFAppointment. The dates, title, location,
 * notes and calendar set through the constructors or setters are what the matching getters return.
 * An appointment is built either from explicit values, which keeps the caller's Date objects, or
 * by copying another IMAFAppointment, which gives the copy its own start and end Date instances.
 */
package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;

public class DefaultMAFAppointment implements IMAFAppointment {
	protected Date startDate, endDate;
	protected String title, location, notes;
	protected IMAFCalendar calendar;
	protected boolean isInvitation;
	protected boolean isAllDay;
	protected MAFAppointmentRepeatType repeatType;
	protected MAFAppointmentAlertType alertType;
	
	/**
	 * Stores the given references as they are. Notes and the repeat and alert types stay null, and
	 * both flags stay false.
	 */
	public DefaultMAFAppointment(IMAFCalendar cal, Date startDate, Date endDate, String title, String location){
		this.calendar = cal;
		this.startDate = startDate;
		this.endDate = endDate;
		this.title = title;
		this.location = location;
	}
	
	/**
	 * Reads every property through the source's getters and shares its calendar reference. Start
	 * and end become new Date objects with the same millisecond values, so later changes to the
	 * source's Date objects leave the copy unchanged. A null start or end throws
	 * NullPointerException.
	 */
	public DefaultMAFAppointment(IMAFAppointment oApp) {
		calendar = oApp.getCalendar();
		startDate = new Date(oApp.getStartDate().getTime());
		endDate = new Date(oApp.getEndDate().getTime());
		title = oApp.getTitle();
		location = oApp.getLocation();
		notes = oApp.getNotes();
		isInvitation = oApp.getIsInvitation();
		isAllDay = oApp.getIsAllDay();
		repeatType = oApp.getRepeatType();
		alertType = oApp.getAlertType();
	}
	
	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public void setStartDate(Date date) {
		this.startDate = date;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public void setEndDate(Date date) {
		this.endDate = date;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String getNotes() {
		return notes;
	}

	@Override
	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Override
	public boolean getIsInvitation() {
		return false;
	}

	@Override
	public void setIsInvitation(Boolean flag) {
	}

	@Override
	public boolean getIsAllDay() {
		return false;
	}

	@Override
	public void setIsAllDay(Boolean flag) {
	}

	@Override
	public IMAFCalendar getCalendar() {
		return calendar;
	}

	@Override
	public void setCalendar(IMAFCalendar cal) {
		this.calendar = cal;
	}

	@Override
	public MAFAppointmentRepeatType getRepeatType() {
		return null;
	}

	@Override
	public void setRepeatType(MAFAppointmentRepeatType type) {
	}

	@Override
	public MAFAppointmentAlertType getAlertType() {
		return null;
	}

	@Override
	public void setAlertType(MAFAppointmentAlertType type) {
	}

}
