/*
 * Builds the locale-aware controls inside a Robolectric activity and checks the text they show and
 * the values they return after clicks and typing. The helpers stand in for a user. shownDialog
 * runs pending main-looper work and returns the newest dialog's view. pick clicks a list row by
 * its text, increase presses a picker's increase buttons, and type enters text one character at a
 * time. ViewFinder's find and withText search the view trees. The currency picker test also holds
 * the formatter's monitor to control when its names count as localized.
 */
package com.sap.maf.localeawarecontrols;

import static com.sap.maf.uicontrols.ViewFinder.find;
import static com.sap.maf.uicontrols.ViewFinder.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Address;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.maf.tools.formatters.MAFAddressFormatter;
import com.sap.maf.tools.formatters.MAFCurrencyFormatter;
import com.sap.maf.uicontrols.view.MAFSpinnerButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAFLocaleAwareControlsTest {

	private Activity activity;

	@Before
	public void startActivity() {
		// setup() takes the activity through create, start and resume, so views can be set as
		// content and clicked.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Idling the main looper first lets a dialog that a click posted actually show before it is
	 * fetched and asserted to be showing.
	 */
	private static View shownDialog() {
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	/** Clicks the row of a list that shows the text. */
	private static void pick(View root, String text) {
		ListView list = find(root, ListView.class).get(0);
		// Rows are matched by the toString of each adapter item, not by the row's views.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				// setSelection scrolls the row into view. Its child index is then relative to the
				// first visible row: item 40 with row 35 first visible is child 5.
				list.setSelection(i);
				ShadowLooper.idleMainLooper();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				list.performItemClick(row, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reaching here means no item matched, and the test fails with the missing text.
		throw new AssertionError("no row " + text);
	}

	private static void increase(View picker) {
		// Every button whose content description is "Increase" is clicked once, which moves the
		// picker up by one.
		for (Button button : find(picker, Button.class)) {
			if ("Increase".contentEquals(button.getContentDescription())) {
				button.performClick();
			}
		}
	}

	private static void type(EditText field, String text) {
		// Appending one character at a time makes each one a separate edit, as keystrokes are,
		// rather than a single setText.
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	@Test
	public void theAddressViewTakesTheFieldsOfTheCountryAndShowsTheFormattedAddress() {
		MAFAddressView view = new MAFAddressView(activity, "Address", true);
		activity.setContentView(view);
		// For Germany the third text field holds the postal code, and its hint is "PLZ".
		Address berlin = MAFAddressFormatter.getInstance(activity).createAddress(Locale.GERMANY, "5", "Hauptstr.", null, "Berlin", null, "10115", "Germany");
		view.setAddress(berlin);
		assertEquals("10115", ((EditText) find(view, EditText.class).get(2)).getText().toString());
		assertEquals("PLZ", ((EditText) find(view, EditText.class).get(2)).getHint().toString());

		view.setEditable(false);
		withText(view, "Hauptstr. 5 \n10115 Berlin \nGermany ");
		assertEquals("Berlin", view.getAddress().getAddressLine(4));
	}

	@Test
	public void theCurrencyViewFormatsTheAmountForThePickedCurrency() {
		MAFCurrencyView edit = new MAFCurrencyView(activity, "Price", true);
		activity.setContentView(edit);
		edit.setCurrencyType(Currency.getInstance("EUR"));
		// EUR keeps two decimals and the typed third digit is dropped rather than rounded:
		// "1234.567" gives 1234.56, shown as "1,234.56". JPY has none, so the same amount shows as
		// "1,234".
		type(find(edit, EditText.class).get(0), "1234.567");
		assertEquals(1234.56, edit.getAmount(), 0);
		withText(edit, "1,234.56");

		find(edit, MAFSpinnerButton.class).get(0).performClick();
		pick(shownDialog(), "JPY (Japanese Yen)");
		assertEquals(Currency.getInstance("JPY"), edit.getCurrency());
		withText(edit, "1,234");
		try {
			// A currency the picker does not offer throws IllegalArgumentException and leaves the
			// current currency unchanged.
			edit.setCurrencyType(Currency.getInstance("DEM"));
			fail("DEM is not offered");
		} catch (IllegalArgumentException e) {
			assertEquals(Currency.getInstance("JPY"), edit.getCurrency());
		}

		// The read-only view shows the amount followed by the currency code: 12.5 and EUR give
		// "12.5 EUR".
		MAFCurrencyView read = new MAFCurrencyView(activity, "Price", false, true, "");
		read.setAmount(12.5);
		read.setCurrencyType(Currency.getInstance("EUR"));
		withText(read, "12.5 EUR");
	}

	/** Whether a thread running the class's code waits to enter a monitor. */
	private static boolean blockedIn(String className) {
		// A BLOCKED thread waits to enter a monitor. Matching the class name anywhere in its stack
		// finds the thread however deep that class's code sits.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(thread.getValue()).contains(className)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theCurrencyPickerOpensWhenTheNamesAreLocalizedBeforeTheViewWaitsForThem() throws InterruptedException {
		// Building a first view starts localizing the currency names. The loop waits on the
		// formatter's monitor until that is done.
		new MAFCurrencyView(activity, "Price", true);
		MAFCurrencyFormatter formatter = MAFCurrencyFormatter.getInstance(activity);
		Dialog progress;
		synchronized (formatter) {
			while (!MAFCurrencyFormatter.isLocalized()) {
				formatter.wait();
			}
			// While the test holds the formatter's monitor, marking the names unlocalized makes
			// the next view's click show a progress dialog and start a waiter.
			MAFCurrencyFormatter.setLocalized(false);
			MAFCurrencyView edit = new MAFCurrencyView(activity, "Price", true);
			activity.setContentView(edit);
			find(edit, MAFSpinnerButton.class).get(0).performClick();
			progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
			// the view's waiter has seen the names unlocalized; they are done before it waits
			for (int i = 0; i < 500 && !blockedIn("MAFCurrencyEditView"); i++) {
				Thread.sleep(5);
			}
			MAFCurrencyFormatter.setLocalized(true);
			formatter.notifyAll();
		}
		// This polls for at most 100 × 20 ms = 2 s, idling the looper so that posted work can
		// close the progress dialog. After that the currency list must show.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		withText(shownDialog(), "AUD (Australian Dollar)");
	}

	@Test
	public void theDateTimeFieldTakesTheValuesOfItsPickers() {
		MAFDateTimeField field = new MAFDateTimeField(activity, "Default");
		final List<String> values = new ArrayList<String>();
		field.setOnValueSetListener(new MAFDateTimeField.OnValueSetListener() {
			public void onValueSet(String date, String time) {
				values.add(date + " " + time);
			}
		});
		activity.setContentView(field);

		// setCurrentValue(2024, 3, 13) shows as "Mar 13, 2024", so months are counted from 1 here.
		// The second listener value, recorded after the time is set, ends in "14:05".
		field.findViewById(MAFDateTimeField.ID_DATEFIELD).performClick();
		field.getDatePickerDialog().setCurrentValue(2024, 3, 13);
		withText(shownDialog(), "Set").performClick();
		field.findViewById(MAFDateTimeField.ID_TIMEFIELD).performClick();
		field.getTimePickerDialog().setCurrentValue(14, 5);
		withText(shownDialog(), "Set").performClick();
		assertEquals("14:05", values.get(1).substring(values.get(1).lastIndexOf(' ') + 1));
		assertTrue(values.get(1).startsWith("Mar 13, 2024"));

		// Leaving 24-hour mode re-shows 14:05 as "2:05 PM".
		field.setIs24HourView(false);
		withText(field, "2:05 PM");
	}

	@Test
	public void theDayPickerOffersTheDaysOfThePickedMonth() {
		MAFDatePickerDialog picker = new MAFDatePickerDialog(activity);
		picker.setCurrentValue(2024, 1, 31);
		// The month moves from January to February of the leap year 2024, and the test calls
		// onChanged itself with the month picker and values 1 and 2. Asking for day 31 then gives
		// 29.
		picker.monthPicker.setCurrent(2);
		picker.onChanged(picker.monthPicker, 1, 2);
		picker.dayPicker.setCurrent(31);
		assertEquals(29, picker.dayPicker.getCurrent());
	}

	@Test
	public void theDatePickerKeepsThePickedDay() {
		MAFDatePickerDialog picker = new MAFDatePickerDialog(activity);
		// Using the picker's own current year keeps the expected text valid in any year: January
		// 15 moves to "Feb 15" and then to "Feb 16".
		int year = picker.yearPicker.getCurrent();
		picker.setCurrentValue(year, 1, 15);
		increase(picker.monthPicker);
		assertEquals("Feb 15, " + year, picker.getCurrentValue(2).toString());
		increase(picker.dayPicker);
		assertEquals("Feb 16, " + year, picker.getCurrentValue(2).toString());
	}

	@Test
	public void theTimeZoneFieldShowsTheZonePickedFromAllZones() {
		MAFTimeZoneField field = new MAFTimeZoneField(activity);
		activity.setContentView(field);
		find(field, MAFSpinnerButton.class).get(0).performClick();
		// The first list does not hold every zone: picking "Show all time zones" opens a second
		// dialog, which holds "Europe/Berlin".
		pick(shownDialog(), "Show all time zones");
		pick(shownDialog(), "Europe/Berlin");
		withText(field, "Europe/Berlin");
	}

	@Test
	public void thePhoneNumberViewFormatsEachLineByCountry() {
		// With country "de", "0301234567" is formatted as "0 30 1234567", and the number's type is
		// "Mobile". The second line, added through the "Add number" view, keeps "+4989123456".
		MAFPhoneNumberInputView view = new MAFPhoneNumberInputView(activity, "Phone", "de", true, false);
		activity.setContentView(view);
		type(find(view, EditText.class).get(0), "0301234567");
		for (View add : find(view, View.class)) {
			if ("Add number".equals(add.getContentDescription())) {
				add.performClick();
			}
		}
		type(find(view, EditText.class).get(1), "+4989123456");

		List<MAFPhoneNumber> numbers = view.getPhoneNumbers();
		assertEquals("0 30 1234567", numbers.get(0).getFormattedNumber());
		assertEquals("0301234567", numbers.get(0).getRoughNumber());
		assertEquals("Mobile", numbers.get(0).getType());
		assertEquals("+4989123456", numbers.get(1).getRoughNumber());

		// The first ImageView removes the first number, leaving only the second.
		find(view, android.widget.ImageView.class).get(0).performClick();
		assertEquals(1, view.getPhoneNumbers().size());
		assertEquals("+4989123456", view.getPhoneNumbers().get(0).getRoughNumber());
	}
}
