package com.sap.maf.uicontrols.calendar.model;

import java.util.Date;

public interface IMAFAppointmentListener {
		/**
		 * 
		 * used by viewholder when appointments are drag & dropped or resized
		 * @param oldAppointment
		 * @param newAppointment
		 */
		void onEditAppointment(IMAFAppointment oldAppointment, IMAFAppointment newAppointment);
		
		/**
		 * 
		 * used to allow appointments to be selected
		 * @param appointment
		 */
		void onEditAppointment(IMAFAppointment appointment);

		/**
		 * 
		 * Called by viewholder to delete an appointment. The app should remove the appointment progmatically and implement undo.
		 * @param appointment Appointment to delete
		 */
		void onDeleteAppointment(IMAFAppointment appointment);

		/**
		 * Receives the start and end of the span to create, and returns the appointment made for
		 * that span.
		 */
		IMAFAppointment onCreateAppointment(Date startTime, Date endTime);
		
}
