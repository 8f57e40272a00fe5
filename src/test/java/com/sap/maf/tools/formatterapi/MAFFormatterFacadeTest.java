/*
 * Tests MAFFormatterFacade under Robolectric the way a caller uses it. Each test asks the facade
 * for a formatter by type ("DateTime", "Currency" or "Address") and a pattern, passes it a map of
 * input keys to strings, and compares the text that comes back. setUp binds the shared facade to
 * the application context and then empties the formatter cache, so no formatter carries over from
 * an earlier test. Some assertions skip the facade and call MAFDateTimeFormatter,
 * MAFCurrencyFormatter or MAFAddressFormatter directly, checking that both routes give the same
 * layouts.
 */
package com.sap.maf.tools.formatterapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Address;

import com.sap.maf.tools.formatters.MAFAddressFormatter;
import com.sap.maf.tools.formatters.MAFCurrencyFormatter;
import com.sap.maf.tools.formatters.MAFDateTimeFormatter;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Formatting through the facade, as the tile UI does: a fresh formatter cache, then a pattern. */
@RunWith(RobolectricTestRunner.class)
public class MAFFormatterFacadeTest {

	private MAFFormatterFacade facade;

	@Before
	public void setUp() {
		facade = MAFFormatterFacade.getSharedInstance();
		facade.initWithContext(RuntimeEnvironment.getApplication());
		// deleteFormatters is static and runs after initWithContext, so the formatters built by
		// getFormatter in this test are always created fresh.
		MAFFormatterFacade.deleteFormatters();
	}

	/**
	 * keyValues alternates key and value, so ("a", "1", "b", "2") becomes {a=1, b=2}. An odd count
	 * fails at keyValues[i + 1] with ArrayIndexOutOfBoundsException, and a repeated key keeps its
	 * last value.
	 */
	private String format(String type, String pattern, String... keyValues) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			values.put(keyValues[i], keyValues[i + 1]);
		}
		return facade.getFormatter(type, pattern).format(values);
	}

	@Test
	public void dateTimePatterns() {
		// The locale key "de" switches the long date to German month names.
		assertEquals("15. Januar 2024", format("DateTime", "DATE/DL/LONG", MAFDateTimeFormatter.inputStr, "2024-01-15", MAFDateTimeFormatter.locale, "de"));
		// No locale is given here, so the run's default applies; startsWith checks only the date
		// and the hour and minute.
		assertTrue(format("DateTime", "DATETIME/D/SHORT", MAFDateTimeFormatter.inputStr, "202401150930").startsWith("1/15/24, 9:30"));
		assertEquals("14:05", format("DateTime", "24H", MAFDateTimeFormatter.inputStr, "1405"));
		// six digits fit yyyyMM and HHmmss: the first pattern that parses decides, whatever came before
		assertEquals("Nov 1, 2025", format("DateTime", "DATE/D/MED", MAFDateTimeFormatter.inputStr, "2025-11"));
		// A time is parsed between two identical date calls so that the second date call can show
		// the time parse left nothing behind.
		assertEquals("9:30:15 AM", format("DateTime", "TIME/D/MED", MAFDateTimeFormatter.inputStr, "09:30:15"));
		assertEquals("Nov 1, 2025", format("DateTime", "DATE/D/MED", MAFDateTimeFormatter.inputStr, "2025-11"));
		assertEquals("14:05", MAFDateTimeFormatter.formatTime24("14:05"));
		// input that no pattern reads comes back as it was given
		assertEquals("12345", MAFDateTimeFormatter.formatTime24("12345"));
	}

	@Test
	public void currencyPatternsUseTheCurrencyDataFile() {
		// AMOUNTCURR puts the currency symbol in front of the grouped amount: 1234.5 in EUR gives
		// €1,234.50.
		assertEquals("€1,234.50", format("Currency", "AMOUNTCURR", MAFCurrencyFormatter.currencyValue, "1234.5", MAFCurrencyFormatter.currencyCode, "EUR"));
		// extra fraction digits are cut to the currency's minor unit from the data file
		assertEquals("1,234.56", format("Currency", "AMOUNT", MAFCurrencyFormatter.currencyValue, "1234.567", MAFCurrencyFormatter.currencyCode, "EUR"));
		// BHD keeps three minor digits, and the fourth digit is dropped rather than rounded:
		// 2.1259 gives 2.125, not 2.126.
		assertEquals("2.125", format("Currency", "AMOUNT", MAFCurrencyFormatter.currencyValue, "2.1259", MAFCurrencyFormatter.currencyCode, "BHD"));
		assertEquals("Swiss Franc", format("Currency", "LONGNAME", MAFCurrencyFormatter.currencyCode, "CHF"));
		// the data file holds every currency in use, not only a few
		assertEquals("A$1,234.50", format("Currency", "AMOUNTCURR", MAFCurrencyFormatter.currencyValue, "1234.5", MAFCurrencyFormatter.currencyCode, "AUD"));
		assertEquals("0.125", format("Currency", "AMOUNT", MAFCurrencyFormatter.currencyValue, "0.1259", MAFCurrencyFormatter.currencyCode, "KWD"));
		assertEquals("Canadian Dollar", format("Currency", "LONGNAME", MAFCurrencyFormatter.currencyCode, "CAD"));
		assertTrue(MAFCurrencyFormatter.getInstance(RuntimeEnvironment.getApplication()).getSupportedCurrencies().contains("JPY"));
		// ten million and more in plain digits, not as "1.23456789E7"
		assertEquals("12,345,678.9", MAFCurrencyFormatter.getInstance(RuntimeEnvironment.getApplication()).getFormattedCurrency(12345678.9, Currency.getInstance("EUR")));
		// formatAmount must reject an unknown code with exactly this IllegalArgumentException
		// message.
		try {
			MAFCurrencyFormatter.formatAmount("1", "XXX");
			fail("a currency missing from the data file was formatted");
		} catch (IllegalArgumentException expected) {
			assertEquals("Currency ISO code XXX is invalid", expected.getMessage());
		}
	}

	@Test
	public void addressPatternsUseTheCountryOfTheAddress() {
		// For DE, the house number follows the street, the postal code comes before the city, and
		// every line ends with a space before its line break.
		assertEquals("Hauptstr. 5 \n10115 Berlin \nDeutschland ", format("Address", "ADDR", MAFAddressFormatter.countryCode, "DE", MAFAddressFormatter.thoroughfare, "Hauptstr.",
				MAFAddressFormatter.subThoroughfare, "5", MAFAddressFormatter.postalCode, "10115", MAFAddressFormatter.locality, "Berlin", MAFAddressFormatter.countryName, "Deutschland"));
		// ADDRLOC gives the US layout (number before street, then "city, region postcode") even
		// though countryCode is DE.
		assertEquals("1 Main St \nSan Francisco, CA 94105 \nUSA ", format("Address", "ADDRLOC", MAFAddressFormatter.countryCode, "DE", MAFAddressFormatter.thoroughfare, "Main St",
				MAFAddressFormatter.subThoroughfare, "1", MAFAddressFormatter.locality, "San Francisco", MAFAddressFormatter.adminArea, "CA", MAFAddressFormatter.postalCode, "94105", MAFAddressFormatter.countryName, "USA"));
		// the French format puts a comma after the house number; without one the line starts with the street
		assertEquals("Rue de Rivoli \n75001 Paris \nFrance ", format("Address", "ADDR", MAFAddressFormatter.countryCode, "FR", MAFAddressFormatter.thoroughfare, "Rue de Rivoli",
				MAFAddressFormatter.postalCode, "75001", MAFAddressFormatter.locality, "Paris", MAFAddressFormatter.countryName, "France"));
	}

	@Test
	public void addressFormatterFormatsWholeAddressesByCountry() {
		MAFAddressFormatter formatter = MAFAddressFormatter.getInstance(RuntimeEnvironment.getApplication());
		facade.getFormatter("Address", "ADDR");
		Address address = formatter.createAddress(Locale.GERMANY, "5", "Hauptstr.", null, "Berlin", null, "10115", "Deutschland");
		assertEquals("Hauptstr. 5 \n10115 Berlin \nDeutschland ", formatter.formatAddress(address));
		// Passing "US" re-lays the same German address: number first, then "Berlin, 10115".
		assertEquals("5 Hauptstr. \nBerlin, 10115 \nDeutschland ", formatter.formatAddress(address, "US"));
		// a country missing from the data file takes the default format
		assertEquals("5 Hauptstr. \n10115 Berlin \nDeutschland ", formatter.formatAddress(address, "zz"));
		// The first field in the German field list has the id "street".
		assertEquals("street", formatter.getAddressFields("de").get(0).getId());
	}

	@Test
	public void phoneNumbersByOperatorCountry() {
		// The country is taken from the pattern suffix "/de": "+49301234567" splits into "+", the
		// country code 49, the area code 30 and the subscriber number.
		assertEquals("+ 49 30 1234567", format("Address", "PHONEOPC/de", MAFAddressFormatter.phone, "+49301234567"));
		assertEquals("0 30 1234567", format("Address", "PHONEOPC/de", MAFAddressFormatter.phone, "0301234567"));
		// Here the operator country comes from the opc value rather than the pattern, and the "00"
		// international prefix is kept as its own group.
		assertEquals("00 44 20 1234 5678", format("Address", "PHONEOPC", MAFAddressFormatter.phone, "00442012345678", MAFAddressFormatter.opc, "gb"));
		assertEquals("1 (415) 555-0123", format("Address", "PHONEOPC/us", MAFAddressFormatter.phone, "14155550123"));
		// no operator country (a device without network): the default entry's local prefix and formats
		MAFAddressFormatter formatter = MAFAddressFormatter.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("0 301 234 567", formatter.formatPhoneNumber("0301234567", ""));
	}

	@Test
	public void aPhoneNumberOfAnUnknownOperatorCountryStaysAsDigits() {
		// With an operator country that has no entry, the digits come back unchanged and without
		// spaces.
		assertEquals("49301234567", format("Address", "PHONEOPC", MAFAddressFormatter.phone, "49301234567", MAFAddressFormatter.opc, "zz"));
	}

	@Test
	public void aNegativeAmountHasNoGroupSeparatorAfterTheSign() {
		assertEquals("-123.5", format("Currency", "AMOUNT", MAFCurrencyFormatter.currencyValue, "-123.5", MAFCurrencyFormatter.currencyCode, "EUR"));
	}
}
