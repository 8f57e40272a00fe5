/*
 * Stand-in for the OData value library's LocalTime (an outside library that cannot be had
 * here): a time of day.
 */
package com.sap.xscript.data;

public class LocalTime extends DataValue {

	private final int hour;
	private final int minute;
	private final int second;
	private final int nano;

	public LocalTime(DataType dataType, int hour, int minute, int second, int nano) {
		super(dataType);
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.nano = nano;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public int getNano() {
		return nano;
	}
}
