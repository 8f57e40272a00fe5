/*
 * Stand-in for the OData value library's LocalDate (an outside library that cannot be had
 * here): a date without time (month 1 to 12).
 */
package com.sap.xscript.data;

public class LocalDate extends DataValue {

	private final int year;
	private final int month;
	private final int day;

	public LocalDate(DataType dataType, int year, int month, int day) {
		super(dataType);
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
