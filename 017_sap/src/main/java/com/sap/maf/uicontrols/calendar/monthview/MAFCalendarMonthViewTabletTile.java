/*
 * Builds and draws one day cell of a tablet month calendar grid as a RelativeLayout. setDay stores
 * the date and calls updateUI, which inflates the tile layout and, when a data provider is set,
 * loads that day's appointments and adds one row per appointment to the item list. Each row holds
 * a colored border strip at child 0 and a title TextView at child 1. onDraw sizes the day label
 * from the tile size, draws the focus or today border, and swaps rows that don't fit for an "N
 * more..." label. Clicks on titles or on that label record one selected view in this tile and
 * report it to the parent area and the selection listener; highlight, unhighlight and
 * removeTextViewSelection restore colors from colorList by row index.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

/**
 * A single day tile that the month view area positions by row and column and notifies on focus,
 * selection and D-pad activation.
 */
public class MAFCalendarMonthViewTabletTile extends RelativeLayout implements
		IMAFCalendarMonthViewItem, OnFocusChangeListener {
	// ~ Instance fields
	// ------------------------------------------------------------------------------------
	protected Date day = new Date();
	protected Context context;
	protected TextView dayLabel;
	protected LinearLayout itemList;
	protected View shadow;
	/**
	 * Screen density, used only to scale the stroke of the today border.
	 */
	protected float density = 1;

	protected boolean isExtraDay;

	/**
	 * Chooses the selected label colors in getDayLabelColor and turns off the red focus border and
	 * the today border in onDraw.
	 */
	protected boolean isHighlighted;
	/**
	 * Base label size in dip for a 40 by 40 tile; onDraw overwrites it on every pass from the
	 * screen size class.
	 */
	private float text_size = 9;
	/**
	 * Shared palette whose flavor-keyed colors give every background and label color; updateUI
	 * fetches it again before building.
	 */
	private static MAFColorPalette cp = MAFColorPalette.getInstance();

	private IMAFCalendarDataProvider dataProvider;

	/**
	 * The title or "more" view currently shown as selected in this tile, or null when nothing is
	 * selected.
	 */
	private TextView selected_textView;

	/**
	 * Appointments for the current day in provider order; entry i belongs to row i of itemList,
	 * and other methods rely on that match.
	 */
	private List<IMAFAppointment> apps;

	/**
	 * Appointments hidden behind the "more" label, filled by gatherInVisibleAppointments just
	 * before the listener gets them.
	 */
	private List<IMAFAppointment> moreItemList;

	/**
	 * Lets the anonymous click listeners pass this tile to the parent area.
	 */
	private MAFCalendarMonthViewTabletTile self = this;

	private MAFCalendarMonthViewArea parent;

	private HashSet<Integer> colors;

	/**
	 * Text color per appointment index, used to give a title its color back after selection or
	 * highlighting.
	 */
	private int[] colorList;
	private int[] borderColorList;

	/**
	 * Rebuilt on every onDraw pass that finds the list too long.
	 */
	private TextView moreTextView;

	private IMAFCalendarMonthViewSelectionListener listener;

	private IMAFCalendarMonthViewListener monthViewListener;

	/**
	 * Both constants are raw pixels: LinearLayout.LayoutParams sizes and margins are not scaled by
	 * density.
	 */
	private static final int BORDER_RIGHT_PADDING = 5;

	private static final int BORDER_WIDTH = 5;

	// ~ Constructors
	// ------------------------------------------------------------------------------------------------
	public MAFCalendarMonthViewTabletTile(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MAFCalendarMonthViewTabletTile(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		// Only this constructor sets a day, so a tile inflated from XML shows today's number at
		// once, while a tile built in code has no label text until setDay is called.
		this.setDay(new Date());
	}

	// ~ Methods
	// ----------------------------------------------------------------------------------------------------
	private void init() {
		// dataProvider is still null here, so updateUI only inflates the layout and sets the
		// background.
		this.density = this.context.getResources().getDisplayMetrics().density;
		this.updateUI();
		// A ViewGroup skips onDraw by default; without this the borders and the "more" handling
		// would never run.
		this.setWillNotDraw(false);
		// Focusable tiles can take D-pad focus; onFocusChange then reports the focused tile to the
		// parent.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnFocusChangeListener(this);

	}

	// ------------------------ Day tile subviews
	// ------------------------------------------------------

	private void updateUI() {

		cp = MAFColorPalette.getInstance();
		// Removing the old children first stops repeated calls from stacking a new copy of the
		// inflated layout on each pass.
		removeAllViews();
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(MAFCalendarHelper.getLayout(this.context,
				"maf_calendar_monthview_daytile_tablet"), this);
		this.dayLabel = (TextView) view.findViewById(MAFCalendarHelper.getId(
				this.context, "MAFMonthViewTileDayLabeltablet"));

		this.shadow = view.findViewById(MAFCalendarHelper.getId(
				this.context, "MAFMonthViewTileShadowtablet"));
		// The shadow stays hidden until setLeadingTile(true) shows it.
		this.shadow.setVisibility(GONE);

		// Without a provider no rows are built. itemList then stays as before, which is null on a
		// new tile, and onDraw skips the "more" handling.
		if (this.dataProvider != null) {
			this.itemList = (LinearLayout) view.findViewById(MAFCalendarHelper
					.getId(this.context, "MAFMonthViewTileItemListtablet"));
			Calendar cal = Calendar.getInstance();
			cal.setTime(this.day);

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// Covers the whole day from 00:00:00 to 23:59:59 in the default time zone.
			// Calendar.MONTH is zero-based and so is this constructor, so the month passes through
			// unchanged.
			Calendar fromDate = new GregorianCalendar(year, month, day, 0, 0,
					0);
			Calendar toDate = new GregorianCalendar(year, month, day, 23, 59,
					59);

			this.apps = this.dataProvider.getAppointments(fromDate.getTime(),
					toDate.getTime());

			this.colors = new HashSet<Integer>();
			// Both arrays have one slot per appointment, so the loop index doubles as the row
			// index in itemList.
			this.colorList = new int[this.apps.size()];
			this.borderColorList = new int[this.apps.size()];

			// clear all the earlier items
			itemList.removeAllViews();

			// handle layouting of the items
			int index = 0;

			for (final IMAFAppointment app : this.apps) {
				String title = app.getTitle();

				// create text view
				TextView titleView = new TextView(this.context);
				titleView.setText(title);
				// A second click on the already-selected title does nothing. Otherwise the old
				// selection is cleared first, because removeTextViewSelection resets whatever
				// selected_textView points to and then nulls it. Only after that is the new view
				// recorded and reported. parent and listener are dereferenced here, so both are
				// expected to be set before the user can click.
				titleView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v instanceof TextView) {
							if (v.equals(selected_textView)) {
								return;
							}
							TextView myTextView = (TextView) v;
							myTextView.setTextColor(Color.WHITE);
							myTextView
									.setBackgroundColor(cp
											.getCalendarMonthViewDayTileBackgroundSelected(flavor));
							removeTextViewSelection();
							selected_textView = myTextView;
							parent.setSelectedTabletTile(self);
							listener.onListItemSelected(app);

						}
					}
				});

				int color = app.getCalendar().getColor(); // color of the text

				colorList[index] = color;
				colors.add(color);

				int borderColor = app.getCalendar().getBorderColor();
				borderColorList[index] = borderColor; // color of the border

				titleView.setTextColor(color);

				// create the linearLayout for holding textview and a colored
				// view

				LinearLayout row = new LinearLayout(this.context);
				row.setOrientation(LinearLayout.HORIZONTAL);

				// The border strip is 5 px wide and matches the row's height; its right margin
				// keeps the title 5 px away from it.
				LinearLayout border = new LinearLayout(this.context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						MAFCalendarMonthViewTabletTile.BORDER_WIDTH,
						LayoutParams.MATCH_PARENT);

				/* pad the right side of border to make room for the text */
				params.rightMargin = MAFCalendarMonthViewTabletTile.BORDER_RIGHT_PADDING;
				border.setLayoutParams(params);
				border.setBackgroundColor(borderColor);

				TextView emptyText = new TextView(this.context);

				/*
				 * add the blank textview as it takes care of the height of the
				 * view
				 */
				emptyText.setText(" ");
				emptyText.setBackgroundColor(borderColor);

				border.addView(emptyText);
				row.addView(border);
				row.addView(titleView);

				// add it as a child of the item list
				itemList.addView(row);
				index = index + 1;
			}

		}
		// This sets the normal background whatever isExtraDay or isHighlighted is, so a caller
		// that needs another background reapplies it after setDay.
		this.setBackgroundColor(cp.getCalendarMonthViewDayTileBackground(this.flavor));

	}

	// ~ Methods
	// --------------------------------------------------------------------------------------------

	protected void setIsHighlighted(boolean isHighlighted) {

		this.isHighlighted = isHighlighted;
	}

	/**
	 * Gives the selected view its normal colors back. If its row is detached or not found in a
	 * LinearLayout, it gets dark gray on white. Otherwise it takes colorList at the row's index,
	 * so a title gets its calendar color back.
	 */
	public void removeTextViewSelection() {
		if (selected_textView != null) {
			LinearLayout row = (LinearLayout) selected_textView.getParent();
			if (!(row.getParent() instanceof LinearLayout)) {
				selected_textView.setTextColor(Color.DKGRAY);
				selected_textView.setBackgroundColor(Color.WHITE);
			} else if (((LinearLayout) row.getParent()).indexOfChild(row) == -1) {
				selected_textView.setTextColor(Color.DKGRAY);
				selected_textView.setBackgroundColor(Color.WHITE);
			} else {
				int color;
				/* get the index of the text color from the colorlist */
				int index = ((LinearLayout) row.getParent()).indexOfChild(row);
				color = colorList[index];
				selected_textView.setTextColor(color);
				selected_textView.setBackgroundColor(Color.WHITE);

			}
			// Having more appointments than rows means onDraw removed some, so the last row is the
			// "more" label; it is set back to dark gray even if the index lookup above gave it an
			// appointment color.
			selected_textView = null;

			/*
			 * check if we have any more item in moreItem label. If yes, then
			 * make the text grey
			 */
			if (apps.size() > itemList.getChildCount()) {

				((TextView) ((LinearLayout) itemList
						.getChildAt(itemList.getChildCount() - 1))
						.getChildAt(1)).setTextColor(Color.DKGRAY);
			}

		}
	}

	public Date getDay() {
		return this.day;
	}

	@Override
	public void setDay(Date day) {
		this.day = day;
		// This rebuilds the tile and reloads the appointments for the new day, and resets the
		// background to the normal tile colour, before the new label is set.
		this.updateUI();

		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		this.dayLabel.setText(String.format("%01d",
				cal.get(Calendar.DAY_OF_MONTH)));
		setContentDescription(MAFDateHelper.getDayLabelWithWeek(day,
				this.context));

		this.invalidate();
	}

	private int rowIndex;
	private int columnIndex;

	/**
	 * Grid position assigned by the owner; this class only stores and returns it.
	 */
	public int getRowIndex() {
		return this.rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex() {
		return this.columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void reset() {
		this.calendars.clear();
	}

	private List<IMAFCalendar> calendars = new ArrayList<IMAFCalendar>();

	public void setCalendars(List<IMAFCalendar> calendars) {
		this.calendars = calendars;
	}

	public void setFlavor(String flavor) {
		// The flavor picks palette colors. invalidate refreshes the label color, but the
		// background keeps its color until setDay, setExtraDay, highlight or unhighlight sets it
		// again.
		this.flavor = flavor;
		this.invalidate();
	}

	// ~ Drawing
	// --------------------------------------------------------------------------------------
	private Paint paint = new Paint();
	private int counter = 0;
	private boolean longList;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		// day label
		this.dayLabel.setTextColor(getDayLabelColor());
		dayLabel.setTypeface(getDayLabelFont());

		// Tile scale is measured against a 40 by 40 reference cell, and the smaller axis wins.
		// Example: a 120 by 80 tile on an xlarge screen gives wR = 3 and hR = 2, so r = 2, a label
		// size of 2 * 5 = 10 dip and a right padding of 10 px.
		int W = getWidth();
		int H = getHeight();

		/* check device configuration */
		int devConf = this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (devConf) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			text_size = 12;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			text_size = 4;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			text_size = 4;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			text_size = 5;
			break;
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			text_size = 4;
			break;
		default:
			text_size = 4;
			break;
		}
		int fixedW = 40;
		int fixedH = 40;

		/* calculate the ratio of fixed height/width */
		float wR = W / (float) fixedW;
		float hR = H / (float) fixedH;

		float r = Math.min(wR, hR);

		float nSize = r * text_size;

		int padding = (int) (r * 5);
		dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nSize);
		dayLabel.setText(dayLabel.getText(), TextView.BufferType.SPANNABLE);
		dayLabel.setPadding(0, 0, padding, 0);
		dayLabel.setGravity(Gravity.TOP);

		/* aligns the text to top and right */
		dayLabel.setGravity(Gravity.RIGHT);

		// border: we draw red on top of normal border to show focus

		if (this.hasFocus()) {

			// A focused tile that is not highlighted gets a 1 px red outline drawn inside the
			// bounds. Every other case gets the gray outline.
			if (!isHighlighted) {
				this.paint.setColor(Color.RED);
				this.paint.setStyle(Paint.Style.STROKE);
				this.paint.setStrokeWidth(1);
				canvas.drawRect(0, 0, W - 1, H - 1, this.paint);

			} else {
				this.paint.setColor(Color.parseColor("#B8B8B9"));
				this.paint.setStyle(Paint.Style.STROKE);
				this.paint.setStrokeWidth(1);
				canvas.drawRect(0, 0, W, H, this.paint);

			}

		} else {

			this.paint.setColor(Color.parseColor("#B8B8B9"));
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(1);
			canvas.drawRect(0, 0, W, H, this.paint);

		}

		// handle more icon
		this.counter = 0;

		// create more item Label
		if (itemList != null && itemList.getChildCount() > 0) {

			TextView child = (TextView) ((LinearLayout) itemList.getChildAt(0))
					.getChildAt(1);
			// Estimates the list height as the first title's height times the row count, so the
			// estimate assumes every row is as tall as the first.
			int listHeight = child.getHeight() * itemList.getChildCount();
			int dayLabelHeight = this.dayLabel.getHeight();

			moreTextView = new TextView(context);

			longList = dayLabelHeight + listHeight > H;

			if (longList) // if we have a long list
			{
				// Drops trailing rows until the label and the rows fit, then drops one more row to
				// make room for the "more" row. Example: H = 100, label 20, row 20, 6 rows. 140
				// and then 120 exceed 100, so two rows go and 100 fits. The third removal leaves 3
				// rows, counter becomes 3, and "3 more..." plus 3 titles use exactly 100.
				while (itemList.getChildCount() > 1 && dayLabelHeight + listHeight > H) {
					counter++;
					itemList.removeViewAt(itemList.getChildCount() - 1);
					listHeight = child.getHeight() * itemList.getChildCount();
				}

				/*
				 * remove the last item in the item list and dispaly "more" item
				 * label
				 */
				itemList.removeViewAt(itemList.getChildCount() - 1);

				/* set the font color of the "more..." label */
				moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, child.getTextSize());
				ColorStateList items = child.getTextColors();
				moreTextView.setTextColor(items.getDefaultColor());

				this.counter++;
				moreTextView.setText(this.counter
						+ " "
						+ MAFCalendarHelper.getString(this.context,
								"maf_listview_more") + "...");
				// Works like the title click handler, but it first collects the hidden
				// appointments and hands them to listener.onMoreItemsLabelSelected.
				moreTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v instanceof TextView) {
							if (v.equals(selected_textView)) {
								return;
							}

							TextView myTextView = (TextView) v;
							myTextView
									.setBackgroundColor(cp
											.getCalendarMonthViewDayTileBackgroundSelected(flavor));
							removeTextViewSelection();
							selected_textView = myTextView;
							parent.setSelectedTabletTile(self);
							gatherInVisibleAppointments();
							listener.onMoreItemsLabelSelected(moreItemList);
							myTextView.setTextColor(Color.WHITE);

						}
					}
				});

				// set the color based on whether day tile is hightlited or not
				if (moreTextView.isSelected() || isHighlighted
						|| MAFDateHelper.isDayEqual(this.getDay(), new Date())) {
					moreTextView.setTextColor(Color.WHITE);
				} else {
					moreTextView.setTextColor(Color.DKGRAY);
				}

				// The empty placeholder sits at child 0 so the label lands at child 1 like every
				// title, and code that reads getChildAt(1) works on every row.
				LinearLayout row = new LinearLayout(this.context);

				// create a placeholder to keep the alignment same
				LinearLayout placeHolder = new LinearLayout(this.context);

				row.addView(placeHolder);
				row.addView(moreTextView);
				// add the "more" to view
				itemList.addView(row);
			}
		}

		// draw the border for the current day
		if (MAFDateHelper.isDayEqual(this.getDay(), new Date())
				&& !isHighlighted) {
			// Today's tile, unless highlighted, gets a thick line on all four edges, 3 px per unit
			// of density.
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#666666"));
			paint.setStrokeWidth(3 * this.density);
			canvas.drawLine(0, 0, this.getWidth() - 1, 0, paint);
			canvas.drawLine(0, 0, 0, this.getHeight() - 1, paint);
			canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1,
					this.getHeight() - 1, paint);
			canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
					this.getHeight() - 1, paint);

		}

		canvas.restore();

	}

	/*
	 * This method gathers all the appointments that are not visible in the
	 * grid area
	 */
	protected void gatherInVisibleAppointments() {

		// The last row is the "more" label, so childCount - 1 is the number of visible
		// appointments and the index of the first hidden one. Example: 6 appointments and 4 rows
		// give subList(3, 6), the three hidden ones.
		if (itemList != null && itemList.getChildCount() > 0 && apps != null
				&& apps.size() > 0) {

			/*
			 * each appointment has one row in the item list, in the same
			 * order. The last row holds the "more" label, so every appointment
			 * from its index on is not visible.
			 */
			moreItemList = apps.subList(itemList.getChildCount() - 1,
					apps.size());
		}

	}

	public boolean isExtraDay() {
		return this.isExtraDay;
	}

	/**
	 * Applies the background at once; unhighlight also reads the flag later to pick the background
	 * it restores.
	 */
	public void setExtraDay(boolean isExtraDay) {
		this.isExtraDay = isExtraDay;

		// update UI
		if (isExtraDay)
			setBackgroundColor(cp
					.getCalendarMonthViewDayTileExtraBackground(this.flavor));
		else
			setBackgroundColor(cp
					.getCalendarMonthViewDayTileBackground(this.flavor));
	}

	// ------------------------ Leading tile
	// --------------------------------------------------------------------

	private boolean isLeading = false;

	/**
	 * When set, the shadow view is shown with a fixed color and brought in front of the other
	 * children so it covers them.
	 */
	public void setLeadingTile(boolean flag) {
		this.isLeading = flag;

		if (!this.isLeading) {
			shadow.setVisibility(GONE);
		} else {
			shadow.setVisibility(VISIBLE);
			shadow.setBackgroundColor(Color.parseColor("#1A343433"));

			shadow.bringToFront();

		}
	}

	// ------------------------ Items
	// -----------------------------------------------------------------------
	protected boolean hasAppointments;

	/**
	 * Set by the caller rather than worked out from apps; it only changes which label color
	 * getDayLabelColor returns.
	 */
	public void setHasAppointments(boolean b) {
		this.hasAppointments = b;

	}

	public boolean hasAppointments() {
		return this.hasAppointments;
	}

	// ------------------------ (Un)highlight
	// -----------------------------------------------------------------
	public void unhighlight() {

		// Restores the background, then gives each row its index color from colorList on white. If
		// rows were cut, the last row is the "more" label and is set back to dark gray.
		if (isExtraDay)
			setBackgroundColor(cp
					.getCalendarMonthViewDayTileExtraBackground(this.flavor));
		else
			setBackgroundColor(cp
					.getCalendarMonthViewDayTileBackground(this.flavor));

		this.isHighlighted = false;
		this.dayLabel.setTextColor(cp.getCalendarMonthViewDayTileLabelColor(this.flavor));

		// set the color of moe label and other apopintments to the previous
		// color
		if (itemList != null && itemList.getChildCount() > 0) {
			for (int i = 0; i < itemList.getChildCount(); i++) {
				TextView myTextView = (TextView) ((LinearLayout) itemList
						.getChildAt(i)).getChildAt(1);

				myTextView.setTextColor(colorList[i]);
				myTextView.setBackgroundColor(Color.WHITE);
			}
			if (apps.size() > itemList.getChildCount()) {
				((TextView) ((LinearLayout) itemList
						.getChildAt(itemList.getChildCount() - 1))
						.getChildAt(1)).setTextColor(Color.DKGRAY);
			}
		}

		/* get rid of selection from the selected text view */
		removeTextViewSelection();

		this.invalidate();
	}

	public void highlight() {
		// Takes focus first so onFocusChange reports this tile to the parent. The flag is set
		// last, just before invalidate, so the next onDraw uses the selected label color and the
		// gray outline.
		this.requestFocus();

		if (isExtraDay)
			setBackgroundColor(cp
					.getCalendarMonthViewDayTileBackgroundSelected(this.flavor));
		else
			setBackgroundColor(cp
					.getCalendarMonthViewDayTileBackgroundSelected(this.flavor));

		if (itemList != null && itemList.getChildCount() > 0) {
			for (int i = 0; i < itemList.getChildCount(); i++) {
				LinearLayout row = (LinearLayout) itemList.getChildAt(i);
				TextView myTextView = (TextView) row.getChildAt(1);

				myTextView.setTextColor(Color.WHITE);
				myTextView
						.setBackgroundColor(cp
								.getCalendarMonthViewDayTileBackgroundSelected(this.flavor));
			}
		}

		/* get rid of selection from the selected text view */
		removeTextViewSelection();

		this.isHighlighted = true;
		this.invalidate();
	}

	// ~ Private Variables
	// ---------------------------------------------------------------------------------

	private String flavor = "Default";

	// ~ Private Methods
	// --------------------------------------------------------------------------------------

	private void onFocus() {
	}

	private Typeface getDayLabelFont() {
		if (this.hasAppointments)
			return android.graphics.Typeface.SANS_SERIF;
		return android.graphics.Typeface.SANS_SERIF;
	}

	/**
	 * Four cases: highlighted with or without appointments gives one of the two selected colors;
	 * not highlighted gives the with-appointments color or the plain label color.
	 */
	private int getDayLabelColor() {
		if (this.isHighlighted)
			if (this.hasAppointments) {
				return cp.getCalendarMonthViewDayTileWAppLabelColorSelected(this.flavor);
			} else {
				return cp.getCalendarMonthViewDayTileLabelColorSelected(this.flavor);
			}
		else if (this.hasAppointments)
			return cp.getCalendarMonthViewDayTileWAppLabelColor(this.flavor);
		return cp.getCalendarMonthViewDayTileLabelColor(this.flavor);
	}

	// -------
	public void setParent(MAFCalendarMonthViewArea parent) {
		this.parent = parent;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// D-pad center asks the parent area to select this day, then gives up focus.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (this.parent != null)
				this.parent.selectDayOfMonth(this.day);
			this.clearFocus();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only focus gained on this tile is reported. invalidate runs on every change so the red
		// or gray outline is redrawn.
		if (view == this) {
			if (hasFocus) {
				this.onFocus();
				if (this.parent != null) {
					this.parent.reportCurrentFocusTabletTile(this);
				}
			}
		}
		view.invalidate();
	}

	/**
	 * Read only by updateUI, so it must be set before setDay for the day's appointments to load.
	 */
	public void setDataProvidier(IMAFCalendarDataProvider dataProvidier) {
		this.dataProvider = dataProvidier;

	}

	public void setSelectionListener(
			IMAFCalendarMonthViewSelectionListener listener) {
		this.listener = listener;
	}

	public void setMonthViewListener(
			IMAFCalendarMonthViewListener monthViewListener) {
		this.monthViewListener = monthViewListener;

	}

}
