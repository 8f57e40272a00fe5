/*
 * Checks that the calendar list view groups the appointments of the chosen range under one header
 * per day. It also checks that a tapped appointment is reported to the selection listener, and
 * that tapping a header's icon hides and then shows again that day's rows. The rows helper lists
 * all headers first and then all cells, so its string does not follow the on-screen order.
 */
package com.sap.maf.uicontrols.calendar.listview;

import static com.sap.maf.uicontrols.ViewFinder.find;
import static com.sap.maf.uicontrols.calendar.CalendarTestData.date;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sap.maf.uicontrols.calendar.CalendarTestData;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAFCalendarListViewTest {

	/** The rows on show: a day header as its day of month, an appointment as its title. */
	private static String rows(MAFCalendarListView view) {
		// Runs pending main-looper work first, so the list reflects the last change before its
		// rows are read.
		ShadowLooper.idleMainLooper();
		List<String> rows = new ArrayList<String>();
		for (MAFCalendarListHeaderView header : find(view, MAFCalendarListHeaderView.class)) {
			// getDate is the day of month, so the header for the 13th shows as 13.
			rows.add(String.valueOf(header.getDay().getDate()));
		}
		for (MAFCalendarListCellView cell : find(view, MAFCalendarListCellView.class)) {
			rows.add(cell.getAppointment().getTitle());
		}
		return rows.toString();
	}

	@Test
	public void appointmentsAreGroupedByDayAndDaysCollapse() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarTestData data = new CalendarTestData();
		data.add("Standup", date(2024, 3, 13, 9, 0), date(2024, 3, 13, 9, 15));
		data.add("Review", date(2024, 3, 13, 14, 0), date(2024, 3, 13, 15, 0));
		data.add("Retro", date(2024, 3, 14, 15, 0), date(2024, 3, 14, 16, 0));
		data.add("Planning", date(2024, 3, 20, 10, 0), date(2024, 3, 20, 11, 0));
		MAFCalendarListView view = new MAFCalendarListView(activity, data);
		final List<String> selected = new ArrayList<String>();
		view.setOnSelectionListener(new IMAFCalendarListViewSelectionListener() {
			public void onAppointmentSelected(IMAFAppointment appointment) {
				selected.add(appointment.getTitle());
			}

			public void onAppointmentLongPressed(IMAFAppointment appointment) {
			}
		});
		// The range ends at midnight on the 15th, so Planning on the 20th is left out and only the
		// 13th and 14th get headers.
		view.setDateRange(date(2024, 3, 13, 0, 0), date(2024, 3, 15, 0, 0));
		activity.setContentView(view);
		assertEquals("[13, 14, Standup, Review, Retro]", rows(view));

		// Cells come in tree order, so index 1 is Review, the second appointment of the 13th.
		find(view, MAFCalendarListCellView.class).get(1).performClick();
		assertEquals("[Review]", selected.toString());

		// Tapping the first header's icon collapses the 13th: its header stays and its two cells
		// go, and a second tap brings them back.
		find(view, MAFCalendarListHeaderView.class).get(0).icon.performClick();
		assertEquals("[13, 14, Retro]", rows(view));
		find(view, MAFCalendarListHeaderView.class).get(0).icon.performClick();
		assertEquals("[13, 14, Standup, Review, Retro]", rows(view));
	}
}
