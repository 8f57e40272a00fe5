/*
 * Draws the week view's title bar: a back button on the left, a forward button on the right and a
 * centred week label between them. Each button wraps an action item whose performAction asks the
 * owning week view to show the previous or the next week. The label shows the localized week word
 * followed by the week string, and update replaces that string. Focus moves from the bar to the
 * buttons and from each button back to the week view.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFActionBarItem;
import com.sap.maf.uicontrols.view.MAFActionBarItemView;

class MAFCalendarWeekViewHeader extends RelativeLayout {

	private static final int HEADER_HEIGHT = 48;
	/**
	 * Static, so the scaled height is shared by every header of this class.
	 */
	private static int header_height = HEADER_HEIGHT;

	private static final int WEEK_LABEL_SIZE = 24;

	private static int week_label_color = 0xff333333;
	private String week;
	private final MAFCalendarWeekView wView;

	private String fv = "CalendarWeekView";
	private MAFActionBarItemView backActionView;
	private MAFActionBarItemView fwdActionView;

	private TextView weekLabel;
	private String wLabel;
	private MAFColorPalette cp;
	private final Context ctx;
	private static float pix_density;

	public MAFCalendarWeekViewHeader(MAFCalendarWeekView weekView,
			String weekNum, String flavor) {
		super(weekView.getContext());
		ctx = weekView.getContext();
		wView = weekView;
		week = weekNum;
		cp = MAFColorPalette.getInstance();
		init(flavor);
		setFocusable(true);
		// These calls must come after init, which is where the two button views are created.
		setNextFocusLeftId(backActionView.getId());
		setNextFocusRightId(fwdActionView.getId());
	}

	private void init(String flavor) {
		if (flavor != null && flavor.length() > 0)
			fv = flavor;

		week_label_color = cp.getCalendarDayViewWeekLabelColor(fv);

		pix_density = ctx.getResources().getDisplayMetrics().density;

		if (pix_density != 1.0f) {
			header_height = (int) (HEADER_HEIGHT * pix_density);
		}

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, header_height);
		setLayoutParams(rlp);

		setBackgroundColor(cp.getCalendarDayViewHeaderBackgroundColor(flavor));

		// set left action view
		int backId = "back".hashCode();
		int backImgId = ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.drawable,
				"navigation_previous");

		// set right action view
		int fwdId = "forward".hashCode();
		int fwdImgId = ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.drawable,
				"navigation_next");

		MAFActionBarItem backAction = new MAFActionBarItem(backId, backImgId,
				-1) {
			// Pressing the button calls back into the week view and changes nothing in this header
			// directly.
			public void performAction() {
				wView.showPreviousWeek();

			}
		};

		MAFActionBarItem fwdAction = new MAFActionBarItem(fwdId, fwdImgId, -1) {
			public void performAction() {
				wView.showNextWeek();

			}
		};

		String nextWeekActionText = MAFCalendarHelper.getString(ctx,
				"maf_week_view_next_week_actiontext", "");
		String prevWeekActionText = MAFCalendarHelper.getString(ctx,
				"maf_week_view_previous_week_actiontext", "");

		// Each button is aligned to its parent edge and fills the bar's height, and its
		// accessibility description is the localized action text.
		backActionView = new MAFActionBarItemView(ctx, backAction,
				"CalendarDayView", true);
		RelativeLayout.LayoutParams blps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		blps.addRule(RelativeLayout.CENTER_VERTICAL);
		blps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backActionView.setLayoutParams(blps);
		backActionView.setFocusable(true);
		backActionView.setContentDescription(prevWeekActionText);
		// From the back button, moving right goes to the week view rather than to the label; the
		// forward button mirrors this to the left.
		backActionView.setNextFocusRightId(wView.getId());

		fwdActionView = new MAFActionBarItemView(ctx, fwdAction,
				"CalendarDayView", true);
		RelativeLayout.LayoutParams flps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		flps.addRule(RelativeLayout.CENTER_VERTICAL);
		flps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fwdActionView.setLayoutParams(flps);
		fwdActionView.setFocusable(true);
		fwdActionView.setContentDescription(nextWeekActionText);
		fwdActionView.setNextFocusLeftId(wView.getId());

		weekLabel = new TextView(ctx);

		RelativeLayout.LayoutParams wllps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		wllps.addRule(RelativeLayout.CENTER_VERTICAL);
		wllps.addRule(RelativeLayout.CENTER_HORIZONTAL);
		weekLabel.setLayoutParams(wllps);
		// The label size is a fixed 24, which setTextSize treats as scaled pixels, so it is not
		// multiplied by the density here.
		weekLabel.setTextSize(WEEK_LABEL_SIZE);
		weekLabel.setTextColor(week_label_color);

		int wlId = ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.string,
				"dv_header_week_label");
		wLabel = ctx.getResources().getString(wlId);
		// The text is the week word, a space and the week string, built the same way as in update
		// so the two stay alike.
		weekLabel.setText(wLabel + " " + week);

		addView(backActionView);
		addView(weekLabel);
		addView(fwdActionView);

	}

	/**
	 * Draws a 2-pixel line along the bottom edge over the children. The stroke is centred at
	 * height - 1, so it covers the last two pixel rows, y 94 to 96 for a 96-pixel bar.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		MAFColorPalette cp = MAFColorPalette.getInstance();

		int height = getHeight();
		int width = getWidth();

		int shadow_width = 2;
		Paint paint = new Paint();
		paint.setColor(cp.getActionBar_BackgroundShadowColor_Def(fv));
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(shadow_width);

		canvas.drawLine(0.0f, height - 1, width, height - 1, paint);

	}

	/**
	 * Only the week string changes what is shown; the label is rebuilt with the stored week word
	 * and then redrawn.
	 */
	public void update(int month_code, String week, int day_code, String day) {
		this.week = week;
		weekLabel.setText(wLabel + " " + week);

		invalidate();
	}

}
