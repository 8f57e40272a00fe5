package com.sap.maf.tools.formatters;

import android.content.Context;

import com.sap.maf.tools.formatterapi.MAFFormatter;
import com.sap.maf.utilities.logger.MAFLogger;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MAFDateTimeFormatter implements MAFFormatter {
	//log tag for logger used for this class
	private final static String mLogTag = "MAFDateTimeFormatter";
	/**
	 * Captured once at class initialization, so a later TimeZone.setDefault does not change how
	 * strings are parsed here. The DateFormat instances created per call do follow the new
	 * default.
	 */
	private static final TimeZone DEFAULT_TIMEZONE = TimeZone.getDefault();
	private static final String PATTERN_DIGIT = "\\d";
	
	/**
	 * Tried in this order. The digit count selects candidates: 8, 4,
	 * 17, 14, 12, 6, 9 and 6 digits respectively.
	 */
	private static final String[] DATE_PATTERNS = new String[] { "yyyyMMdd", "HHmm", "yyyyMMddHHmmssSSS",
		                                                         "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMM",
		                                                         "HHmmssSSS", "HHmmss" };
	/**
	 * This list is shared by every caller and instance: addFormatPattern, setFormatPatterns and
	 * resetFormatPatterns change it for everyone.
	 */
	private static final LinkedList<String> patterns = new LinkedList<String>();
	private static final String DEFAULT_PATTERN = "yyyyMMddHHmmssSSS";
	
	/**
	 * These fields are static, so setup or format(Map) on any instance changes mode, style and
	 * params for all instances. mode takes the DATE_MODE_* values 0 to 5. style must be a
	 * DateFormat style constant for modes 0 to 2.
	 */
	private static int mode = 0;
	private static int style = DateFormat.FULL;
	private static int params = 1; //1=date, 2=date/locale, 3=date/locale/timezone
	
	// keys for the parameter list used for formatting
	public static final String DATE_STYLE = "DATE_STYLE";
	public static final String DATE_MODE = "DATE_MODE";
	public static final String DATE_PARAMS = "DATE_PARAMS";

	// modes supported for styling 
	public static final String DATE_MODE_DATE = "0";
	public static final String DATE_MODE_DATETIME = "1";
	public static final String DATE_MODE_TIME = "2";
	public static final String DATE_MODE_TOUTC = "3";
	public static final String DATE_MODE_TO24 = "4";
	public static final String DATE_MODE_TOAMPM = "5";

	// constant for the predefined styling patterns 
	public static final String PAT_FULL = "FULL";
	public static final String PAT_LONG = "LONG";
	public static final String PAT_MED = "MED";
	public static final String PAT_SHORT = "SHORT";

	public static final String PAT_D = "D";
	public static final String PAT_DL = "DL";
	public static final String PAT_DLT = "DLT";

	// tokens to be used within the styling pattern for identifying mode
	public static final String PAT_DATE = "DATE";
	public static final String PAT_DATETIME = "DATETIME";
	public static final String PAT_TIME = "TIME";
	public static final String PAT_2UTC = "2UTC";
	public static final String PAT_24H = "24H";
	public static final String PAT_AMPM = "AMPM";

	// names for the Map-keys within the parameter list
	public static final String inputStr = "InputString";
	public static final String locale = "Locale";
	public static final String timeZone = "TimeZone";


	static {
		// Copies the array into the mutable list; resetFormatPatterns repeats this to restore the
		// same order.
		for (String pattern : DATE_PATTERNS) {
			patterns.add(pattern);
		}
	}

	/**
	 * Keeps only the digits, in order, so separators never matter. For example, "2024-01-15 09:30"
	 * becomes "202401150930", twelve digits, which only yyyyMMddHHmm fits among the defaults.
	 * Without UNICODE_CHARACTER_CLASS, \d matches only ASCII 0-9. Input with no digits yields an
	 * empty string, which no default pattern fits.
	 */
	private static String getNormalizedPattern(String pattern) {
		MAFLogger.d(mLogTag, "Normalizing pattern");
		StringBuilder sb = new StringBuilder();
		Pattern p = Pattern.compile(PATTERN_DIGIT);
		Matcher m = p.matcher(pattern);

		while (m.find()) {
			sb.append(m.group());
		}

		return sb.toString();
	}

	/**
	 * Reads the digits of value in timeZone with non-lenient SimpleDateFormats and returns null
	 * when no pattern fits. timeZone must not be null, because the log line calls getDisplayName
	 * before anything else.
	 */
	private static Date getDateFromString(String value, TimeZone timeZone) {
		MAFLogger.d(mLogTag, "Parsing fate from string value: " + value + ", "
				+ timeZone.getDisplayName());
		Date d = null;
		
		// normalize the value to only pick up the numbers
		value = getNormalizedPattern(value);

		// Only patterns whose length equals the digit count are tried, and the first that parses
		// wins. With the defaults, six digits fit both yyyyMM and HHmmss, and yyyyMM comes first.
		for (int i = 0; i < patterns.size(); i++) {
			String pattern = patterns.get(i);
			SimpleDateFormat df;

			try {
				if (pattern.length() == value.length()) {
					df = new SimpleDateFormat(pattern);
					df.setLenient(false);
					df.setTimeZone(timeZone);
					d = df.parse(value);
					MAFLogger.d(mLogTag, "date parsed with the pattern '"
							+ pattern + "'");
					break;
				}
			} catch (ParseException e) {
				MAFLogger.d(mLogTag, "date can not be parsed with the pattern '" + pattern
						+ "' -> go to next one");
				continue;
			} catch (IllegalArgumentException e) {
				// A pattern SimpleDateFormat rejects ends the whole search with null.
				MAFLogger.wtf(
						mLogTag,
						"Pattern " + pattern
								+ " is not usable in SimpleDateFormat!");
				return null;
			}
		}

		if (d == null) {
			MAFLogger.e(
					mLogTag,
					"date '" + value
							+ "' can not be parsed with any known pattern.");
		}

		return d;
	}

	/**
	 * The same style is used for both the date and the time part.
	 */
	private static String format(Date dateTime, Locale locale, int style) {
		Locale locLocale = checkLocale(locale);
		DateFormat df = DateFormat.getDateTimeInstance(style, style,
				locLocale);
		return formatWithFormatter(dateTime, locLocale, df);
	}

	private static String formatDate(Date dateTime, Locale locale, int style) {
		Locale locLocale = checkLocale(locale);
		DateFormat df = DateFormat.getDateInstance(style, locLocale);
		return formatWithFormatter(dateTime, locLocale, df);
	}

	private static String formatTime(Date dateTime, Locale locale, int style) {
		Locale locLocale = checkLocale(locale);
		DateFormat df = DateFormat.getTimeInstance(style, locLocale);
		return formatWithFormatter(dateTime, locLocale, df);
	}

	private static String formatTimeWithPreference(Date dateTime, Locale locale, int style, Context appCtx) {
		Locale locLocale = checkLocale(locale);
		// The locale and style choose the fields; the user's 12/24-hour setting chooses the hour.
		String skeleton = (android.text.format.DateFormat.is24HourFormat(appCtx) ? "Hm" : "hm")
				+ (style == DateFormat.SHORT ? "" : "s")
				+ (style == DateFormat.FULL ? "zzzz" : style == DateFormat.LONG ? "z" : "");
		DateFormat df = new SimpleDateFormat(
				android.text.format.DateFormat.getBestDateTimePattern(locLocale, skeleton), locLocale);
		return formatWithFormatter(dateTime, locLocale, df);
		
	}
	
	
	/**
	 * Null falls back to the default locale at call time. The public overloads that take a locale
	 * reject null before reaching here, so only the overloads without one use this fallback.
	 */
	private static Locale checkLocale(Locale locale) {
		Locale locLocale = locale;
		if (locLocale == null) {
			MAFLogger
					.w(mLogTag, "Locale is null, using default locale");
			locLocale = Locale.getDefault();
		}

		return locLocale;
	}

	/**
	 * A null value returns null, though the public callers check for that first. A null formatter
	 * throws InvalidParameterException, which is an IllegalArgumentException. locale must not be
	 * null because the log line calls getCountry.
	 */
	private static String formatWithFormatter(Date value, Locale locale,
			DateFormat formatter) {

		if (value == null) {
			MAFLogger.w(mLogTag, "Date or Time is null");
			return null;
		}
		
		if (formatter == null) {
			throw new InvalidParameterException("DateFormat parameter must not be null!");
		}
		
		DateFormat sdf = null;

		MAFLogger.d(mLogTag,
				"format " + value.toString() + 
				"," + locale.getCountry());
		
		
		try {
			sdf = (SimpleDateFormat) formatter;
		} catch (ClassCastException e) {
			sdf = formatter;
		}
		
		return sdf.format(value);
	}

	/**
	 * Output is always 17 digits, e.g. 15 Jan 2024 09:30:00.000 gives "20240115093000000".
	 * getDateFromString reads this back with yyyyMMddHHmmssSSS, the only 17-character default
	 * pattern.
	 */
	private static String formatToDefaultPattern(Date dateTime) {
		MAFLogger.d(mLogTag, "formatting with default patter");
		SimpleDateFormat f = new SimpleDateFormat(DEFAULT_PATTERN);
		f.setTimeZone(DEFAULT_TIMEZONE);
		return f.format(dateTime);
	}

	/**
	 * Tries each style from SHORT to FULL with the default locale and zone. The loop never breaks,
	 * and a failed parse leaves retValue as it was, so the last style that parses wins. Returns
	 * null if none do.
	 */
	private static Date convertToUTC(String dateTime) {
		java.util.Date retValue = null;
		int available[] = { DateFormat.SHORT, DateFormat.MEDIUM,
				DateFormat.LONG, DateFormat.FULL };
		for (int i = 0; i < available.length; i++) {
			DateFormat sdf = DateFormat
					.getDateTimeInstance(available[i], available[i]);
			// Strict parsing, so out-of-range fields are rejected instead of rolled over.
			sdf.setLenient(false);

			try {
				retValue = sdf.parse(dateTime);
			} catch (ParseException e) {
				MAFLogger.w(mLogTag, e.getMessage());
			}
		}
		return retValue;
	}

	/**
	 * Check input parameter for format date time function.
	 * 
	 * @param dateTime
	 */
	private static void checkInputDateTime(String dateTime) {
		// Blank and whitespace-only input is rejected. Any other text passes, even with no digits,
		// and is then returned unchanged by the callers because it cannot be parsed.
		if (dateTime == null || dateTime.trim().length() == 0) {			
			MAFLogger.e(mLogTag,
					"Parameter dateTime cannot be null or empty");
			throw new IllegalArgumentException(
					"Parameter dateTime cannot be null or empty");
		}
	}

	/**
	 * Check style parameter for format date time function.
	 * 
	 * @param dateStyle
	 */
	private static void checkInputDateStyle(int dateStyle) {
		// Accepts only FULL, LONG, MEDIUM and SHORT. This is the only check a style set through
		// setup gets, and modes 3 to 5 never run it.
		if (DateFormat.FULL != dateStyle && DateFormat.LONG != dateStyle
				&& DateFormat.MEDIUM != dateStyle
				&& DateFormat.SHORT != dateStyle) {
			MAFLogger.e(mLogTag, "Invalid dateStyle parameter");
			throw new IllegalArgumentException("Invalid dateStyle parameter");
		}
	}

	/**
	 * Check locale parameter for format date time function.
	 * 
	 * @param locale
	 */
	private static void checkInputLocale(Locale locale) {
		if (locale == null) {
			MAFLogger.e(mLogTag,
					"Parameter locale cannot be null");
			throw new IllegalArgumentException("Parameter locale cannot be null");
		}
	}

	/**
	 * Check timeZone parameter for format date time function.
	 * 
	 * @param timeZone
	 */
	private static void checkInputTimeZone(TimeZone timeZone) {
		if (timeZone == null) {
			MAFLogger.e(mLogTag,
					"Parameter timeZone cannot be null");
			throw new IllegalArgumentException(
					"Parameter timeZone cannot be null");
		}
	}

	/**
	 * Format a date time as specified.
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters. The
	 *         date string is interpreted in the default time zone
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 */
	public static String formatDateTime(String dateTime, int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, DEFAULT_TIMEZONE);

		// When no pattern fits, the input string itself is returned unchanged rather than null or
		// an exception.
		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			// Passing null makes checkLocale fall back to Locale.getDefault().
			formattedDate = format(dateValue, null, dateStyle);
		}

		return formattedDate;
	}

	/**
	 * Format a date time as specified.
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param theLocale
	 *            The locale used for formatting
	 * @param timeZone
	 *            The time zone in which the given date time string is
	 *            interpreted.
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters.
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty string value
	 * @throws IllegalArgumentException
	 *             If given locale is null
	 * @throws IllegalArgumentException
	 *             If given timeZone is null
	 * 
	 */
	public static String formatDateTime(String dateTime, Locale theLocale,
			TimeZone timeZone, int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		checkInputLocale(theLocale);
		checkInputTimeZone(timeZone);

		String formattedDate = null;

		// timeZone only governs how the digits are read. format(...) never sets a zone on its
		// DateFormat, so the text is rendered in the default zone at call time.
		Date dateValue = getDateFromString(dateTime, timeZone);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = format(dateValue, theLocale, dateStyle);
		}

		return formattedDate;
	}

	/**
	 * Format a date time as specified locale
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param theLocale
	 *            The locale used for formatting
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters. The
	 *         date string is interpreted in the default time zone
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 *             If given locale is null.
	 */
	public static String formatDateTime(String dateTime, Locale theLocale,
			int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		checkInputLocale(theLocale);

		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, DEFAULT_TIMEZONE);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = format(dateValue, theLocale, dateStyle);
		}

		return formattedDate;
	}

	/**
	 * Format a date
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters. The
	 *         date string is interpreted in the default time zone
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 */
	public static String formatDate(String dateTime, int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, DEFAULT_TIMEZONE);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = formatDate(dateValue, null, dateStyle);
		}

		return formattedDate;
	}

	/**
	 * Format a date as specified.
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param theLocale
	 *            The locale used for formatting
	 * @param timeZone
	 *            The time zone in which the given date time string is
	 *            interpreted.
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters.
	 * @throws IllegalArgumentException
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 *             If given dateTime is null or empty string value.
	 *             If given locale is null.
	 *             If given timeZone is null.
	 */
	public static String formatDate(String dateTime, Locale theLocale,
			TimeZone timeZone, int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		checkInputLocale(theLocale);
		checkInputTimeZone(timeZone);

		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, timeZone);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = formatDate(dateValue, theLocale, dateStyle);
		}

		return formattedDate;
	}

	/**
	 * Format a date as specified by the locale
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param theLocale
	 *            The locale used for formatting
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters. The
	 *         date string is interpreted in the default time zone
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 *             If given locale is null.
	 */
	public static String formatDate(String dateTime, Locale theLocale,
			int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		checkInputLocale(theLocale);

		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, DEFAULT_TIMEZONE);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = formatDate(dateValue, theLocale, dateStyle);
		}

		return formattedDate;
	}

	/**
	 * Format a time
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters. The
	 *         date string is interpreted in the default time zone
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 *
	 */
	public static String formatTime(String dateTime, int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, DEFAULT_TIMEZONE);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = formatTime(dateValue, null, dateStyle);
		}

		return formattedDate;
	}

	/**
	 * Format a time
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param theLocale
	 *            The locale used for formatting
	 * @param timeZone
	 *            The time zone in which the given date time string is
	 *            interpreted.
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters.
	 * @throws IllegalArgumentException
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 *             If given dateTime is null or empty string value.
	 *             If given locale is null.
	 *             If given timeZone is null.
	 */
	public static String formatTime(String dateTime, Locale theLocale,
			TimeZone timeZone, int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		checkInputLocale(theLocale);
		checkInputTimeZone(timeZone);

		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, timeZone);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = formatTime(dateValue, theLocale, dateStyle);
		}

		return formattedDate;
	}

	/**
	 * Format a time
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @param theLocale
	 *            The locale used for formatting
	 * @param dateStyle
	 *            The date is formatted in the way that follows exact one of the
	 *            sample date style defined in DateFormat
	 * @return String of the date time formatted with given parameters. The
	 *         date string is interpreted in the default time zone
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 *             If given locale is null.
	 */
	public static String formatTime(String dateTime, Locale theLocale,
			int dateStyle) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		checkInputLocale(theLocale);

		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, DEFAULT_TIMEZONE);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = formatTime(dateValue, theLocale, dateStyle);
		}

		return formattedDate;
	}

	
	/**
	 * Format a time with the given locale and style. The date string is
	 * interpreted in the default time zone.
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 *             If given dateStyle is not one of the DateFormat standard styles.
	 *             If given locale is null.
	 */
	public static String formatTime(String dateTime, Locale theLocale,
			int dateStyle, Context appCtx) {
		checkInputDateTime(dateTime);
		checkInputDateStyle(dateStyle);
		checkInputLocale(theLocale);

		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, DEFAULT_TIMEZONE);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {
			formattedDate = formatTimeWithPreference(dateValue, theLocale, dateStyle, appCtx);
		}

		return formattedDate;
	}
	
	
	/**
	 * Format a time in 24 hours
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @return String of the date time formatted with given parameters. The
	 *         date string is interpreted in the default time zone
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 *
	 */
	public static String formatTime24(String dateTime) {
		return formatTimeSimple(dateTime, "H:mm");
	}
	
	
	/**
	 * Format a time in AM PM mode
	 * 
	 * @param dateTime
	 *            String of the date time. The format of the string can be in
	 *            any array pattern of month,day, hours, minutes
	 * @return String of the date time formatted with given parameters. The
	 *         date string is interpreted in the default time zone
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 */
	public static String formatTimeAMPM(String dateTime) {
		return formatTimeSimple(dateTime, "h:mm a");
	}


	/**
	 * No style check applies here. The pattern is rendered with a SimpleDateFormat in the default
	 * locale and the current default zone. For example, "1405" parses with HHmm to 14:05, giving
	 * "14:05" for H:mm and, in an English locale, "2:05 PM" for h:mm a.
	 */
	private static String formatTimeSimple(String dateTime, String pattern) {
		checkInputDateTime(dateTime);
		String formattedDate = null;

		Date dateValue = getDateFromString(dateTime, DEFAULT_TIMEZONE);

		if (dateValue == null) {
			MAFLogger.w(mLogTag, "Date value is null");
			formattedDate = dateTime;
		} else {

			SimpleDateFormat df = new SimpleDateFormat(pattern);

			// Format with the given pattern
			formattedDate = df.format(dateValue);
		}

		return formattedDate;
	}

	/**
	 * Parses a localized date time and returns it in the default pattern.
	 * 
	 * @param dateTime
	 *            String of the date time in one of the locale's standard date
	 *            time styles
	 * @return String of the date time in the pattern yyyyMMddHHmmssSSS, or the
	 *         given string if it can not be parsed
	 * @throws IllegalArgumentException
	 *             If given dateTime is null or empty.
	 */
	public static String convertDateTimeToUTC(String dateTime) {
		// Returns the parsed instant in yyyyMMddHHmmssSSS, or the input unchanged if no style
		// parses it.
		checkInputDateTime(dateTime);

		String formattedDate = null;
		Date dateValue = convertToUTC(dateTime);

		if (dateValue == null) {
			formattedDate = dateTime;
		} else {
			formattedDate = formatToDefaultPattern(dateValue);
		}

		return formattedDate;
	}

	/**
	 * Adds the format pattern that is used parsing the date object from a
	 * string. The date patterns will be tried to parse the date from the first
	 * unless a successful parsing was executed already. Then the pattern seems
	 * to be foe the string and is placed on the first position in the list of
	 * patterns to be tried.
	 * 
	 * @param pattern
	 *            the pattern that will be used to try to parse the Date object.
	 *            This pattern is added to the beginning of the list.
	 */
	public void addFormatPattern(String pattern) {
		// This instance method modifies the shared static list. Duplicates are not filtered, and
		// the new pattern is tried first. The pattern is not checked here. If SimpleDateFormat
		// rejects it, any input of the same length makes the parse return null.
		MAFDateTimeFormatter.patterns.addFirst(pattern);
	}

	/**
	 * Sets the format patterns that are used parsing the date object from a
	 * string. This will replace the internally set values that are the default
	 * values for the parser. If initial behavior require, resetFormatPatterns
	 * shall be called upfront. If a successful parsing was accomplishes with
	 * one of the new settings, this pattern will move to the beginning of the
	 * list of patterns.
	 * 
	 * @param patterns
	 *            the collection of the patterns to be used in order to try to
	 *            parse the Date object. These are the only patters, that will
	 *            be used in for the parsing tries.
	 */
	public void setFormatPatterns(Collection<String> patterns) {
		// Replaces the list instead of merging. With an empty collection nothing parses, and every
		// formatting call returns its input unchanged.
		MAFDateTimeFormatter.patterns.clear();
		MAFDateTimeFormatter.patterns.addAll(patterns);
	}

	/**
	 * Resets the format patterns that are used parsing the date object from a
	 * string. The internally set values are the default values for the parser.
	 */
	public static void resetFormatPatterns() {
		MAFDateTimeFormatter.patterns.clear();
		for (String pattern : DATE_PATTERNS) {
			patterns.add(pattern);
		}
	}
	
	
	/**
	 * sets the formatting rules for the formatter
	 * @param paramList
	 * 
	 */
	@Override
	public void setup(Map<String,String> paramList){
		// All three keys are required. The values are assigned one by one, so a
		// NumberFormatException on a later key leaves the earlier fields already changed.
		if(paramList.containsKey(DATE_STYLE) && paramList.containsKey(DATE_MODE) && paramList.containsKey(DATE_PARAMS)){
			style = Integer.parseInt(paramList.get(DATE_STYLE));
			mode = Integer.parseInt(paramList.get(DATE_MODE));
			params = Integer.parseInt(paramList.get(DATE_PARAMS));
		}else{
			throw new IllegalArgumentException("Parameter list is not complete");
		}		
	}
	
	
	/**
	 * formats the input of the parameter list according to the setup and returns a String representation
	 * @param paramList
	 * @return the formatted value
	 */
	@Override
	public String format(Map<String,String> paramList) {

		String rVal = null;
		
		// settings given in the parameter list replace the current setup
		if(paramList.containsKey(DATE_STYLE) && paramList.containsKey(DATE_MODE) && paramList.containsKey(DATE_PARAMS)){
			style = Integer.parseInt(paramList.get(DATE_STYLE));
			mode = Integer.parseInt(paramList.get(DATE_MODE));
			params = Integer.parseInt(paramList.get(DATE_PARAMS));
		}
		
		// mode and params are only checked here, and unknown values throw
		// IllegalArgumentException.
		switch (mode) {
		case 0: // date only, returns date part only
			switch (params) {
			case 1: 
				rVal = formatDate(paramList.get(inputStr), style);
				break;
			case 2: 
				// For params 2 and 3 the Locale key must be present, since new Locale(null) throws
				// NullPointerException. The value is used as the language only.
				rVal = formatDate(paramList.get(inputStr),
							new Locale(paramList.get(locale)), style);
				break;
			case 3: 
				// An unrecognized time zone ID yields GMT rather than an error.
				rVal = formatDate(paramList.get(inputStr),
							new Locale(paramList.get(locale)),
							TimeZone.getTimeZone(paramList.get(timeZone)), style);
				break;
			default:
				throw new IllegalArgumentException("Parameter setting is wrong.");
			}
			break;

		case 1: // date and time, formats date and time
			switch (params) {
			case 1: 
				rVal = formatDateTime(paramList.get(inputStr), style);
				break;
			case 2: 
				rVal = formatDateTime(paramList.get(inputStr), 
							new Locale(paramList.get(locale)), style);

				break;
			case 3: 
				rVal = formatDateTime(paramList.get(inputStr), 
							new Locale(paramList.get(locale)),
							TimeZone.getTimeZone(paramList.get(timeZone)), style);
				break;
			default:
				throw new IllegalArgumentException("Parameter setting is wrong.");
			}
			break;

		case 2: // time only, returns time part of value provided
			switch (params) {
			case 1: 
				rVal = formatTime(paramList.get(inputStr), style);
				break;
			case 2: 
				rVal = formatTime(paramList.get(inputStr), 
							new Locale(paramList.get(locale)), style);
				break;
			case 3: 
				rVal = formatTime(paramList.get(inputStr),
							new Locale(paramList.get(locale)),
							TimeZone.getTimeZone(paramList.get(timeZone)), style);
				break;
			default:
				throw new IllegalArgumentException("Parameter setting is wrong.");
			}
			break;

		// Modes 3 to 5 ignore style, params and the locale and time zone keys.
		case 3: // UTC, converts value with convertDateTimeToUTC
			rVal = convertDateTimeToUTC(paramList.get(inputStr));
			break;

		case 4: // 24 h, returns time only in 24 h mode
			rVal = formatTime24(paramList.get(inputStr));
			break;

		case 5: // AM PM formatting, uses AM/PM notation
			rVal = formatTimeAMPM(paramList.get(inputStr));
			break;

		default:
			throw new IllegalArgumentException("Styling mode is not supported");
		}

		return rVal;

	}
	
	
	/**
	 * parses the pattern used for formatting and sets the styling rules according to them
	 * @param pat
	 */
	@Override
	public void parsePattern(Object pat) {
		
		String pattern = null;
		
		if(pat instanceof String){
			pattern = (String)pat;
		}else{
			throw new IllegalArgumentException("String parameter required for parsing");
		}
		
		// The expected form is TOKEN/SCOPE/STYLE, matched case-insensitively. For example,
		// "TIME/DLT/SHORT" yields style SHORT, mode "2" and params 3. DATE, DATETIME and TIME need
		// three segments or indexing throws ArrayIndexOutOfBoundsException. 2UTC, 24H and AMPM
		// read only the first segment.
		String[] params = pattern.split("/");
		
		Map<String,String> paramList = new HashMap<String, String>();
		// The scopes D, DL and DLT set DATE_PARAMS to 1, 2 and 3: date only, date with locale, and
		// date with locale and time zone.
		if(params[0].equalsIgnoreCase(MAFDateTimeFormatter.PAT_DATE)){
			if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_D)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}
			}else if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_DL)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}
			}else if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_DLT)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_DATE);
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_DATE);	
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}
			}
		}else if(params[0].equalsIgnoreCase(MAFDateTimeFormatter.PAT_DATETIME)){
			if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_D)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);	
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}
			}else if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_DL)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);					
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);					
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);	
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}
			}else if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_DLT)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);	
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);					
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_DATETIME);	
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}
			}
		}else if(params[0].equalsIgnoreCase(MAFDateTimeFormatter.PAT_TIME)){
			if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_D)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_TIME);
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_TIME);					
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_TIME);	
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_TIME);	
					paramList.put(DATE_PARAMS, Integer.toString(1));				
				}
			}else if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_DL)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_TIME);	
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_TIME);	
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_TIME);	
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_TIME);	
					paramList.put(DATE_PARAMS, Integer.toString(2));				
				}
			}else if(params[1].equalsIgnoreCase(MAFDateTimeFormatter.PAT_DLT)){
				if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_FULL)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.FULL));
					paramList.put(DATE_MODE, DATE_MODE_TIME);		
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_LONG)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
					paramList.put(DATE_MODE, DATE_MODE_TIME);	
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_MED)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.MEDIUM));
					paramList.put(DATE_MODE, DATE_MODE_TIME);	
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}else if(params[2].equalsIgnoreCase(MAFDateTimeFormatter.PAT_SHORT)){
					paramList.put(DATE_STYLE, Integer.toString(DateFormat.SHORT));
					paramList.put(DATE_MODE, DATE_MODE_TIME);
					paramList.put(DATE_PARAMS, Integer.toString(3));				
				}
			}
		}else if(params[0].equalsIgnoreCase(MAFDateTimeFormatter.PAT_2UTC)){
			// LONG only fills the key so setup receives all three; modes 3 to 5 never read style.
			paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
			paramList.put(DATE_MODE, DATE_MODE_TOUTC);
			paramList.put(DATE_PARAMS, Integer.toString(1));				
		}else if(params[0].equalsIgnoreCase(MAFDateTimeFormatter.PAT_24H)){
			paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
			paramList.put(DATE_MODE, DATE_MODE_TO24);
			paramList.put(DATE_PARAMS, Integer.toString(1));				
		}else if(params[0].equalsIgnoreCase(MAFDateTimeFormatter.PAT_AMPM)){
			paramList.put(DATE_STYLE, Integer.toString(DateFormat.LONG));
			paramList.put(DATE_MODE, DATE_MODE_TOAMPM);
			paramList.put(DATE_PARAMS, Integer.toString(1));				
		}
		
		
		// If no token matched, paramList is empty and setup throws IllegalArgumentException. An
		// unknown scope or style segment ends up there the same way.
		this.setup(paramList);
	}
}
