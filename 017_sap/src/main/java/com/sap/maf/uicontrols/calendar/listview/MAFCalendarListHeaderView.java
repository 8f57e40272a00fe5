/*
 * Shows one day as a list header: setDay stores the day and recolors the day and date labels,
 * using current-day colors when the day matches today. The more icon reports taps to onClicked,
 * which forwards them with the stored day to the registered listener as hide or unhide requests.
 * setHidden keeps the icon's state and its accessibility text in step. setDay must be called
 * before anything reads the day, because updateUI dereferences it.
 */
package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.Date;

/**
 * Header item that will be used in MAFCalendarListView class.
 * 
 * 
 * 
 */
public class MAFCalendarListHeaderView extends RelativeLayout implements IMAFMoreIconListener,
		IMAFCalendarListHeaderItem, View.OnFocusChangeListener, View.OnClickListener {

	protected Context context;
	protected float DM = 1.0f;
	/**
	 * Shared by every header; init reads MAFColorPalette.getInstance() again on each construction.
	 */
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	protected TextView dayLabel;
	protected TextView dateLabel;
	protected Date day;
	protected MAFMoreIcon moreIcon;
	protected boolean isHidden = false;
	protected IMAFCalendarListHeaderItemListener listener;
	protected MAFMoreIcon icon;
	protected String flavor = "Default";
	/**
	 * Fallback labels; the constructor replaces both with the strings maf_listview_hide_day and
	 * maf_listview_show_day.
	 */
	protected String hide = "Hide day";
	protected String show = "Show day";

	public MAFCalendarListHeaderView(Context context) {
		this(context, "Default");
	}

	public MAFCalendarListHeaderView(Context context, String flavor) {
		super(context);
		this.context = context;
		this.flavor = flavor;
		DM = context.getResources().getDisplayMetrics().scaledDensity;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(MAFCalendarHelper.getLayout(context, "maf_calendar_listview_headerview"), this);
		dayLabel = (TextView) view.findViewById(MAFCalendarHelper.getId(context, "MAFListViewHeaderDayLabel"));
		dateLabel = (TextView) view.findViewById(MAFCalendarHelper.getId(context, "MAFListViewHeaderDateLabel"));

		// Shrink the labels' bottom margins by their font descent
		int dy = (int) ((dateLabel.getPaint().getFontMetrics().descent));
		RelativeLayout.LayoutParams lp = (LayoutParams) dateLabel.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin - dy);
		dy = (int) ((dayLabel.getPaint().getFontMetrics().descent));
		lp = (LayoutParams) dayLabel.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin - dy);

		icon = (MAFMoreIcon) view.findViewById(MAFCalendarHelper.getId(context, "MAFListViewHeaderMoreIcon"));
		// Icon taps arrive at onClicked, which turns them into listener calls.
		icon.setListener(this);
		icon.setFocusable(true);

		hide = MAFCalendarHelper.getString(context, "maf_listview_hide_day");
		show = MAFCalendarHelper.getString(context, "maf_listview_show_day");

		icon.setContentDescription(hide);
		dayLabel.setFocusable(true);
		dateLabel.setFocusable(true);

		// The header itself is neither focusable nor focused, so focus navigation lands on the two
		// labels and the icon instead.
		init();
	}

	private void init() {
		cp = MAFColorPalette.getInstance();

		setOnFocusChangeListener(this);
		setFocusable(false);
		setClickable(true);
		setFocusableInTouchMode(false);
		setOnClickListener(this);
		clearFocus();
	}

	private void updateUI() {
		// Date.equals compares exact milliseconds, so current-day colors apply only when day is
		// itself floored to the same day boundary; a day carrying a 09:00 time never matches.
		Date today = MAFDateHelper.getDayBoundaryFloor(new Date());
		boolean isToday = false;
		if (day.equals(today)) {
			isToday = true;
		}

		if (isToday) {
			icon.setColor(cp.getCalendarListViewHeaderExpanderColor(flavor));
			setBackgroundColor(cp.getCalendarListViewHeaderCurrentDayBackgroundColor(flavor));
		} else {
			icon.setColor(cp.getCalendarListViewHeaderExpanderColor(flavor));
			setBackgroundColor(cp.getCalendarListViewHeaderBackgroundColor(flavor));
		}

		dayLabel.setText(MAFDateHelper.getListViewHeaderDayLabel(day, context));
		if (isToday) {
			dayLabel.setTextColor(cp.getCalendarListViewHeaderCurrentDayLabelColor(flavor));
		} else {
			dayLabel.setTextColor(cp.getCalendarListViewHeaderDayLabelColor(flavor));
		}
		// Both labels get a fixed size of 14 scaled pixels, overriding whatever the layout sets.
		dayLabel.setTextSize(14f);

		dateLabel.setText(MAFDateHelper.getListViewHeaderDateLabel(day, context));
		if (isToday) {
			dateLabel.setTextColor(cp.getCalendarListViewHeaderCurrentDayDateLabelColor(flavor));
		} else {
			dateLabel.setTextColor(cp.getCalendarListViewHeaderDateLabelColor(flavor));
		}
		dateLabel.setTextSize(14f);

		invalidate();
	}

	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
		updateUI();
		invalidate();
	}

	/**
	 * Does nothing when no listener is set; the day passed is whatever setDay stored last.
	 */
	public void onClicked(IMAFMoreIconActionType type) {
		if (type == IMAFMoreIconActionType.HideOperation && listener != null) {
			listener.onHideDay(day);
		}
		if (type == IMAFMoreIconActionType.UnHideOperation && listener != null) {
			listener.onUnhideDay(day);
		}
	}

	public boolean isHidden() {
		return isHidden;
	}

	/**
	 * The icon's description names the action a tap would take next: show for a hidden day, hide
	 * otherwise.
	 */
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
		icon.setHidden(isHidden);
		if (isHidden) {
			icon.setContentDescription(show);
		} else {
			icon.setContentDescription(hide);
		}
	}

	private Paint paint = new Paint();

	/**
	 * Draws a red outline only when the header itself holds focus, which init turns off; otherwise
	 * it strokes a transparent color.
	 */
	protected void onDraw(Canvas canvas) {
		int W = getWidth();
		int H = getHeight();
		if (this.isFocused() == true) {
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRect(0, 0, W - 1, H - 1, paint);
		} else {
			paint.setColor(Color.parseColor("#00000000"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRect(0, 0, W, H, paint);
		}
	}

	public void setListener(IMAFCalendarListHeaderItemListener listener) {
		this.listener = listener;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (v == this) {
			invalidate();
			if (hasFocus) {
				// Describes the day with Date.toString, so before setDay it reads "null".
				setContentDescription("" + getDay());
				sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		}
	}

	/**
	 * Taps on the header are accepted and ignored; hiding and showing go only through the icon.
	 */
	@Override
	public void onClick(View arg0) {
		// Do nothing
	}
}
