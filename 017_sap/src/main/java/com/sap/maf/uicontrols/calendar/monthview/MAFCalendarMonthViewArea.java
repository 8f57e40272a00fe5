/*
 * Builds and runs a calendar month grid: a header of seven weekday labels above up to six week
 * rows, each holding a week-number label and seven day tiles in either a phone or a tablet
 * variant. set(year, month) creates a MonthLayout, maps its week numbers to row indices and calls
 * refresh. refresh loads the grid's appointments, records which days have them, and has updateUI
 * fill every tile with its date, flags, listeners and appointment marks. Day and week selection
 * live in shared fields that touch handling, the selectDayOfMonth and selectWeekOfMonth methods
 * and setSelectedTabletTile all read and reset, so that choosing a day drops a selected week and
 * the reverse. setTabletMode must come before the next re-inflation, because init reads isTablet
 * and tabletResId to pick the layout and the view ids.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Class representing the entire body area of an object of type
 * MAFCalendarMonthView.
 */
class MAFCalendarMonthViewArea extends LinearLayout implements View.OnTouchListener,
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Used for every resource lookup through MAFCalendarHelper, and in hit testing to find the
	 * decor view's screen offset when it is an Activity.
	 */
	private Context context;
	/**
	 * Null until set is called; refresh and setDataProviderForTiles do nothing while it is null.
	 */
	private MonthLayout monthLayout;
	/**
	 * Receives day, week and long-click selections; every call site checks it for null first.
	 */
	private IMAFCalendarMonthViewSelectionListener listener;
	private IMAFCalendarMonthViewListener monthViewListener;
	/**
	 * Shared palette singleton, fetched again in init; every color is looked up in it by the
	 * current flavor.
	 */
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	private IMAFCalendarMonthViewProvider viewProvider;
	private IMAFCalendarDataProvider dataProvider;

	/**
	 * month is compared with Calendar.MONTH in updateUI, so it is zero-based. Both fields start at
	 * 0, so the first set call with a real year marks the view for re-inflation.
	 */
	private int month, year;

	private View headerShadow;

	private LinearLayout row1;
	private LinearLayout row2;
	private LinearLayout row3;
	private LinearLayout row4;
	private LinearLayout row5;
	private LinearLayout row6;

	/**
	 * The six week rows in top-to-bottom order; updateUI hides rows 5 and 6 when the month needs
	 * fewer weeks.
	 */
	private LinearLayout[] rows;

	private TextView day1;
	private TextView day2;
	private TextView day3;
	private TextView day4;
	private TextView day5;
	private TextView day6;
	private TextView day7;

	/**
	 * Header columns 0..6, counted from the locale's first day of the week, as the dayOfWeek
	 * formula in highlight shows.
	 */
	private TextView dayLabels[];

	/**
	 * Label of the selected week, or null when no week is selected; selected_row is meaningful
	 * only while this is non-null.
	 */
	private TextView selected_week;
	private int selected_row;

	/**
	 * Localized week prefix, defaulting to "Week", which is placed before the number in each week
	 * label's content description.
	 */
	private String monthLabelString;

	/**
	 * At most one of these is used, chosen by isTablet: the phone tile or the tablet tile that
	 * holds the current day selection.
	 */
	private MAFCalendarMonthViewTile selected_day;
	private MAFCalendarMonthViewTabletTile selected_day_tablet;

	/**
	 * Clicks on week labels select a week only while this is true.
	 */
	private boolean weekSelectable = false;
	private boolean isTablet = false;
	/**
	 * Empty for phone mode and "tablet" in tablet mode. It is put before row ids (for example
	 * "tabletrow1") and after tile ids (for example "MAFMonthViewDayAreaRowDay1tablet").
	 */
	private String tabletResId = "";

	/**
	 * Maps a week number to its row index and is rebuilt by set; the selectWeekOfMonth methods use
	 * it to find the row for a week.
	 */
	private Map<Integer, Integer> week_row_map = new HashMap<Integer, Integer>();
	/**
	 * When true, the next refresh or setDataProviderForTiles re-inflates the layout through init
	 * before filling tiles.
	 */
	private boolean needInit = true;

	public MAFCalendarMonthViewArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MAFCalendarMonthViewArea(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Inflates the layout and looks up the header, row and label views. It runs from each
	 * constructor, while isTablet is still false, and runs again from refresh whenever needInit is
	 * set.
	 */
	private void init() {
		cp = MAFColorPalette.getInstance();
		// Clears the views inflated by an earlier call, so repeating init replaces the grid
		// instead of stacking a second one.
		removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(!isTablet)
		inflater.inflate(MAFCalendarHelper.getLayout(context,
				"maf_calendar_monthview_area"), this);
		else
		inflater.inflate(MAFCalendarHelper.getLayout(context,
				"maf_calendar_monthview_area_tablet"), this);	
		headerShadow = findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaDayShadow"));

		// Row ids carry the tabletResId prefix, so these lookups find the rows of whichever layout
		// was just inflated.
		row1 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context, tabletResId + "row1"));
		row2 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context, tabletResId + "row2"));
		row3 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context, tabletResId + "row3"));
		row4 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context, tabletResId + "row4"));
		row5 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context, tabletResId + "row5"));
		row6 = (LinearLayout) findViewById(MAFCalendarHelper.getId(context, tabletResId + "row6"));

		rows = new LinearLayout[] { row1, row2, row3, row4, row5, row6 };

		day1 = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaDayLabel1"));
		day2 = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaDayLabel2"));
		day3 = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaDayLabel3"));
		day4 = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaDayLabel4"));
		day5 = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaDayLabel5"));
		day6 = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaDayLabel6"));
		day7 = (TextView) findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaDayLabel7"));
		monthLabelString = MAFCalendarHelper.getString(context, "dv_header_week_label", "Week");
		dayLabels = new TextView[] { day1, day2, day3, day4, day5, day6, day7 };
		
		// Each header label can take focus; on focus it rebuilds its spoken description from the
		// current text and announces it, and the bold typeface marks the focused label.
		for(TextView tv: dayLabels){
			tv.setFocusable(true);
			tv.setContentDescription(
					MAFCalendarHelper.getString(context, "maf_month_view_calendar_week","calendar week ") + tv.getText());
			tv.setOnFocusChangeListener(new OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {
					TextView tv = (TextView) v;
					if(tv.hasFocus()){
						tv.setContentDescription(
								MAFCalendarHelper.getString(context, "maf_month_view_calendar_week","calendar week ") + tv.getText());
						tv.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
						tv.setTypeface(Typeface.DEFAULT_BOLD);
					}
					else tv.setTypeface(Typeface.SANS_SERIF);
						
				}
		    	
		    });
		}
		
		// LinearLayout skips onDraw by default; this turns drawing back on so the text scaling in
		// onDraw runs.
		setWillNotDraw(false);
		// Applies the current flavor's colors to the newly inflated labels before the view is
		// marked as initialized.
		updateStyles();
		needInit = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Scales text to the view size against a 280 by 220 reference box, using the smaller of
		// the two ratios. For example, 560 by 330 gives wR 2.0 and hR 1.5, so r is 1.5; on a
		// normal-size screen text_size is 5, so labels get 7.5 dip.
		int W = this.getWidth(), H = this.getHeight();
		float wR = (W) / (280.0f);
		float hR = (H) / (220.0f);
		float r = Math.min(wR, hR);

		int text_size = 0;
		// Keeps only the screen size bucket of screenLayout. Small screens get a base of 12,
		// extra-large phones get 10, and every other case, tablet mode included, gets 5.
		int devConf = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (devConf) {
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			text_size = 5;
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			text_size = 12;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			text_size = 5;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			text_size = 5;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			if (!isTablet)
				text_size = 10;
			else
				text_size = 5;
			break;
		default:
			text_size = 5;
		}

		float nSize = r * text_size;

		for (TextView dLabel : dayLabels) {
			dLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nSize);
			dLabel.setText(dLabel.getText(), BufferType.SPANNABLE);
		}

		// Resizes the week-number label in all six rows, hidden ones included, so a row that
		// becomes visible later already matches.
		for (LinearLayout row : rows) {
			TextView wLabel = (TextView) row.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaRowLabel"));
			wLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nSize);
			wLabel.setText(wLabel.getText(), BufferType.SPANNABLE);
		}

	}

	/**
	 * Reloads the appointments from the start of the grid's first day to the end of its last day,
	 * so leading and trailing days of the neighbouring months are covered. It then rebuilds the
	 * tiles and clears any week highlight on the label.
	 */
	public void refresh() {
		if (dataProvider != null && monthLayout != null) {
			apps = dataProvider.getAppointments(MAFDateHelper.getDayBoundaryFloor(monthLayout.getFirstDay()),
					MAFDateHelper.getDayBoundaryCeil(monthLayout.getLastDay()));
			buildDaySet();
		}
		if (monthLayout != null) {
			if (needInit)
				init();
			updateUI();
		}
		// Only the label's background is reset here; updateUI has already unhighlighted every tile
		// it touched.
		if (selected_week != null) {
			selected_week.setBackgroundColor(cp
					.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();
			selected_week = null;
		}
	}

	public void setViewProvider(IMAFCalendarMonthViewProvider viewProvider) {
		this.viewProvider = viewProvider;
	}

	/**
	 * Appointments for the whole visible grid range, replaced on each refresh; buildDaySet reads
	 * it.
	 */
	protected List<IMAFAppointment> apps = new ArrayList<IMAFAppointment>();

	/**
	 * Triggers an immediate refresh, so the grid reflects the new provider as soon as a month has
	 * been set.
	 */
	public void setDataProvider(IMAFCalendarDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		refresh();
	}

	/**
	 * In tablet mode, passes the data provider and both listeners to one tablet tile per grid
	 * cell. The tile is the one the view provider returns, or otherwise the tile found in the row
	 * by its id. It does not place tiles into rows; updateUI does that.
	 */
	private void setDataProviderForTiles() {
		if (dataProvider != null && monthLayout != null) {
			apps = dataProvider.getAppointments(MAFDateHelper.getDayBoundaryFloor(monthLayout.getFirstDay()),
					MAFDateHelper.getDayBoundaryCeil(monthLayout.getLastDay()));
			buildDaySet();
		}
		if (monthLayout != null) {
			if (needInit)
				init();
			int nWeeks = monthLayout.getNumberOfWeeks();

			Calendar day = Calendar.getInstance();
			day.setTime(monthLayout.getFirstDay());

			for (int i = 0; i < nWeeks; i++) {
				for (int d = 1; d <= 7; d++) {
					MAFCalendarMonthViewTabletTile tile = null;
					int resId = -1;

					// Tablet tile ids end with the mode suffix, for example
					// "MAFMonthViewDayAreaRowDay3tablet" for the third column.
					resId = MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaRowDay"
							+ d + tabletResId);
					IMAFCalendarMonthViewItem ret = null;
					if (viewProvider != null) {
						ret = viewProvider
								.getMonthTabletTileView(day.getTime());
					}
					if (ret != null
							&& ret instanceof MAFCalendarMonthViewTabletTile) {
						tile = (MAFCalendarMonthViewTabletTile) ret;
						tile.setDataProvidier(dataProvider);
						tile.setSelectionListener(listener);
						tile.setMonthViewListener(monthViewListener);
					} else {
						tile = (MAFCalendarMonthViewTabletTile) rows[i]
								.findViewById(resId);
						if (tile != null) {
							tile.setDataProvidier(dataProvider);
							tile.setSelectionListener(listener);
							tile.setMonthViewListener(monthViewListener);
						}
					}
				}
			}
		}
	}

	/**
	 * Start-of-day dates on which at least one appointment starts; numberOfWeeks mirrors the
	 * layout's week count, either 5 or 6 after set.
	 */
	protected HashSet<Date> days = new HashSet<Date>();
	protected int numberOfWeeks;

	/**
	 * Only each appointment's start date is floored and stored, so an appointment that spans
	 * several days marks only its first day.
	 */
	private void buildDaySet() {
		days.clear();
		for (IMAFAppointment app : apps) {
			Date d2Floor = MAFDateHelper.getDayBoundaryFloor(app
					.getStartDate());
			days.add(d2Floor);
		}
	}

	/**
	 * Compares day floors, so any time within a day matches the set entry for that day.
	 */
	public boolean hasAppointmentForDay(Date day) {
		Date d1Floor = MAFDateHelper.getDayBoundaryFloor(day);
		return days.contains(d1Floor);
	}

	/**
	 * Points the grid at a month, with month as a zero-based Calendar.MONTH value. It marks
	 * re-inflation only when year or month actually changes, so calling it again for the same
	 * month just refreshes.
	 */
	public void set(int year, int month) {		
		if (this.year != year || this.month != month)
			needInit = true;
		this.year = year;
		this.month = month;
		monthLayout = new MonthLayout(year, month);
		numberOfWeeks = monthLayout.getNumberOfWeeks();
		// Rebuilt on every call. For example, a grid whose first row is week 9 with five weeks
		// maps 9..13 to rows 0..4.
		week_row_map.clear();
		for(int i = 0; i < numberOfWeeks; i++) {
			week_row_map.put(monthLayout.getWeekNumber(i), i);
		}
		// In tablet mode, hands the provider and listeners to the tiles before refresh rebuilds
		// them.
		if (isTablet)
			if (dataProvider != null) {
				setDataProviderForTiles();
			}
		refresh();
	}

	public int getNumberOfWeeks() {
		return this.numberOfWeeks;
	}

	/**
	 * Fills the grid for monthLayout. It walks one Calendar from the first grid day through every
	 * cell, row by row, and sets each tile's day, its extra-day and leading flags, its appointment
	 * marks, the listeners and its row and column index.
	 */
	private void updateUI() {
		int nWeeks = monthLayout.getNumberOfWeeks();

		// Row visibility follows the week count: 4 weeks hides rows 5 and 6, 5 weeks shows row 5
		// and hides row 6, and 6 weeks shows both.
		if (nWeeks == 5)
			rows[4].setVisibility(View.VISIBLE);

		if (nWeeks == 6) {
			rows[5].setVisibility(View.VISIBLE);
		}

		if (nWeeks < 6)
			rows[5].setVisibility(View.GONE);
		if (nWeeks < 5)
			rows[4].setVisibility(View.GONE);

		Calendar day = Calendar.getInstance();
		day.setTime(monthLayout.getFirstDay());

		// The first seven entries give one date per header column; tablets get the long weekday
		// name, which also becomes the spoken description.
		Date[] dates = monthLayout.getDayLabels();

		for (int i = 0; i < 7; i++) {
			if (isTablet) {
				String dayLabel = MAFDateHelper.getWeekDayLongLabel(dates[i], context);
				dayLabels[i].setText(dayLabel);
				dayLabels[i].setContentDescription(dayLabel);
			} else {
				dayLabels[i].setText(MAFDateHelper.getWeekDayLabel(dates[i], context));
			}
			dayLabels[i].setBackgroundColor(cp
					.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
			dayLabels[i].setTextColor(cp
					.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
		}
		// Keeps the header shadow drawn above the rows after the labels are restyled.
		headerShadow.bringToFront();

		for (int i = 0; i < nWeeks; i++) {
			// These per-iteration copies are captured by the click listener below, so each week
			// label selects its own row.
			int rowIndex = i;
			LinearLayout act_row = rows[i];
			int row_index = i;
			final TextView weekLabel = (TextView) rows[i]
					.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaRowLabel"));
			// The tag holds the week number as an Integer; selectWeek reads it back to report the
			// week to the listener.
			weekLabel.setText("" + monthLayout.getWeekNumber(i));
			weekLabel.setTag(monthLayout.getWeekNumber(i));
			weekLabel.setContentDescription(monthLabelString + " " + monthLayout.getWeekNumber(i));
			weekLabel.setFocusable(true);
			weekLabel.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					TextView label = (TextView) v.findViewById(
							MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaRowLabel"));
					if(hasFocus){				
						v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
						label.setTypeface(Typeface.DEFAULT_BOLD);
					} else label.setTypeface(Typeface.SANS_SERIF);
				}	
		    });
			// A click does nothing when week selection is off or when this week's label is already
			// the selected one.
			weekLabel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (weekLabel != selected_week && weekSelectable)
						selectWeek(act_row, row_index);
				}
			});
			for (int d = 1; d <= 7; d++) {

				
				int dayIndex = d;
				RelativeLayout curTile = null;
				int resId = -1;

				resId = MAFCalendarHelper.getId(context,
						"MAFMonthViewDayAreaRowDay" + d + tabletResId);
				// When the view provider returns a tile of a known type, it replaces the inflated
				// placeholder at the same child index. The layout params and id are copied over so
				// that later lookups by resId find the new tile.
				if (viewProvider != null) {
					RelativeLayout oTile = null;

					if (isTablet) {
						oTile = (MAFCalendarMonthViewTabletTile) rows[i]
								.findViewById(resId);
					} else {
						oTile = (MAFCalendarMonthViewTile) rows[i]
								.findViewById(resId);
					}
					IMAFCalendarMonthViewItem ret;
					if (isTablet) {
						ret = (IMAFCalendarMonthViewItem) viewProvider
								.getMonthTabletTileView(day.getTime());
					} else {
						ret = (IMAFCalendarMonthViewItem) viewProvider
								.getMonthTileView(day.getTime());
					}
					if (ret != null
							&& (ret instanceof MAFCalendarMonthViewTile || ret instanceof MAFCalendarMonthViewTabletTile)) {
						android.view.ViewGroup.LayoutParams oLps = oTile
								.getLayoutParams();
						ViewGroup parent = (ViewGroup) oTile.getParent();
						int index = parent.indexOfChild(oTile);
						parent.removeViewAt(index);

						if (isTablet) {
							curTile = (MAFCalendarMonthViewTabletTile) ret;
						} else {
							curTile = (MAFCalendarMonthViewTile) ret;
						}
						curTile.setLayoutParams(oLps);
						curTile.setId(resId);
						parent.addView(curTile, index);
					} else
						curTile = oTile;
					// reset runs before setDay on every pass, so a reused tile carries nothing
					// over from the month shown before.
					if (!isTablet) {
						((MAFCalendarMonthViewTile) curTile).reset();
						((MAFCalendarMonthViewTile) curTile).setDay(day
								.getTime());
					} else {
						((MAFCalendarMonthViewTabletTile) curTile).reset();
						((MAFCalendarMonthViewTabletTile) curTile)
								.setDay(day.getTime());
					}
					curTile.invalidate();
				} else {
					if (!isTablet) {
						MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) rows[i]
								.findViewById(resId);
						tile.reset();
						tile.setDay(day.getTime());
						curTile = tile;
					} else {
						MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) rows[i]
								.findViewById(resId);
						tile.reset();
						tile.setDay(day.getTime());
						curTile = tile;
					}
				}					
				// A tile whose month differs from this.month is an extra day; for example, March
				// 30 shown in the first row of an April grid.
				Calendar cal = Calendar.getInstance();
				cal.setTime(day.getTime());
				int month = cal.get(Calendar.MONTH);
				if (this.month != month){
					if (isTablet) 
						 ((MAFCalendarMonthViewTabletTile) curTile).setExtraDay(true);
					else 
						((MAFCalendarMonthViewTile) curTile).setExtraDay(true);
				}
				else {
					if (isTablet) 
						 ((MAFCalendarMonthViewTabletTile) curTile).setExtraDay(false);
					else 
						((MAFCalendarMonthViewTile) curTile).setExtraDay(false);
				}
				// Column 1 is the leading tile of its row.
				if (d == 1) {
					if (isTablet) 
						 ((MAFCalendarMonthViewTabletTile) curTile).setLeadingTile(true);
					else
						((MAFCalendarMonthViewTile) curTile).setLeadingTile(true);	
				}
				else {
					if (isTablet) 
						 ((MAFCalendarMonthViewTabletTile) curTile).setLeadingTile(false);
					else
						((MAFCalendarMonthViewTile) curTile).setLeadingTile(false);	
				}
				MAFCalendarBar calendarBar = (MAFCalendarBar) curTile
						.findViewById(MAFCalendarHelper.getId(
								context, "MAFMonthViewTileCalendarBar"));
				// For a marked day, queries the provider again for just that day and collects the
				// distinct calendar colors and calendars. Only phone tiles receive them, through
				// the calendar bar and setCalendars.
				if (hasAppointmentForDay(day.getTime())) {
					if (isTablet) 
						 ((MAFCalendarMonthViewTabletTile) curTile).setHasAppointments(true);
					else
						((MAFCalendarMonthViewTile) curTile).setHasAppointments(true);	

					Date dayStart = MAFDateHelper.getDayBoundaryFloor(day.getTime());
					Date dayEnd = MAFDateHelper.getDayBoundaryCeil(day.getTime());
					List<IMAFAppointment> apps = dataProvider.getAppointments(dayStart, dayEnd);
					HashSet<Integer> colors = new HashSet<Integer>();
					HashSet<IMAFCalendar> calendars = new HashSet<IMAFCalendar>();										
					for(IMAFAppointment app: apps) {
						colors.add(app.getCalendar().getColor());
						calendars.add(app.getCalendar());
					}
					if (!isTablet) {
						calendarBar.setColors(MAFCalendarHelper.getListFromSet(colors));
						((MAFCalendarMonthViewTile) curTile).setCalendars(MAFCalendarHelper.getListFromSet(calendars));
					}
				}
				else {
					if (isTablet) 
						 ((MAFCalendarMonthViewTabletTile) curTile).setHasAppointments(false);
					else
						((MAFCalendarMonthViewTile) curTile).setHasAppointments(false);		
				}
				// The area handles touch, click and long click for every tile, so selection logic
				// stays in this class.
				curTile.setOnTouchListener(this);
				curTile.setOnClickListener(this);
				curTile.setOnLongClickListener(this);

				// Clears any old highlight and gives the tile its parent and grid position; the
				// column is zero-based, so d 1..7 becomes 0..6.
				if (isTablet) {
					((MAFCalendarMonthViewTabletTile) curTile).unhighlight();
					((MAFCalendarMonthViewTabletTile) curTile).setParent(this);
					((MAFCalendarMonthViewTabletTile) curTile)
							.setRowIndex(rowIndex);
					((MAFCalendarMonthViewTabletTile) curTile)
							.setColumnIndex(dayIndex - 1);
				} else {
					((MAFCalendarMonthViewTile) curTile).unhighlight();
					((MAFCalendarMonthViewTile) curTile).setParent(this);
					((MAFCalendarMonthViewTile) curTile)
							.setRowIndex(rowIndex);
					((MAFCalendarMonthViewTile) curTile)
							.setColumnIndex(dayIndex - 1);
				}
				// Adds one calendar day, not 24 elapsed hours. Tile days are later compared
				// through day floors or by month and day of month only.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Asks for a new layout pass so that row visibility changes and replaced tiles take
		// effect.
		this.requestLayout();
	}

	/**
	 * Selects a whole week row. It first clears the previously selected week, restoring each
	 * tile's extra-day or normal background, and clears any selected day and its header column. It
	 * then highlights the new label and every tile in the row, and reports the first and last tile
	 * days with the week number.
	 */
	private void selectWeek(LinearLayout row, int row_index) {
		int cCount = row.getChildCount();
		View child;
		List<MAFCalendarMonthViewTile> tiles = new ArrayList<MAFCalendarMonthViewTile>();
		List<MAFCalendarMonthViewTabletTile> tabTiles = new ArrayList<MAFCalendarMonthViewTabletTile>();

		if (selected_week != null) {
			selected_week.setBackgroundColor(cp
					.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();
			// The loop bound cCount is the child count of the new row, taken before the old row is
			// reset.
			for (int i = 0; i < cCount; i++) {
				child = rows[selected_row].getChildAt(i);
				if (child instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) child;
					tile.isHighlighted = false;
					if (tile.isExtraDay)
						tile.setBackgroundColor(cp
								.getCalendarMonthViewDayTileExtraBackground(flavor));
					else
						tile.setBackgroundColor(cp
								.getCalendarMonthViewDayTileBackground(flavor));
				} else if (child instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) child;
					tile.isHighlighted = false;
					tile.unhighlight();
				}
			}
			rows[selected_row].invalidate();
		}

		if (selected_day != null && !isTablet) {
			unselectDayHeader(selected_day);
			selected_day.unhighlight();
			selected_day.clearFocus();
			selected_day = null;
		}

		if (selected_day_tablet != null && isTablet) {
			unselectTabletDayHeader(selected_day_tablet);
			selected_day_tablet.unhighlight();
			selected_day_tablet.clearFocus();
			selected_day_tablet = null;
		}

		// The label is found inside the row by its shared id, since each row's label uses the same
		// id name.
		TextView weekLabel = (TextView) row.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaRowLabel"));
		weekLabel.setBackgroundColor(cp.getCalendarMonthViewDayTileBackgroundSelected(flavor));
		weekLabel.invalidate();

		if (!isTablet) {
			for (int i = 0; i < cCount; i++) {
				child = row.getChildAt(i);
				if (child instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) child;
					tile.isHighlighted = true;
					tiles.add(tile);
					child.setBackgroundColor(cp
							.getCalendarMonthViewDayTileBackgroundSelected(flavor));
				}
			}
			// Focus goes to the first tile of the row, and then to the week label below, so the
			// label ends up focused.
			tiles.get(0).requestFocus();
		} else {
			for (int i = 0; i < cCount; i++) {
				child = row.getChildAt(i);
				if (child instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) child;
					tile.isHighlighted = true;
					tabTiles.add(tile);
					tile.highlight();
				}
			}
			tabTiles.get(0).requestFocus();
		}
		row.invalidate();
		this.selected_row = row_index;
		selected_week = weekLabel;
		selected_week.requestFocus();

		// The week number comes from the label's tag, which updateUI stores as an Integer.
		if (listener != null) {
			if (!isTablet)
			{
				listener.onWeekSelected(null, tiles.get(0).getDay(), tiles
					.get(tiles.size() - 1).getDay(), (Integer) weekLabel.getTag());
			}
			else
				listener.onWeekSelected(null, tabTiles.get(0).getDay(), tabTiles
					.get(tabTiles.size() - 1).getDay(), (Integer) weekLabel.getTag());
		}
	}

	/**
	 * Moves the phone day selection to tile. It drops the previous day's highlight and header
	 * color, clears any selected week with its tile backgrounds, then highlights the tile and its
	 * header column and records it as selected_day.
	 */
	private void highlight(MAFCalendarMonthViewTile tile) {
		tile.setFocusable(true);
		tile.setFocusableInTouchMode(true);
		tile.requestFocus();
		
		if (selected_day != null) {
			selected_day.unhighlight();
			unselectDayHeader(selected_day);
		}
		if (selected_week != null) {
			selected_week.setBackgroundColor(cp
					.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();

			selected_week = null;
			int cCount = rows[selected_row].getChildCount();
			View child;
			for (int i = 0; i < cCount; i++) {
				child = rows[selected_row].getChildAt(i);
				if (child instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile wTile = (MAFCalendarMonthViewTile) child;
					wTile.isHighlighted = false;
					if (wTile.isExtraDay)
						wTile.setBackgroundColor(cp
								.getCalendarMonthViewDayTileExtraBackground(flavor));
					else
						wTile.setBackgroundColor(cp
								.getCalendarMonthViewDayTileBackground(flavor));
				}
			}
			rows[selected_row].invalidate();
		}

		tile.highlight();
		Calendar cal = Calendar.getInstance();
		cal.setTime(tile.getDay());
		int fdow = Calendar.getInstance().getFirstDayOfWeek();

		// Maps Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to a header column 0..6, counted from
		// the first day of the week. With a Monday start (fdow 2), Monday gives 0 and Sunday 6;
		// with a Saturday start (fdow 7), Saturday gives 0.
		int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) - fdow + 7) % 7;

		dayLabels[dayOfWeek].setBackgroundColor(cp
				.getCalendarMonthViewWeekDayHeaderLabelBackgroundSelected(flavor));
		dayLabels[dayOfWeek].setTextColor(cp
				.getCalendarMonthViewWeekDayHeaderLabelColorSelected(flavor));

		this.invalidate();
		selected_day = tile;
	}

	/**
	 * Tablet counterpart of highlight: the same steps, but week tiles are reset through
	 * unhighlight rather than by setting background colors.
	 */
	private void highlightTablet(MAFCalendarMonthViewTabletTile tile) {
		tile.setFocusable(true);
		tile.setFocusableInTouchMode(true);
		tile.requestFocus();
		
		if (selected_day_tablet != null) {
			selected_day_tablet.unhighlight();
			unselectTabletDayHeader(selected_day_tablet);
		}
		if (selected_week != null) {
			selected_week.setBackgroundColor(cp
					.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();

			selected_week = null;
			int cCount = rows[selected_row].getChildCount();
			View child;
			for (int i = 0; i < cCount; i++) {
				child = rows[selected_row].getChildAt(i);
				if (child instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile wTile = (MAFCalendarMonthViewTabletTile) child;
					wTile.isHighlighted = false;
					wTile.unhighlight();
				}
			}
			rows[selected_row].invalidate();
		}

		tile.highlight();
		Calendar cal = Calendar.getInstance();
		cal.setTime(tile.getDay());
		int fdow = Calendar.getInstance().getFirstDayOfWeek();

		// Same mapping as in highlight. For example, with a Sunday start (fdow 1), a Wednesday (4)
		// gives column 3.
		int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) - fdow + 7) % 7;

		dayLabels[dayOfWeek].setBackgroundColor(cp
				.getCalendarMonthViewWeekDayHeaderLabelBackgroundSelected(flavor));
		dayLabels[dayOfWeek].setTextColor(cp
				.getCalendarMonthViewWeekDayHeaderLabelColorSelected(flavor));

		this.invalidate();
		selected_day_tablet = tile;
	}

	/**
	 * Returns the header column of the tile's weekday to its normal colors, using the same
	 * first-day-of-week mapping as highlight.
	 */
	private void unselectDayHeader(MAFCalendarMonthViewTile tile) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(tile.getDay());
		int fdow = Calendar.getInstance().getFirstDayOfWeek();
		int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) - fdow + 7) % 7;
		dayLabels[dayOfWeek].setBackgroundColor(cp
				.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
		dayLabels[dayOfWeek].setTextColor(cp
				.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
	}

	private void unselectTabletDayHeader(MAFCalendarMonthViewTabletTile tile) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(tile.getDay());
		int fdow = Calendar.getInstance().getFirstDayOfWeek();
		int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) - fdow + 7) % 7;
		dayLabels[dayOfWeek].setBackgroundColor(cp
				.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
		dayLabels[dayOfWeek].setTextColor(cp
				.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
	}

	/**
	 * Hit-tests raw screen coordinates against the tiles. Each child's global visible rect is
	 * shifted by the decor view's screen position, which stays 0,0 when the context is not an
	 * Activity. Rows are searched top-down and the first containing tile wins; week labels and
	 * misses give null.
	 */
	private MAFCalendarMonthViewTile getTileView(int touchX, int touchY) {

		for (int j = 0; j < rows.length; j++) {
			ViewGroup parent = rows[j];

			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				Rect rect = new Rect();
				int[] pos = new int[2];
				if (context instanceof Activity) {
					((Activity) context).getWindow().getDecorView()
							.getLocationOnScreen(pos);
				}
				view.getGlobalVisibleRect(rect);
				rect.offset(pos[0], pos[1]);
				if (rect.contains(touchX, touchY)) {
					if (view instanceof MAFCalendarMonthViewTile) {
						return (MAFCalendarMonthViewTile) view;
					}
				}
			}
		}
		return null;
	}

	private MAFCalendarMonthViewTabletTile getTabletTileView(int touchX,
			int touchY) {
		for (int j = 0; j < rows.length; j++) {
			ViewGroup parent = rows[j];

			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				Rect rect = new Rect();
				int[] pos = new int[2];
				if (context instanceof Activity) {
					((Activity) context).getWindow().getDecorView()
							.getLocationOnScreen(pos);
				}
				view.getGlobalVisibleRect(rect);
				rect.offset(pos[0], pos[1]);
				if (rect.contains(touchX, touchY)) {
					if (view instanceof MAFCalendarMonthViewTabletTile) {
						return (MAFCalendarMonthViewTabletTile) view;
					}
				}
			}
		}
		return null;
	}

	public void setSelectionListener(
			IMAFCalendarMonthViewSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * On ACTION_DOWN or ACTION_MOVE over a tile other than the current one, it highlights the tile
	 * unless it is an extra day and reports the day to the listener, extra days included. Other
	 * actions on a new non-extra tile record it as selected without redrawing. Returning false
	 * lets the tile's click and long-click handling still run.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (!isTablet) {
			MAFCalendarMonthViewTile tile = getTileView((int) event.getRawX(),
					(int) event.getRawY());
			if (tile != null && tile != selected_day) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (!tile.isExtraDay)
						highlight(tile);
					if (listener != null) {
						listener.onDaySelected(null, tile.getDay());
					}
					break;
				}
				if (!tile.isExtraDay)
					selected_day = tile;
			}
		} else {
			MAFCalendarMonthViewTabletTile tile = getTabletTileView(
					(int) event.getRawX(), (int) event.getRawY());
			if (tile != null && tile != selected_day_tablet) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					if (!tile.isExtraDay)
						highlightTablet(tile);
					if (listener != null) {
						listener.onDaySelected(null, tile.getDay());
					}
					break;
				}
				if (!tile.isExtraDay)
					selected_day_tablet = tile;
			}
		}
		return false;
	}

	/**
	 * Only tablet tiles report long clicks, and the event is consumed only when a listener is
	 * present to receive it.
	 */
	public boolean onLongClick(View v) {
		MAFCalendarMonthViewTabletTile tile = null;
		if (v != null && v instanceof MAFCalendarMonthViewTabletTile) {
			tile = (MAFCalendarMonthViewTabletTile) v;
			if (listener != null) {
				listener.onDaySelectedLongClick(null, tile.getDay());
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Day selection is handled in onTouch, so plain clicks need no extra work.
	 */
	public void onClick(View v) {

	}

	/**
	 * Highlights the first tile in row order whose month and day of month match the given date;
	 * the year is not compared. When no tile matches, nothing changes.
	 */
	public void selectDayOfMonth(Date day) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);

		int sMonth = cal.get(Calendar.MONTH);
		int sDay = cal.get(Calendar.DAY_OF_MONTH);

		for (int j = 0; j < rows.length; j++) {
			ViewGroup parent = rows[j];

			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				if (view instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) view;
					Date tDay = tile.getDay();

					// The same Calendar is reused for each tile; sMonth and sDay were read from it
					// before the loop.
					cal.setTime(tDay);
					int cMonth = cal.get(Calendar.MONTH);
					int cDay = cal.get(Calendar.DAY_OF_MONTH);

					if (!(sMonth != cMonth || sDay != cDay)) {
						highlight(tile);
						return;
					}
				} else if (view instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) view;
					Date tDay = tile.getDay();

					cal.setTime(tDay);
					int cMonth = cal.get(Calendar.MONTH);
					int cDay = cal.get(Calendar.DAY_OF_MONTH);

					if (!(sMonth != cMonth || sDay != cDay)) {
						highlightTablet(tile);
						return;
					}
				}
			}
		}
	}

	/**
	 * Matches on day of month alone, taking the first tile in row order. For example, in an April
	 * grid that begins on March 30, passing 30 highlights the March 30 tile in row 0.
	 */
	public void selectDayOfMonth(int d) {
		for (int j = 0; j < rows.length; j++) {
			ViewGroup parent = rows[j];
			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				if (view instanceof MAFCalendarMonthViewTile) {
					MAFCalendarMonthViewTile tile = (MAFCalendarMonthViewTile) view;
					Date day = tile.getDay();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(day);
					int dayOfMonth = calendar
							.get(Calendar.DAY_OF_MONTH);
					if (dayOfMonth == d) {
						highlight(tile);
						return;
					}
				} else if (view instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile tile = (MAFCalendarMonthViewTabletTile) view;
					Date day = tile.getDay();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(day);
					int dayOfMonth = calendar
							.get(Calendar.DAY_OF_MONTH);
					if (dayOfMonth == d) {
						highlightTablet(tile);
						return;
					}
				}
			}
		}
	}

	/**
	 * Converts the date to WEEK_OF_YEAR under the default locale's calendar and selects the
	 * matching row. Weeks that are not in the map or fall outside the row range are ignored.
	 */
	public void selectWeekOfMonth(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);

		int week = cal.get(Calendar.WEEK_OF_YEAR);

		Integer row_index = week_row_map.get(week);
		if(row_index != null && row_index > -1 && row_index < rows.length) {
			LinearLayout row = rows[row_index];
			selectWeek(row, row_index);
		}
	}
	
	/**
	 * Same lookup as above, with the week number given directly.
	 */
	public void selectWeekOfMonth(int d) {
		Integer row_index = week_row_map.get(d);
		if(row_index != null && row_index > -1 && row_index < rows.length) {
			LinearLayout row = rows[row_index];
			selectWeek(row, row_index);
		}
	}

	/**
	 * Key for every palette lookup; setFlavor restyles the header and week labels right away,
	 * while tiles pick it up on their next update.
	 */
	protected String flavor = "Default";
	public void setFlavor(String flavor) {
		this.flavor = flavor;
		updateStyles();
	}

	/**
	 * Applies the flavor's header colors and the week-number color to all six rows; rows without a
	 * label are skipped.
	 */
	private void updateStyles() {
		for (int i = 0; i < 7; i++) {
			dayLabels[i].setBackgroundColor(cp
					.getCalendarMonthViewWeekDayHeaderLabelBackground(flavor));
			dayLabels[i].setTextColor(cp
					.getCalendarMonthViewWeekDayHeaderLabelColor(flavor));
		}
		int nWeeks = 6;
		for (int i = 0; i < nWeeks; i++) {
			TextView weekLabel = (TextView) rows[i]
					.findViewById(MAFCalendarHelper.getId(context, "MAFMonthViewDayAreaRowLabel"));
			if (weekLabel != null)
				weekLabel.setTextColor(cp
						.getCalendarMonthViewWeekNumberLabelColor(flavor));
		}
		invalidate();
	}

	/**
	 * Set by a phone tile through reportCurrentFocusTile; refocusLastFocusedTile reads it.
	 */
	private MAFCalendarMonthViewTile currentlyFocusedTile;

	void reportCurrentFocusTile(MAFCalendarMonthViewTile tile) {
		this.currentlyFocusedTile = tile;
	}

	private MAFCalendarMonthViewTabletTile currentlyFocusedTabletTile;

	void reportCurrentFocusTabletTile(MAFCalendarMonthViewTabletTile tile) {
		this.currentlyFocusedTabletTile = tile;
	}

	/**
	 * Refocuses the last reported phone tile, otherwise the last reported tablet tile, otherwise
	 * the first tile of row 0 looked up by the mode's id.
	 */
	public void refocusLastFocusedTile() {
		View v = (currentlyFocusedTile == null) ? currentlyFocusedTabletTile
				: currentlyFocusedTile;
		if (v == null) {
			v = rows[0]
					.findViewById(MAFCalendarHelper.getId(context,
							"MAFMonthViewDayAreaRowDay1" + tabletResId));
		}
		v.requestFocus();
		v.invalidate();
	}

	public void setWeekSelection(boolean weekSelectable) {
		this.weekSelectable = weekSelectable;
	}

	/**
	 * Only stores the mode and the id affix. The matching layout is inflated on the next init,
	 * which runs when needInit is set, for example after set changes the month.
	 */
	public void setTabletMode(boolean isTablet) {
		this.isTablet = isTablet;
		if (this.isTablet)
			tabletResId = "tablet";
		else
			tabletResId = "";
	}

	/**
	 * Records tile as the tablet selection without highlighting it. A different previous tile
	 * loses its highlight, focus and header color, any selected week is cleared, and focus is then
	 * cleared from this view.
	 */
	public void setSelectedTabletTile(MAFCalendarMonthViewTabletTile tile) {
		if (selected_day_tablet != null) {
			if (!selected_day_tablet.equals(tile)) {
				selected_day_tablet.unhighlight();
				selected_day_tablet.clearFocus();
				unselectTabletDayHeader(selected_day_tablet);
			}
		}

		if (selected_week != null) {
			selected_week.setBackgroundColor(cp
					.getCalendarMonthViewBackground(flavor));
			selected_week.invalidate();

			selected_week = null;
			int cCount = rows[selected_row].getChildCount();
			View child;
			for (int i = 0; i < cCount; i++) {
				child = rows[selected_row].getChildAt(i);
				if (child instanceof MAFCalendarMonthViewTabletTile) {
					MAFCalendarMonthViewTabletTile wTile = (MAFCalendarMonthViewTabletTile) child;
					wTile.isHighlighted = false;
					wTile.unhighlight();
				}
			}
			rows[selected_row].invalidate();
		}
		selected_day_tablet = tile;
		this.clearFocus();
	}

	public void setMonthViewListener(IMAFCalendarMonthViewListener listener) {
		this.monthViewListener = listener;
	}
}
