/*
 * Reduces dates to day boundaries and day keys, and formats labels for the calendar views. The
 * boundary methods format a date with a pattern whose time part is literal text, then parse it
 * back, which drops the time of day in the given zone. isDayEqual builds on the floor. Overloads
 * without a zone use the device default zone. Label methods use the device locale or the Context's
 * date and time settings, and upper-case the names of days and months.
 */
package com.sap.maf.uicontrols.calendar.util;

import android.content.Context;
import android.content.res.Resources;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MAFDateHelper {

	/**
	 * The digits after the date are literal text, so parsing gives midnight of the formatted day.
	 * This one instance is shared, so every use locks on it because SimpleDateFormat keeps mutable
	 * state.
	 */
	private static DateFormat formatter = new SimpleDateFormat(
			"yyyy.MM.dd 00:00.00");

	public static Date getDayBoundaryFloor(Date date) {
		return getDayBoundaryFloor(date, TimeZone.getDefault());
	}

	public static Date getDayBoundaryFloor(Date date, TimeZone timeZone) {
		Date d = null;
		// The zone is set and used inside the same lock, so no other caller can change it between
		// format and parse.
		synchronized (formatter) {
			formatter.setTimeZone(timeZone);
			String dateStr = formatter.format(date);
			try {
				d = formatter.parse(dateStr);
			} catch (ParseException e) {
				throw new UnsupportedOperationException(
						"could not clamp supplied date to day boundary floor",
						e);
			}
		}
		return d;
	}

	public static Date getDayBoundaryCeil(Date date) {
		return getDayBoundaryCeil(date, TimeZone.getDefault());
	}

	/**
	 * Adds one day minus one millisecond, then drops the time of day, which gives the midnight
	 * that ends the date's day. For example, 10:00 becomes the next midnight, while a date already
	 * at midnight comes back unchanged. The literal 23:59.59 is never read as a time.
	 */
	public static Date getDayBoundaryCeil(Date date, TimeZone timeZone) {

		// computing the next day
		long dayDuration = 24 * 60 * 60 * 1000;
		Date tmp = new Date(date.getTime() + dayDuration - 1);

		DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd 23:59.59");
		formatter.setTimeZone(timeZone);
		String dateStr = formatter.format(tmp);
		Date d = null;
		try {
			d = formatter.parse(dateStr);
		} catch (ParseException e) {
			throw new UnsupportedOperationException(
					"could not clamp supplied date to day boundary ceil", e);
		}
		return d;
	}

	/**
	 * Both dates are floored in the default zone, so 23:59 and 00:01 of the next day compare
	 * unequal even though they are two minutes apart.
	 */
	public static boolean isDayEqual(Date d1, Date d2) {
		return getDayBoundaryFloor(d1).equals((getDayBoundaryFloor(d2)));
	}

	public static boolean isDayEqual(Date d1, Date d2, TimeZone tz) {
		return getDayBoundaryFloor(d1, tz).equals((getDayBoundaryFloor(d2, tz)));
	}

	public static String getDayIDString(Date date) {
		return getDayIDString(date, TimeZone.getDefault());
	}

	/**
	 * Two dates get the same key exactly when they fall on the same day in the given zone.
	 */
	public static String getDayIDString(Date date, TimeZone timeZone) {
		DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		formatter.setTimeZone(timeZone);
		return formatter.format(date);
	}

	/**
	 * The default pattern puts the day first, uses a 24-hour clock and has a dot between minutes
	 * and seconds; it parses in the default zone.
	 */
	public static Date createDateFromString(String dateStr) {
		return createDateFromString(dateStr, "dd.MM.yyyy HH:mm.ss");
	}

	public static Date createDateFromString(String dateStr, String dateFormat) {
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		Date ret = null;
		try {
			ret = formatter.parse(dateStr);
		} catch (ParseException e) {
			throw new UnsupportedOperationException("Could not parse date string '" + dateStr + "' using the format " + dateFormat,
					e);
		}
		return ret;
	}

	public static String getListViewHeaderDayLabel(Date date, Context ctx) {
		return android.text.format.DateFormat.format("EEE", date).toString()
				.toUpperCase(Locale.getDefault());
	}

	public static String getListViewHeaderDateLabel(Date date, Context ctx) {
		return android.text.format.DateFormat.getMediumDateFormat(ctx).format(date)
				.toUpperCase(Locale.getDefault());
	}

	public static String getListViewCellHourLabel(Date date, Context ctx) {
		return android.text.format.DateFormat.getTimeFormat(ctx).format(date);
	}

	/**
	 * Day of month is pinned to 1 so that a month shorter than today's day number does not roll
	 * into the next month. The month uses Calendar's 0-based numbering.
	 */
	public static String getMonthViewMonthLabel(int year, int month,
			Context ctx) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 5);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		return android.text.format.DateFormat.format("MMMM yyyy", cal.getTime()).toString()
				.toUpperCase(Locale.getDefault());
	}

	/**
	 * Keeps the calendar day of date, replaces its time with the given hour on the hour, and
	 * formats it with the Context's 12- or 24-hour setting.
	 */
	public static String getHourLabel(Date date, int hour, Context ctx) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		return android.text.format.DateFormat.getTimeFormat(ctx).format(cal.getTime()).toString();
	}
	
	public static String getShortHourLabel(Date date, int hour, Context ctx) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		// The h a pattern gives, for example, 3 PM for hour 15, whatever the 24-hour setting.
		SimpleDateFormat formatter = new SimpleDateFormat("h a");
		return formatter.format(cal.getTime());
	}


	public static String getWeekDayLabel(Date date, Context ctx) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return android.text.format.DateFormat.format("E", cal.getTime()).toString()
				.toUpperCase(Locale.getDefault());
	}

	public static String getWeekDayLongLabel(Date date, Context ctx) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return android.text.format.DateFormat.format("EEEE", cal.getTime()).toString()
				.toUpperCase(Locale.getDefault());
	}

	public static String getDateLabel(Date date, Context ctx) {
		return String.format("%s %s", android.text.format.DateFormat.getMediumDateFormat(ctx)
				.format(date), android.text.format.DateFormat.getTimeFormat(ctx).format(date));
	}
	
	public static String getDayLabel(Date date, Context ctx) {
		return String.format("%s", 
				android.text.format.DateFormat.getMediumDateFormat(ctx).format(date));
	}
	
	public static String getDayLabelWithWeek(Date date, Context ctx) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The week number comes from a default-locale Calendar, so the first day of the week and
		// which week counts as week 1 follow the device locale.
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		String dateString = android.text.format.DateFormat.format("MMMM dd, EEEE yyyy", date).toString();
		
        Resources r = ctx.getResources();
		String cw = r.getString(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "maf_month_view_calendar_week"));
		return cw+" "+week+", "+dateString;
	}
}
