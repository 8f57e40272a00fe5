/*
 * Carries an input string together with the locale and time zone meant for it, as a plain value
 * holder for date-time formatting input. Each constructor that leaves out the locale or time zone
 * fills it from Locale.getDefault or TimeZone.getDefault when the object is built.
 */
package com.sap.maf.tools.formatterapi;

import java.util.Locale;
import java.util.TimeZone;

public class MAFDateTime {

	private String inputStr;
	private Locale locale;
	private TimeZone timeZone;
	public MAFDateTime(String inp) {
		super();
		this.inputStr = inp;
		this.locale = Locale.getDefault();
		this.timeZone = TimeZone.getDefault();
	}
	public MAFDateTime(String inp, TimeZone tz) {
		super();
		this.inputStr = inp;
		this.timeZone = tz;
		this.locale = Locale.getDefault();
	}
	public MAFDateTime(String inp, Locale lc, TimeZone tz) {
		super();
		this.inputStr = inp;
		this.timeZone = tz;
		this.locale = lc;		
	}
	
	public MAFDateTime(String inp, Locale lc) {
		super();
		this.inputStr = inp;
		this.locale = lc;
		this.timeZone = TimeZone.getDefault();
	}
	/**
	 * Returns false when any of the three fields is null, which an explicit null argument or
	 * setter can cause.
	 */
	public boolean checkVars()
	{
		if (inputStr == null || timeZone == null || locale == null)
		{
			return false;
		}
		else
			return true;

	}
	public Locale getLocale() {
		return locale;
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	public TimeZone getTimezone() {
		return timeZone;
	}
	public void setTimezone(TimeZone timezone) {
		this.timeZone = timezone;
	}
	public String getInputstr() {
		return inputStr;
	}
	public void setInputstr(String inputstr) {
		this.inputStr = inputstr;
	}
}
