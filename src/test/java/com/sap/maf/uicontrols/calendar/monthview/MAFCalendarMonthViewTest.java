/*
 * Tests the calendar month view, its tablet tiles, the combo view, day info and a flavored
 * navigation bar under Robolectric. Each view test builds a bare Activity, fills the view from
 * march(), sets the month, sets the view as content and idles the main looper so that layout and
 * posted work are done before tiles are searched. The shared listener records each callback as a
 * short string in selected, so a single toString comparison checks which selections fired and in
 * what order. The helpers tile and weekLabel search only the ViewFlipper's current page, which
 * includes the spill-over days of the neighbouring months.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import static com.sap.maf.uicontrols.ViewFinder.find;
import static com.sap.maf.uicontrols.ViewFinder.withText;
import static com.sap.maf.uicontrols.calendar.CalendarTestData.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.app.R;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.CalendarTestData;
import com.sap.maf.uicontrols.calendar.listview.MAFCalendarListCellView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.MAFDayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAFCalendarMonthViewTest {

	/**
	 * Callbacks append in the order they arrive; for example, a day touch followed by a week click
	 * gives [day 22, week 12 17-23].
	 */
	private final List<String> selected = new ArrayList<String>();
	/**
	 * This is set only by onDaySelectedLongClick, so the tablet test can check which view reported
	 * the long click.
	 */
	private MAFCalendarMonthView longClickedIn;
	private final IMAFCalendarMonthViewSelectionListener listener = new IMAFCalendarMonthViewSelectionListener() {
		public void onDaySelected(MAFCalendarMonthView view, Date day) {
			selected.add("day " + day.getDate());
		}

		public void onDaySelectedLongClick(MAFCalendarMonthView view, Date day) {
			selected.add("long " + day.getDate());
			longClickedIn = view;
		}

		public void onWeekSelected(MAFCalendarMonthView view, Date startOfWeek, Date endOfWeek, int week) {
			selected.add("week " + week + " " + startOfWeek.getDate() + "-" + endOfWeek.getDate());
		}

		public void onListItemSelected(IMAFAppointment appointment) {
		}

		public void onMoreItemsLabelSelected(List<IMAFAppointment> appointments) {
		}
	};

	/**
	 * The months passed to date count from 1, so 3 is March, while the tests compare with the
	 * 0-based Calendar constants; Review on 2024-3-13 is found with tile(view, 13,
	 * Calendar.MARCH).
	 */
	private static CalendarTestData march() {
		CalendarTestData data = new CalendarTestData();
		data.add("Review", date(2024, 3, 13, 9, 30), date(2024, 3, 13, 11, 0));
		data.add("Retro", date(2024, 3, 22, 15, 0), date(2024, 3, 22, 16, 0));
		// early on the grid's first day and late on its last
		data.add("Early", date(2024, 2, 25, 1, 0), date(2024, 2, 25, 2, 0));
		data.add("Late", date(2024, 4, 6, 15, 0), date(2024, 4, 6, 16, 0));
		return data;
	}

	/** The tile of the given day in the month on show. */
	private static MAFCalendarMonthViewTile tile(View view, int dayOfMonth, int month) {
		// Day and month are both compared because one page holds days of three months; the grid
		// for March 2024 runs from February 25 to April 6, so March 6 and April 6 are both on it.
		View area = find(view, ViewFlipper.class).get(0).getCurrentView();
		for (MAFCalendarMonthViewTile tile : find(area, MAFCalendarMonthViewTile.class)) {
			if (tile.getDay().getDate() == dayOfMonth && tile.getDay().getMonth() == month) {
				return tile;
			}
		}
		throw new AssertionError("no tile for " + dayOfMonth);
	}

	private static TextView weekLabel(View view, String week) {
		for (TextView label : find(find(view, ViewFlipper.class).get(0).getCurrentView(), TextView.class)) {
			// The id check keeps a day tile whose number equals the week text, such as the 12th,
			// from being taken for the week label.
			if (label.getId() == R.id.MAFMonthViewDayAreaRowLabel && label.getText().toString().equals(week)) {
				return label;
			}
		}
		throw new AssertionError("no week " + week);
	}

	private static void touch(View tile) {
		int[] at = new int[2];
		tile.getLocationOnScreen(at);
		// A single ACTION_DOWN at the tile's centre in screen coordinates is dispatched; the
		// selection assertions show it is enough to select the day.
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + tile.getWidth() / 2, at[1] + tile.getHeight() / 2, 0));
	}

	/**
	 * The stroke has eleven points at x 100 to 110 and times 0 to 100; for stroke(400, 100), point
	 * 5 sits at 400 + (-300) * 5 / 10 = 250.
	 */
	private static Gesture stroke(float fromY, float toY) {
		ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
		for (int i = 0; i <= 10; i++) {
			points.add(new GesturePoint(100 + i, fromY + (toY - fromY) * i / 10, i * 10));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	@Test
	public void theGridMarksAppointmentsReportsSelectionsAndTurnsTheMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MAFCalendarMonthView view = new MAFCalendarMonthView(activity, march(), null, null, true, false);
		view.setOnSelectionListener(listener);
		// The month is the 0-based Calendar constant here, not the 1-based number that date takes.
		view.set(2024, Calendar.MARCH);
		activity.setContentView(view);
		ShadowLooper.idleMainLooper();

		assertTrue(tile(view, 13, Calendar.MARCH).hasAppointments());
		// The bar under the 13th holds exactly one colour, the WORK colour of its single Review
		// appointment.
		assertEquals(Arrays.asList(CalendarTestData.WORK.getColor()), find(tile(view, 13, Calendar.MARCH), MAFCalendarBar.class).get(0).colors);
		assertFalse(tile(view, 14, Calendar.MARCH).hasAppointments());
		assertTrue(tile(view, 25, Calendar.FEBRUARY).hasAppointments());
		assertTrue(tile(view, 6, Calendar.APRIL).hasAppointments());

		touch(tile(view, 22, Calendar.MARCH));
		weekLabel(view, "12").performClick();
		// The row labelled 12 spans the 17th to the 23rd, the row that holds the touched 22nd.
		assertEquals("[day 22, week 12 17-23]", selected.toString());

		withText(view, "MARCH 2024");
		find(view, MAFCalendarMonthViewNavigationBar.class).get(0).findViewById(R.id.MAFMonthViewNavigationBarRightButton).performClick();
		assertEquals(Calendar.APRIL, view.getMonth());
		// The same day number in April has no appointment, which shows the marks follow the month
		// on show.
		assertFalse(tile(view, 13, Calendar.APRIL).hasAppointments());
		// An upward stroke moves forward one month and a downward one moves back, so April goes to
		// May and then two steps return to March, where the 22nd is marked again.
		view.onGesturePerformed(view, stroke(400, 100));
		assertEquals(Calendar.MAY, view.getMonth());
		view.onGesturePerformed(view, stroke(100, 400));
		view.onGesturePerformed(view, stroke(100, 400));
		assertEquals(Calendar.MARCH, view.getMonth());
		assertTrue(tile(view, 22, Calendar.MARCH).hasAppointments());
	}

	@Test
	public void tabletTilesListTheAppointmentsOfTheirDayOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With this pair of flags, the grid is made of MAFCalendarMonthViewTabletTile tiles.
		MAFCalendarMonthView view = new MAFCalendarMonthView(activity, march(), null, null, false, true);
		view.setOnSelectionListener(listener);
		view.set(2024, Calendar.MARCH);
		activity.setContentView(view);
		// Turning to April and back before checking makes the March page be shown again, and the
		// 13th must still list Review only once.
		view.onNextMonth();
		view.onPrevMonth();
		ShadowLooper.idleMainLooper();

		for (MAFCalendarMonthViewTabletTile tile : find(find(view, ViewFlipper.class).get(0).getCurrentView(), MAFCalendarMonthViewTabletTile.class)) {
			if (tile.getDay().getMonth() == Calendar.MARCH && tile.getDay().getDate() == 13) {
				List<String> texts = new ArrayList<String>();
				for (TextView text : find(tile, TextView.class)) {
					texts.add(text.getText().toString());
				}
				// The tile's texts are the day number, one space and a single Review entry; a
				// second Review would make the list longer.
				assertEquals("[13,  , Review]", texts.toString());
				// A true result means the tile handled the long click; the listener then records
				// long 13 and the view it came from.
				assertTrue(tile.performLongClick());
			}
		}
		assertEquals("[long 13]", selected.toString());
		assertSame(view, longClickedIn);
	}

	@Test
	public void aLongClickOnADayWithoutASelectionListenerIsIgnored() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MAFCalendarMonthView view = new MAFCalendarMonthView(activity, march(), null, null, false, true);
		view.set(2024, Calendar.MARCH);
		activity.setContentView(view);
		ShadowLooper.idleMainLooper();

		int longClicked = 0;
		for (MAFCalendarMonthViewTabletTile tile : find(find(view, ViewFlipper.class).get(0).getCurrentView(), MAFCalendarMonthViewTabletTile.class)) {
			if (tile.getDay().getMonth() == Calendar.MARCH && tile.getDay().getDate() == 13) {
				// Without a selection listener the long click still returns true.
				assertTrue(tile.performLongClick());
				longClicked++;
			}
		}
		// Exactly one tile is March 13, so the assertion inside the loop really ran.
		assertEquals(1, longClicked);
	}

	@Test
	public void theComboListsTheAppointmentsOfTheSelectedDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MAFCalendarMonthComboView combo = new MAFCalendarMonthComboView(activity, march(), null);
		combo.setOnMonthSelectionListener(listener);
		combo.set(2024, Calendar.MARCH);
		activity.setContentView(combo);
		ShadowLooper.idleMainLooper();

		touch(tile(combo, 13, Calendar.MARCH));
		// The second idle lets the list update that the touch posted finish before its cells are
		// counted.
		ShadowLooper.idleMainLooper();
		List<MAFCalendarListCellView> cells = find(combo, MAFCalendarListCellView.class);
		assertEquals(1, cells.size());
		assertEquals("Review", cells.get(0).getAppointment().getTitle());
		assertEquals("[day 13]", selected.toString());
	}

	@Test
	public void aDayInfoGivesItsOwnDateWhateverTheWeekOfToday() {
		// the first and the last week of February 2026: today's week of the month is at most one of them
		for (int dayOfMonth : new int[] { 1, 28 }) {
			// Only the year, month and day are set, so the time of day stays at the current time.
			Calendar day = Calendar.getInstance();
			day.set(2026, Calendar.FEBRUARY, dayOfMonth);
			Date time = MAFDayInfo.create(day.getTime()).getTime();
			// Date.getMonth counts from 0, so February appears as 1 and the expected strings are 1
			// 1 and 1 28.
			assertEquals("1 " + dayOfMonth, time.getMonth() + " " + time.getDate());
		}
	}

	@Test
	public void aNavigationBarBuiltWithAFlavorTakesItsColours() {
		// The map is keyed by control and flavor joined with a dot, then by group, then by colour
		// name; the Night part of the key matches the flavor passed to the bar.
		HashMap<String, HashMap<String, HashMap<String, String>>> skin = new HashMap<String, HashMap<String, HashMap<String, String>>>();
		skin.put("calendarmonthview.Night", new HashMap<String, HashMap<String, String>>());
		skin.get("calendarmonthview.Night").put("independent", new HashMap<String, String>());
		skin.get("calendarmonthview.Night").get("independent").put("navigationmonthlabelcolor", "#FFFFD700");
		skin.get("calendarmonthview.Night").get("independent").put("daytilebackgroundselected", "#FF800000");
		// The palette is a shared instance, so the finally block resets it and no other test sees
		// these colours.
		MAFColorPalette.getInstance().setCustomProperties(skin);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			MAFCalendarMonthViewNavigationBar bar = new MAFCalendarMonthViewNavigationBar(activity, "Night");
			// #FFFFD700 is read as ARGB, which is the int 0xFFFFD700.
			assertEquals(0xFFFFD700, ((TextView) bar.findViewById(R.id.MAFMonthViewNavigationBarDateLabel)).getCurrentTextColor());
			Drawable pressed = bar.findViewById(R.id.MAFMonthViewNavigationBarLeftButton).getBackground();
			// After the state is set to pressed, getCurrent returns the drawable chosen for that
			// state, which must carry the daytilebackgroundselected colour.
			pressed.setState(new int[] { android.R.attr.state_pressed });
			assertEquals(0xFF800000, ((ColorDrawable) pressed.getCurrent()).getColor());
		} finally {
			MAFColorPalette.reset();
		}
	}
}
