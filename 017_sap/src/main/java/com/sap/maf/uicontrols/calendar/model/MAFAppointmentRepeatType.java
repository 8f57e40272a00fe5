/*
 * Enumerates how an appointment repeats: never, daily, weekly, biweekly or monthly.
 */
package com.sap.maf.uicontrols.calendar.model;

public enum MAFAppointmentRepeatType {None, Daily, Weekly, BiWeekly, Monthly};
