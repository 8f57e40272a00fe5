/*
 * Stand-in for the OData value library's DataType (an outside library that cannot be had here): a
 * type by code and name. A primitive type also reads its values from the text (XML, JSON string)
 * or JSON number and boolean forms of the OData formats.
 */
package com.sap.xscript.data;

import android.util.Base64;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataType {

	public static final int STRING = 1;
	public static final int BINARY = 2;
	public static final int BOOLEAN = 3;
	public static final int CHAR = 4;
	public static final int BYTE = 5;
	public static final int SHORT = 6;
	public static final int INT = 7;
	public static final int LONG = 8;
	public static final int INTEGER = 9;
	public static final int DECIMAL = 10;
	public static final int FLOAT = 11;
	public static final int DOUBLE = 12;
	public static final int UNSIGNED_BYTE = 13;
	public static final int LOCAL_DATE = 22;
	public static final int LOCAL_TIME = 23;
	public static final int LOCAL_DATE_TIME = 24;
	public static final int GLOBAL_DATE_TIME = 25;
	public static final int COMPLEX = 51;
	public static final int ENTITY = 52;
	public static final int COMPLEX_LIST = 74;
	public static final int ENTITY_LIST = 75;

	private static final Pattern ISO = Pattern.compile(
			"(\\d{4})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?)?(Z|[+-]\\d{2}:\\d{2})?");
	private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
	private static final Pattern DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)(?:\\.(\\d{1,9}))?S)?");
	private static final Pattern TIME = Pattern.compile("(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?");

	private final int code;
	private final String name;

	public DataType(int code, String name) {
		this.code = code;
		this.name = name;
	}

	/** The type of an Edm primitive type name; unknown names read as strings. */
	public static DataType forEdmName(String edmName) {
		switch (edmName) {
		case "Edm.Binary":
			return new DataType(BINARY, edmName);
		case "Edm.Boolean":
			return new DataType(BOOLEAN, edmName);
		case "Edm.Byte":
		case "Edm.SByte":
			return new DataType(BYTE, edmName);
		case "Edm.Int16":
			return new DataType(SHORT, edmName);
		case "Edm.Int32":
			return new DataType(INT, edmName);
		case "Edm.Int64":
			return new DataType(LONG, edmName);
		case "Edm.Decimal":
			return new DataType(DECIMAL, edmName);
		case "Edm.Single":
			return new DataType(FLOAT, edmName);
		case "Edm.Double":
			return new DataType(DOUBLE, edmName);
		case "Edm.Date":
			return new DataType(LOCAL_DATE, edmName);
		case "Edm.Time":
		case "Edm.TimeOfDay":
			return new DataType(LOCAL_TIME, edmName);
		case "Edm.DateTime":
			return new DataType(LOCAL_DATE_TIME, edmName);
		case "Edm.DateTimeOffset":
			return new DataType(GLOBAL_DATE_TIME, edmName);
		default:
			return new DataType(STRING, edmName);
		}
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isComplexList() {
		return code == COMPLEX_LIST;
	}

	/** Reads a value of this primitive type from a String, Number or Boolean; null stays null. */
	public DataValue parseValue(Object raw) {
		if (raw == null) {
			return null;
		}
		String text = String.valueOf(raw).trim();
		switch (code) {
		case BINARY:
			return new BinaryValue(this, Base64.decode(text, Base64.DEFAULT));
		case BOOLEAN:
			return new BooleanValue(this, Boolean.parseBoolean(text));
		case CHAR:
			return new CharValue(this, text.charAt(0));
		case BYTE:
			return new ByteValue(this, (byte) Integer.parseInt(text));
		case SHORT:
			return new ShortValue(this, new BigDecimal(text).shortValueExact());
		case INT:
			return new IntValue(this, new BigDecimal(text).intValueExact());
		case LONG:
			return new LongValue(this, new BigDecimal(text).longValueExact());
		case INTEGER:
			return new IntegerValue(this, new BigInteger(text));
		case DECIMAL:
			return new DecimalValue(this, new BigDecimal(text));
		case FLOAT:
			return new FloatValue(this, Float.parseFloat(text));
		case DOUBLE:
			return new DoubleValue(this, Double.parseDouble(text));
		case UNSIGNED_BYTE:
			return new UnsignedByte(this, Integer.parseInt(text));
		case LOCAL_DATE: {
			GregorianCalendar date = calendar(text);
			return new LocalDate(this, date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH) + 1,
					date.get(GregorianCalendar.DAY_OF_MONTH));
		}
		case LOCAL_TIME:
			return time(text);
		case LOCAL_DATE_TIME:
			return new LocalDateTime(this, calendar(text), nano(text));
		case GLOBAL_DATE_TIME:
			return new GlobalDateTime(this, calendar(text), nano(text));
		default:
			return new StringValue(this, String.valueOf(raw));
		}
	}

	private LocalTime time(String text) {
		Matcher duration = DURATION.matcher(text);
		Matcher time = TIME.matcher(text);
		if (duration.matches()) {
			return new LocalTime(this, number(duration.group(1)), number(duration.group(2)), number(duration.group(3)), fraction(duration.group(4)));
		}
		if (time.matches()) {
			return new LocalTime(this, number(time.group(1)), number(time.group(2)), number(time.group(3)), fraction(time.group(4)));
		}
		throw new IllegalArgumentException("Not a time: " + text);
	}

	private static GregorianCalendar calendar(String text) {
		Matcher json = JSON_DATE.matcher(text);
		if (json.matches()) {
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			calendar.setTimeInMillis(Long.parseLong(json.group(1)));
			return calendar;
		}
		Matcher iso = ISO.matcher(text);
		if (!iso.matches()) {
			throw new IllegalArgumentException("Not a date: " + text);
		}
		String zone = iso.group(8);
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(zone == null || zone.equals("Z") ? "UTC" : "GMT" + zone));
		calendar.clear();
		calendar.set(number(iso.group(1)), number(iso.group(2)) - 1, number(iso.group(3)), number(iso.group(4)), number(iso.group(5)),
				number(iso.group(6)));
		calendar.getTimeInMillis();
		return calendar;
	}

	private static int nano(String text) {
		Matcher iso = ISO.matcher(text);
		return iso.matches() ? fraction(iso.group(7)) : 0;
	}

	private static int number(String digits) {
		return digits == null ? 0 : Integer.parseInt(digits);
	}

	private static int fraction(String digits) {
		return digits == null ? 0 : Integer.parseInt((digits + "000000000").substring(0, 9));
	}
}
