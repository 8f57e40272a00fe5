/*
 * Shows one day's caption in the week header: the short weekday and month stacked on the left, the
 * day of month to their right, and thin edge lines drawn over everything. The constructor copies
 * the month, weekday, day number and date out of the given Calendar, and init builds the views
 * from them without keeping the Calendar. setWeekDayColumn links the header to its day column and
 * pushes the stored date to it. update later re-reads a Calendar, refreshes the texts and pushes
 * the new date, so setWeekDayColumn has to be called before update.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class MAFCalendarWeekDayHeader extends RelativeLayout {

	private static final int HEADER_HEIGHT = 48;
	private static int header_height = HEADER_HEIGHT;

	private static final int HEADER_MARGIN = 8;
	private static int header_margin = HEADER_MARGIN;

	private static final int DAY_LABEL_SIZE = 32;
	private int day_label_size = DAY_LABEL_SIZE;
	private static final int DAY_LABEL_SIZE_SMALL = 20;
	private static final int MONTH_LABEL_SIZE = 14;
	private int month_label_size = MONTH_LABEL_SIZE;
	private static final int MONTH_LABEL_SIZE_SMALL = 12;
	
	/**
	 * These colors are static, so each init overwrites them from the palette for all instances.
	 */
	private static int day_label_color = 0xff000066;
	private static int month_label_color = 0xff0033ff;
	private static int dow_label_color = 0xff555555;

	private String fv = "CalendarWeekView";
	private MAFColorPalette cp;
	private static float pix_density;

	private int day_of_week_code;
	private int month_code;
	private final Context ctx;
	private String day;
	private Date this_day;
	private TextView ml_dNameView;
	private TextView ml_mNameView;
	private TextView dayLabel;
	private LinearLayout monthLabel;
	private static DateFormatSymbols dFormat = new DateFormatSymbols();

	private MAFCalendarWeekDayColumn weekDayColumn;

	public MAFCalendarWeekDayHeader(Context context, Calendar calendar,
			String week, String flavor) {
		super(context);
		ctx = context;
		month_code = calendar.get(Calendar.MONTH);
		day_of_week_code = calendar.get(Calendar.DAY_OF_WEEK);
		day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		this_day = calendar.getTime();
		cp = MAFColorPalette.getInstance();
		init(flavor);
		setFocusable(true);

	}

	private void init(String flavor) {
		if (flavor != null && flavor.length() > 0)
			fv = flavor;

		day_label_color = cp.getCalendarDayViewDayLabelColor(fv);
		month_label_color = cp.getCalendarDayViewMonthLabelColor(fv);
		dow_label_color = cp.getCalendarDayViewDOWLabelColor(fv);

		// Header height and margin are scaled from their constants. The label sizes below go to
		// TextView.setTextSize, which already treats them as scaled pixels.
		pix_density = ctx.getResources().getDisplayMetrics().density;

		if (pix_density != 1.0f) {
			header_height = (int) (HEADER_HEIGHT * pix_density);
			header_margin = (int) (HEADER_MARGIN * pix_density);
		}
		
		DisplayMetrics dmetrix = ctx.getResources().getDisplayMetrics();
		
		int widthPixels = dmetrix.widthPixels;

		// Narrow screens (under 700 pixels) and dense ones (density above 1.8) get the smaller
		// sizes, for example 20 instead of 32 for the day number.
		if( widthPixels < 700 || dmetrix.density > 1.8 ){
			day_label_size = DAY_LABEL_SIZE_SMALL;
			month_label_size = MONTH_LABEL_SIZE_SMALL;
		}
		

		// Zero width with weight 1 lets the seven headers in the horizontal panel split the width
		// equally.
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				0, header_height, 1.0f);
		setLayoutParams(rlp);

		setBackgroundColor(cp.getCalendarDayViewHeaderBackgroundColor(fv));

		dayLabel = new TextView(ctx);
		// Ids come from string hash codes so the RIGHT_OF rule below can refer to the month block.
		// Every header reuses the same two ids, and RelativeLayout resolves them only among its
		// own children.
		int dlId = "wday_label".hashCode();
		int mlId = "wmonth_label".hashCode();
		monthLabel = new LinearLayout(ctx);
		monthLabel.setId(mlId);

		dFormat = new DateFormatSymbols();
		// Calendar.MONTH counts from zero and Calendar.DAY_OF_WEEK from 1, which matches how
		// DateFormatSymbols indexes its arrays, so the codes index them directly. The visible text
		// is the short upper-case form, and the full name goes into the content description for
		// accessibility.
		String month_short = dFormat.getShortMonths()[month_code]
				.toUpperCase(Locale.getDefault());
		String day_of_week_short = dFormat.getShortWeekdays()[day_of_week_code]
				.toUpperCase(Locale.getDefault());

		String month = dFormat.getMonths()[month_code];
		String day_of_week = dFormat.getWeekdays()[day_of_week_code];

		ml_dNameView = new TextView(ctx);
		// Height 0 with weight 1 gives the weekday and month lines equal halves of the vertical
		// block.
		LinearLayout.LayoutParams dlps = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				0,
				1.0f);
		ml_dNameView.setLayoutParams(dlps);
		ml_dNameView.setText(day_of_week_short);
		ml_dNameView.setContentDescription(day_of_week);
		ml_dNameView.setTextColor(dow_label_color);
		ml_dNameView.setGravity(Gravity.LEFT);

		ml_mNameView = new TextView(ctx);
		LinearLayout.LayoutParams mlps = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				0,
				1.0f);
		ml_mNameView.setLayoutParams(mlps);
		ml_mNameView.setTextSize(month_label_size);
		ml_mNameView.setText(month_short);
		ml_mNameView.setContentDescription(month);
		ml_mNameView.setTextColor(month_label_color);
		ml_mNameView.setGravity(Gravity.LEFT);

		monthLabel.addView(ml_dNameView);
		monthLabel.addView(ml_mNameView);

		RelativeLayout.LayoutParams mllps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mllps.addRule(RelativeLayout.CENTER_VERTICAL);
		mllps.setMargins(header_margin, 0, header_margin, 0);
		monthLabel.setOrientation(LinearLayout.VERTICAL);
		monthLabel.setLayoutParams(mllps);
		
		dayLabel.setId(dlId);

		RelativeLayout.LayoutParams dllps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		dllps.addRule(RelativeLayout.CENTER_VERTICAL);
		// The day number sits to the right of the month block and is kept to one line.
		dllps.addRule(RelativeLayout.RIGHT_OF, mlId);

		dayLabel.setLayoutParams(dllps);
		dayLabel.setTextSize(day_label_size);
		dayLabel.setText(day);
		dayLabel.setTextColor(day_label_color);
		dayLabel.setSingleLine(true);

		addView(monthLabel);
		addView(dayLabel);

	}


	/**
	 * Draws over the children: a 2-pixel line along the bottom, a 3.5-pixel line along the top and
	 * a 2-pixel line on the left edge. Strokes are centred on their path, so each line is offset
	 * by half its width; at height 48 the bottom line runs at 47 and fills 46 to 48.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		MAFColorPalette cp = MAFColorPalette.getInstance();

		int height = getHeight();
		int width = getWidth();

		float shadow_width = 2.0f;
		Paint paint = new Paint();
		paint.setColor(cp.getActionBar_BackgroundShadowColor_Def(fv));
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(shadow_width);

		// bottom inner shadow

		canvas.drawLine(0.0f, height - shadow_width / 2.0f, width, height
				- shadow_width / 2.0f, paint);

		// top light shadow

		shadow_width = 3.5f;
		paint.setColor(0x1a343433);
		paint.setStrokeWidth(shadow_width);
		canvas.drawLine(0.0f, shadow_width / 2.0f, width, shadow_width / 2.0f,
				paint);

		// left  shadow

		shadow_width = 2.0f;
		paint.setColor(cp.getActionBar_BackgroundShadowColor_Def(fv));
		paint.setStrokeWidth(shadow_width);
		canvas.drawLine(0.0f + shadow_width / 2.0f, 0.0f, 0.0f + shadow_width
				/ 2.0f, height, paint);

	}

	/**
	 * Moves the header to another day without rebuilding its views. weekDayColumn must already be
	 * set, since its date is updated here too.
	 */
	public void update(Calendar calendar) {

		int month_code = calendar.get(Calendar.MONTH);
		int day_of_week_code = calendar.get(Calendar.DAY_OF_WEEK);
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

	    dFormat = new DateFormatSymbols();
		String month_short = dFormat.getShortMonths()[month_code]
				.toUpperCase(Locale.getDefault());
		String day_of_week_short = dFormat.getShortWeekdays()[day_of_week_code]
				.toUpperCase(Locale.getDefault());

		String month = dFormat.getMonths()[month_code];
		String day_of_week = dFormat.getWeekdays()[day_of_week_code];

		this.day = day;
		this_day = calendar.getTime();
		weekDayColumn.setColumnDate(this_day);

		dayLabel.setText(day);
		ml_dNameView.setText(day_of_week_short);
		ml_dNameView.setContentDescription(day_of_week);
		ml_mNameView.setText(month_short);
		ml_mNameView.setContentDescription(month);
		invalidate();
	}

	/**
	 * Pairs this header with its day column and gives the column the header's current date at
	 * once.
	 */
	public void setWeekDayColumn(MAFCalendarWeekDayColumn mafCalendarWeekDayColumn) {
		weekDayColumn = mafCalendarWeekDayColumn;
		weekDayColumn.setColumnDate(this_day);
	}
}
