/*
 * Builds the body of the week view: a left sidebar painted with hour labels, then seven day
 * columns side by side, the whole panel 24 rows tall. The constructor runs init once. init scales
 * the shared static dimensions by screen density, then adds the sidebar and the columns from left
 * to right. The column array is the handle the other methods use to route appointments, clear them
 * and hand on the edit listener. getTouchTime turns a vertical touch offset into an hour and a
 * quarter hour using the same row height.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.Date;

public class MAFCalendarWeekDayColumnPanel extends LinearLayout {
	/**
	 * Base sizes are in density-independent units. Each has a static working copy that init
	 * rescales and that every instance of this class shares.
	 */
	private static final int LEFT_MARGIN = 48;

	private static int left_margin = LEFT_MARGIN;
	private static final int RIGHT_MARGIN = 16;
	private static int right_margin = RIGHT_MARGIN;
	private static final int MARGIN_TEXT_SIZE = 14;
	private static int margin_text_size = MARGIN_TEXT_SIZE;
	private static final int LABEL_PADDING = 8;
	private static int label_padding = LABEL_PADDING;

	private static final int ROW_HEIGHT = 96;
	private static int row_height = ROW_HEIGHT;

	private MAFColorPalette cp;
	private String fv = "CalendarWeekView";
	private MAFCalendarWeekView parentWeekView;
	private static float pix_density;

	private MAFCalendarWeekDayColumn[] weekDayColumns = new MAFCalendarWeekDayColumn[7];
	private Context ctx;

	MAFCalendarWeekDayColumnPanel(MAFCalendarWeekView mafCalendarWeekView,
			String flavor) {
		super(mafCalendarWeekView.getContext());
		parentWeekView = mafCalendarWeekView;
		ctx = mafCalendarWeekView.getContext();
		setOrientation(LinearLayout.HORIZONTAL);
		cp = MAFColorPalette.getInstance();
		init(flavor);
	}

	private void init(String flavor) {
		if (flavor != null && flavor.length() > 0)
			fv = flavor;

		pix_density = getContext().getResources().getDisplayMetrics().density;

		// Scaling always starts from the unscaled constant, so building several panels does not
		// compound the factor; at density 2 the row height of 96 becomes 192.
		if (pix_density != 1.0f) {
			left_margin = (int) (LEFT_MARGIN * pix_density);
			right_margin = (int) (RIGHT_MARGIN * pix_density);
			row_height = (int) (ROW_HEIGHT * pix_density);
			margin_text_size = (int) (MARGIN_TEXT_SIZE * pix_density);
			label_padding = (int) (LABEL_PADDING * pix_density);
		}
		
		setBackgroundColor(cp.getCalendarDayViewHeaderBackgroundColor(fv));

		// The panel height is fixed at 24 rows, one per hour of the day.
		LinearLayout.LayoutParams hlps = new LayoutParams(
				LayoutParams.FILL_PARENT, 24 * row_height);
		setLayoutParams(hlps);

		LinearLayout.LayoutParams sllp = new LayoutParams(left_margin,
				24 * row_height);
		LinearLayout sidebar = new LinearLayout(ctx);
		sidebar.setLayoutParams(sllp);
		sidebar.setWillNotDraw(false);
		sidebar.setBackgroundDrawable(createSideBarDrawable());

		addView(sidebar);

		for (int i = 0; i < 7; i++) {
			weekDayColumns[i] = new MAFCalendarWeekDayColumn(parentWeekView,
					ctx, fv, i);
			addView(weekDayColumns[i]);
		}

	}
	
	public static int getRow_height(){
		return row_height;
	}
	
	/**
	 * Maps a Y offset to {hour, minute}, with minutes rounded down to a quarter hour; for Y=250
	 * and row height 96, the hour is 2, the remainder 58 gives 36 minutes, and that is cut down to
	 * 30.
	 */
	int[] getTouchTime(float Y){
		int[] retVal = new int[2];
		
		retVal[0]=(int)(Y/row_height);
		retVal[1]=(int)((Y%row_height)/(row_height*1.f)*60);
		retVal[1]=retVal[1]-(retVal[1]%15);
		
		return retVal;
	}

	private ColorDrawable createSideBarDrawable() {

		final Paint pText = new Paint();
		
		int panelBg = cp.getCalendarDayViewPanelBackgroundColor(fv);
		ColorDrawable sidebarBg =new ColorDrawable(panelBg){
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				pText.setStyle(Paint.Style.FILL);
				pText.setAntiAlias(true);
				pText.setTextSize(margin_text_size);
				pText.setColor(cp.getCalendarDayViewPanelTextColor(fv));
				
				Rect lblBox = new Rect();
				// Labels start at hour 1, so hour 0 has none. Each baseline sits on a row
				// boundary, and each label is right-aligned against the sidebar edge minus the
				// padding.
				for (int i = 1; i < 24; i++) {
					
					String labStr=MAFDateHelper.getShortHourLabel(new Date(), i, ctx);
					
					pText.getTextBounds(labStr, 0, labStr.length(), lblBox);
					
					canvas.drawText(labStr, left_margin-lblBox.width()-label_padding, i*row_height, pText);
				}
			}
		};
		
		return sidebarBg;
	}

	/**
	 * Returns a copy of the array so callers cannot swap its entries, while the column objects
	 * themselves stay shared.
	 */
	MAFCalendarWeekDayColumn[] getWeekDayColumns() {
		return weekDayColumns.clone();
	}

	MAFCalendarWeekDayColumn getWeekDayColumn(int index) {
		return weekDayColumns[index];
	}

	/**
	 * dayIndex must be 0 to 6, the column's position counting from the left.
	 */
	void addAppointment(MAFAppointmentView aView, int dayIndex) {
		weekDayColumns[dayIndex].addAppointment(aView);
	}

	void removeAllAppointments() {
		for (int i = 0; i < weekDayColumns.length; i++) {
			weekDayColumns[i].removeAllViews();
		}
	}

	void setOnEditListener(IMAFAppointmentListener aListener) {
		for (int i = 0; i < 7; i++) {
			weekDayColumns[i].setOnEditListener(aListener);
		}

	}
}
