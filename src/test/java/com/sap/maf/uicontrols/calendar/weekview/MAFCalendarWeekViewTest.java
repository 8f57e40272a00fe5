/*
 * Checks the week view. An appointment must stand in the column of its weekday, at the height of
 * its start time, and a click on it must reach the edit listener. The forward button must move a
 * whole week, and a week turn across the end of summer time must keep midnight. The second test
 * changes the first day of the week on a static Calendar held by the view class, through
 * reflection. Because that Calendar is shared by every week view, the test restores it in a
 * finally block.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import static com.sap.maf.uicontrols.ViewFinder.find;
import static com.sap.maf.uicontrols.calendar.CalendarTestData.date;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.sap.maf.uicontrols.calendar.CalendarTestData;
import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAFCalendarWeekViewTest {

	private static List<MAFAppointmentView> shown(MAFCalendarWeekView view) {
		return find(find(view, ViewFlipper.class).get(0).getCurrentView(), MAFAppointmentView.class);
	}

	private static CalendarTestData reviewAndRetro() {
		CalendarTestData data = new CalendarTestData();
		data.add("Review", date(2024, 3, 13, 9, 30), date(2024, 3, 13, 11, 0));
		data.add("Retro", date(2024, 3, 22, 15, 0), date(2024, 3, 22, 16, 0));
		return data;
	}

	/** Day column of the appointment, 0 for the first day of the week (the sidebar is the panel's first child). */
	private static int column(MAFAppointmentView app) {
		ViewGroup column = (ViewGroup) app.getParent();
		// The column's index among the panel's children, minus 1 for the sidebar: with Sunday
		// first, a Wednesday column sits at index 4 and gives 3.
		return ((ViewGroup) column.getParent()).indexOfChild(column) - 1;
	}

	@Test
	public void appointmentsStandInTheirDayColumnAndTheWeekTurns() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarTestData data = reviewAndRetro();
		MAFCalendarWeekView view = new MAFCalendarWeekView(activity, (String) null);
		view.setDataProvider(data);
		view.setOnEditListener(data);
		final List<Date> days = new ArrayList<Date>();
		view.setListener(new IMAFCalendarDayViewListener() {
			public void onDayChanged(Date from, Date to) {
				days.add(to);
			}
		});
		// From the 13th at 8:00 the week shown holds Review but not Retro, which falls in the
		// following week.
		view.setDate(date(2024, 3, 13, 8, 0));
		activity.setContentView(view);
		ShadowLooper.idleMainLooper();

		MAFAppointmentView review = shown(view).get(0);
		assertEquals(1, shown(view).size());
		// The weekday distance from Sunday gives the expected column: Wednesday minus Sunday is 3.
		assertEquals(Calendar.WEDNESDAY - Calendar.SUNDAY, column(review));
		// A 9:30 start stands 9.5 rows below the top of its column.
		assertEquals((int) (9.5f * MAFCalendarWeekDayColumnPanel.getRow_height()), ((RelativeLayout.LayoutParams) review.getLayoutParams()).topMargin);
		// A click on an appointment goes straight to the edit callback, with no dialog in between.
		review.performClick();
		assertEquals("[edit Review]", data.calls.toString());

		view.findViewById("forward".hashCode()).performClick();
		// Forward moves seven days and keeps the 8:00 time.
		assertEquals("[" + date(2024, 3, 20, 8, 0) + "]", days.toString());
		MAFAppointmentView retro = shown(view).get(0);
		assertEquals("Retro", retro.getAppointment().getTitle());
		assertEquals(Calendar.FRIDAY - Calendar.SUNDAY, column(retro));

		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago")); // summer time ends on 2 Nov 2025
		try {
			view.setDate(date(2025, 11, 2, 0, 0));
			view.findViewById("forward".hashCode()).performClick();
			// Starting from midnight on a day that lasts 25 hours, a week forward must again land
			// on midnight, not on 23:00 of the day before.
			assertEquals(date(2025, 11, 9, 0, 0), days.get(1));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void withMondayFirstASundayShowsTheWeekThatEndsOnIt() throws Exception {
		// Reflection reaches the static field "calendar" that every week view shares, so changing
		// it here affects all of them until it is restored.
		Field field = MAFCalendarWeekView.class.getDeclaredField("calendar");
		field.setAccessible(true);
		Calendar shared = (Calendar) field.get(null);
		int firstDay = shared.getFirstDayOfWeek();
		shared.setFirstDayOfWeek(Calendar.MONDAY);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			CalendarTestData data = reviewAndRetro();
			MAFCalendarWeekView view = new MAFCalendarWeekView(activity, (String) null);
			view.setDataProvider(data);
			// With Monday first, a Sunday date must show the week from Monday the 11th to Sunday
			// the 17th, which holds Review, not the week that starts on the 18th.
			view.setDate(date(2024, 3, 17, 8, 0));
			activity.setContentView(view);
			ShadowLooper.idleMainLooper();

			assertEquals("Review", shown(view).get(0).getAppointment().getTitle());
			// Wednesday minus Monday gives column 2.
			assertEquals(Calendar.WEDNESDAY - Calendar.MONDAY, column(shown(view).get(0)));
			// refresh must keep the same week, so Review is still on show afterwards.
			view.refresh();
			assertEquals("Review", shown(view).get(0).getAppointment().getTitle());
		} finally {
			// Restores the shared first day even when an assertion fails, since the other test
			// expects Sunday to be first.
			shared.setFirstDayOfWeek(firstDay);
		}
	}
}
