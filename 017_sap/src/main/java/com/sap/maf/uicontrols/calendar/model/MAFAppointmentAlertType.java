/*
 * Enumerates the alert choices an appointment can carry, from None to two days.
 */
package com.sap.maf.uicontrols.calendar.model;

public enum MAFAppointmentAlertType {None, Minutes5, Minutes15, Minutes30, OneHour, TwoHours, OneDay, TwoDays, OnTime};
