/*
 * Builds the row of seven day headers for one week, preceded by an empty block as wide as the
 * day-column panel's hour sidebar, 48 units. The Calendar passed in is kept and shared. init and
 * update both move it back to the first day of its week, step it forward one day per header, then
 * set it back to that first day, leaving the caller's Calendar at the week start.
 * setWeekDayColumns then links each header to the column at the same index.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.Calendar;
import java.util.Date;

class MAFCalendarWeekDayHeaderPanel extends LinearLayout {

	private static final int HEADER_HEIGHT = 48;
	private static int header_height = HEADER_HEIGHT;

	private static final int LEFT_MARGIN = 48;
	private static int left_margin = LEFT_MARGIN;

	private MAFColorPalette cp;
	private String fv = "CalendarWeekView";
	private static float pix_density;

	private Context ctx;
	private Calendar calendar;
	private String wLabel;

	private MAFCalendarWeekDayHeader[] weekDayHeaders = new MAFCalendarWeekDayHeader[7];

	public MAFCalendarWeekDayHeaderPanel(Context context, Calendar calendar,
			String flavour) {
		super(context);
		ctx = context;
		this.calendar = calendar;
		setOrientation(LinearLayout.HORIZONTAL);

		cp = MAFColorPalette.getInstance();
		init(flavour);
	}

	private void init(String flavor) {
        if (flavor != null && flavor.length() > 0)
			fv = flavor;

		pix_density = getContext().getResources().getDisplayMetrics().density;

		if (pix_density != 1.0f) {
			header_height = (int) (HEADER_HEIGHT * pix_density);
			left_margin = (int) (LEFT_MARGIN * pix_density);
		}

		setBackgroundColor(cp.getCalendarDayViewHeaderBackgroundColor(fv));

		LinearLayout.LayoutParams hlps = new LayoutParams(
				LayoutParams.FILL_PARENT, header_height);
		setLayoutParams(hlps);

		int wlId = ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.string,
				"dv_header_week_label");
		wLabel = ctx.getResources().getString(wlId);

		LinearLayout.LayoutParams sllp = new LayoutParams(left_margin,
				header_height);
		LinearLayout sidebar = new LinearLayout(ctx);
		sidebar.setLayoutParams(sllp);

		sidebar.setBackgroundColor(cp.getCalendarDayViewPanelBackgroundColor(fv));

		addView(sidebar);

		int fdow = calendar.getFirstDayOfWeek();
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		// Steps back to the locale's first day of the week. With Monday first (2) and a Thursday
		// (5), (5 - 2 + 7) % 7 = 3 days back; a Sunday (1) gives 6, and the +7 keeps the result
		// non-negative.
		calendar.add(Calendar.DAY_OF_YEAR, -((day_of_week - fdow + 7) % 7));
		Date firstDayOfThisWeek = calendar.getTime();

		for (int i = 0; i < 7; i++) {

			weekDayHeaders[i] = new MAFCalendarWeekDayHeader(ctx, calendar,
					wLabel, fv);
			addView(weekDayHeaders[i]);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		calendar.setTime(firstDayOfThisWeek);

	}

	public void update() {

		int fdow = calendar.getFirstDayOfWeek();
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		calendar.add(Calendar.DAY_OF_YEAR, -((day_of_week - fdow + 7) % 7));
		Date firstDayOfThisWeek = calendar.getTime();

		for (int i = 0; i < 7; i++) {
			weekDayHeaders[i].update(calendar);
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		calendar.setTime(firstDayOfThisWeek);
	}

	/**
	 * Pairs by index, so the array needs at least seven columns, in the same order as the headers.
	 */
	public void setWeekDayColumns(MAFCalendarWeekDayColumn[] weekDayColumns) {
		for (int i = 0; i < weekDayHeaders.length; i++) {
			weekDayHeaders[i].setWeekDayColumn(weekDayColumns[i]);
		}
		
	}
}
