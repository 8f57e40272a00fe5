/*
 * Serves as both the data provider and the edit listener of the calendar views. Appointments added
 * with add are returned by getAppointments, and each listener callback appends a short line to
 * calls, so tests can compare the whole sequence of calls. A delete also removes the appointment,
 * so a view that reloads afterwards no longer gets it.
 */
package com.sap.maf.uicontrols.calendar;

import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFCalendar;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** A data provider over a list of appointments, and an appointment listener that records its calls. */
public class CalendarTestData implements IMAFCalendarDataProvider, IMAFAppointmentListener {

	/**
	 * Every appointment built here belongs to this calendar, so views can be checked against its
	 * colour.
	 */
	public static final DefaultMAFCalendar WORK = new DefaultMAFCalendar("Work", "work", 0xFF3366CC);

	public final List<IMAFAppointment> appointments = new ArrayList<IMAFAppointment>();
	public final List<String> calls = new ArrayList<String>();

	/** month 1-based */
	public static Date date(int year, int month, int day, int hour, int minute) {
		// GregorianCalendar months are 0-based, hence month - 1. The date is built in the default
		// time zone in effect at the time of the call.
		return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
	}

	public IMAFAppointment add(String title, Date start, Date end) {
		IMAFAppointment app = new DefaultMAFAppointment(WORK, start, end, title, "Room 1");
		appointments.add(app);
		return app;
	}

	public List<IMAFAppointment> getAppointments(Date start, Date end) {
		List<IMAFAppointment> found = new ArrayList<IMAFAppointment>();
		for (IMAFAppointment app : appointments) {
			// Keeps appointments whose start lies in [start, end], inclusive at both ends. Only
			// the start date is compared, so an appointment that began before start is left out
			// even if it runs into the range.
			if (!app.getStartDate().before(start) && !app.getStartDate().after(end)) {
				found.add(app);
			}
		}
		return found;
	}

	public void onEditAppointment(IMAFAppointment oldAppointment, IMAFAppointment newAppointment) {
		calls.add("moved " + oldAppointment.getTitle());
	}

	public void onEditAppointment(IMAFAppointment appointment) {
		calls.add("edit " + appointment.getTitle());
	}

	public void onDeleteAppointment(IMAFAppointment appointment) {
		calls.add("delete " + appointment.getTitle());
		appointments.remove(appointment);
	}

	public IMAFAppointment onCreateAppointment(Date startTime, Date endTime) {
		calls.add("create");
		// Creates nothing and returns null after recording the call.
		return null;
	}
}
