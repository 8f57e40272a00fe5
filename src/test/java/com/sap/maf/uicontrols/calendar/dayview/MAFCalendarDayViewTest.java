/*
 * Drives a day view over two appointments on consecutive days. It checks where the appointment of
 * the shown day is placed, and that the forward button turns to the next day and reports it to the
 * listener. It also checks that the appointment dialog's Edit and Delete buttons reach the edit
 * listener. Finally it turns the day across the end of summer time, to check that the next day
 * still starts at midnight.
 */
package com.sap.maf.uicontrols.calendar.dayview;

import static com.sap.maf.uicontrols.calendar.CalendarTestData.date;
import static com.sap.maf.uicontrols.ViewFinder.find;
import static com.sap.maf.uicontrols.ViewFinder.withText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.sap.maf.uicontrols.calendar.CalendarTestData;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAFCalendarDayViewTest {

	private static List<MAFAppointmentView> shown(MAFCalendarDayView view) {
		// Appointment views of the page the ViewFlipper shows now; pages not on show are left out.
		return find(find(view, ViewFlipper.class).get(0).getCurrentView(), MAFAppointmentView.class);
	}

	@Test
	public void appointmentsStandAtTheirHourAndTheDialogEditsAndDeletes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarTestData data = new CalendarTestData();
		data.add("Review", date(2024, 3, 13, 9, 30), date(2024, 3, 13, 11, 0));
		data.add("Lunch", date(2024, 3, 14, 12, 0), date(2024, 3, 14, 13, 0));
		// CalendarTestData serves as both data provider and edit listener, and the view starts on
		// the 13th at 8:00.
		MAFCalendarDayView view = new MAFCalendarDayView(activity, data, null, data, date(2024, 3, 13, 8, 0));
		final List<String> days = new ArrayList<String>();
		view.setListener(new IMAFCalendarDayViewListener() {
			public void onDayChanged(Date from, Date to) {
				days.add(to.toString());
			}
		});
		activity.setContentView(view);
		// Runs posted work on the main looper so the appointment views are in the tree before they
		// are looked up.
		ShadowLooper.idleMainLooper();

		List<MAFAppointmentView> apps = shown(view);
		assertEquals(1, apps.size());
		assertEquals("Review", apps.get(0).getAppointment().getTitle());
		int row = MAFCalendarDayViewPanel.getRow_height();
		// The top margin is hours since midnight times the row height: 9:30 gives 9.5 rows. The
		// 90-minute length gives a height of 1.5 rows.
		assertEquals((int) (9.5f * row), ((RelativeLayout.LayoutParams) apps.get(0).getLayoutParams()).topMargin);
		assertEquals((int) (1.5f * row), apps.get(0).getLayoutParams().height);

		// The forward button is found by the hash code of "forward", used as its view id.
		view.findViewById("forward".hashCode()).performClick();
		// The listener receives the new day at the same 8:00 time of day.
		assertEquals("[" + date(2024, 3, 14, 8, 0) + "]", days.toString());
		assertEquals("Lunch", shown(view).get(0).getAppointment().getTitle());

		shown(view).get(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), "Edit").performClick();
		shown(view).get(0).performClick();
		withText(dialog.getWindow().getDecorView(), "Delete").performClick();
		assertEquals("[edit Lunch, delete Lunch]", data.calls.toString());
		// After the delete the data no longer holds Lunch and the page shows no appointment, so
		// the view reloads after a delete.
		assertEquals(0, shown(view).size());

		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago")); // summer time ends on 2 Nov 2025
		try {
			// Going forward from midnight on a day that lasts 25 hours must land on midnight of
			// the next day, not on 23:00 of the same day.
			view.setDate(date(2025, 11, 2, 0, 0));
			view.findViewById("forward".hashCode()).performClick();
			assertEquals(date(2025, 11, 3, 0, 0).toString(), days.get(1));
		} finally {
			// The default time zone is global to the JVM, so it is restored even when an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}
}
