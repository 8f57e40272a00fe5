/*
 * Shows one day of a week view as a column 24 rows tall, one row per hour. Appointment views sit
 * at a top margin of their start hour times the row height. The background drawable paints the
 * hour grid and, on today's column, a current-time line. Drags go through shiftAppointment, which
 * snaps to quarter hours and returns the time change in milliseconds. A long press on empty space
 * asks the edit listener to create a one-hour appointment. setColumnDate must be called before the
 * column draws or is long-pressed.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class MAFCalendarWeekDayColumn extends RelativeLayout implements
View.OnLongClickListener
{
	/**
	 * Base sizes; init multiplies the static copies by screen density, so a 96 row becomes 192 px
	 * at density 2. Every column shares them, and each new column writes the same values again.
	 */
	private final static int ROW_HEIGHT  = 96;
	private static int row_height        = ROW_HEIGHT;
	private final static int LEFT_MARGIN = 48;
	private static int left_margin       = LEFT_MARGIN;
	private final static int RIGHT_MARGIN = 16;
	private static int right_margin      = RIGHT_MARGIN;
	private static float pix_density;
	private boolean onEditCalled = false;
    private MAFColorPalette cp;
    private AppointmentLongClickListener appLongClickListener;
    private AppointmentClickListener appClickListener;
    private String fv = "CalendarWeekView";
    private int columnIndex;
    private String LOG_TAG = "MAFCalendarWeekDayColumn";
	
	public MAFCalendarWeekDayColumn(MAFCalendarWeekView parentWeekView, Context ctx, String flavor, int columnIndex)
	{
		super(ctx);
		this.parentWeekView = parentWeekView;
		this.columnIndex = columnIndex;
	    // The parent week view is this column's touch listener, so it sees each touch before
	    // onTouchEvent runs.
	    setOnTouchListener(this.parentWeekView);  
		init(flavor);
	}
	
	private Paint pLine = new Paint();
	private DashPathEffect effect1 = new DashPathEffect(
			new float[] { 10, 0 }, 0);
	private DashPathEffect effect2 = new DashPathEffect(
			new float[] { 5, 5 }, 0);
	private DashPathEffect effect3 = new DashPathEffect(
			new float[] { 10, 0 }, 0);
	
	private void init(String flavor)
	{
		if ( flavor != null && flavor.length() > 0)
		{
			fv = flavor;
		}
		
		cp = MAFColorPalette.getInstance();
		
		pix_density = getContext().getResources().getDisplayMetrics().density;
		
		if(pix_density != 1.0f)
		{
			row_height    = (int)(ROW_HEIGHT * pix_density);
			left_margin   = (int)(LEFT_MARGIN * pix_density);
			right_margin = (int)(RIGHT_MARGIN * pix_density);
		}
		int panelBg = cp.getCalendarDayViewPanelBackgroundColor(fv);
		
		
        // Zero width with weight 1 splits the LinearLayout's width evenly among the weighted
        // columns. The height is 24 rows, as reported by MAFCalendarWeekDayColumnPanel.
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                                                        0,
                                                        24*MAFCalendarWeekDayColumnPanel.getRow_height(),
                                                        1.0f);		
		setLayoutParams (rlp);

		ColorDrawable pBg = new ColorDrawable(panelBg)
		{
			private float curTime;
			@Override
			public void draw(Canvas canvas) 
			{
				super.draw(canvas);
				int W = canvas.getWidth();

				Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTime(new Date());
				int hour_24 = calendar.get(java.util.Calendar.HOUR_OF_DAY);
				int minutes = calendar.get(java.util.Calendar.MINUTE);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

				String thisDay = sdf.format(day);
				String curDay  = sdf.format(calendar.getTime());

				// Days are compared as yyyyMMdd text, so the time of day is ignored. The line sits
				// hours plus minutes/60 rows down; for example, 14:30 with 96 px rows draws at
				// 1392 px.
				if ( thisDay.equalsIgnoreCase(curDay) )
				{
					pLine.setColor(cp.getCalendarDayViewCurrentTimeLineColor(fv));
				    pLine.setStyle(Paint.Style.FILL_AND_STROKE);
				    pLine.setAntiAlias(true);
				    pLine.setStrokeWidth(3);
				    curTime = (float) hour_24 + (float)minutes/60.0f;
					canvas.drawLine(1, curTime*row_height, W, curTime*row_height, pLine);
				}

		        pLine.setColor(cp.getCalendarDayViewPanelLineColor(fv));
		        pLine.setStyle(Paint.Style.FILL_AND_STROKE);
		        pLine.setAntiAlias(true);
		        pLine.setStrokeWidth(1);
		        // Solid lines mark hour boundaries 1 to 23, leaving out the bottom edge, and
		        // dashed 5-on, 5-off lines mark each half hour. A final line at x=1 marks the
		        // column's left edge.
		        for(int i =0; i<24; i++) 
		        {
		        	if (i != 23)
		        	{
			        	pLine.setPathEffect(effect1);
			            canvas.drawLine( 1, (i+1)*row_height, W, (i+1)*row_height, pLine);  
		        	}
		        	pLine.setPathEffect(effect2);
		            canvas.drawLine( 1, (i+0.5f)*row_height, W, (i+0.5f)*row_height, pLine);  
		        }
		        pLine.setPathEffect(effect3);
		        canvas.drawLine(1, 0, 1, 24*row_height, pLine);
			}
		};

		setWillNotDraw(false);
		setBackgroundDrawable(pBg);

		setOnLongClickListener(this);
		
	    appLongClickListener = new AppointmentLongClickListener();
	    appClickListener = new AppointmentClickListener();
	}
	
	/**
	 * Start and end are in hours. A view from 9.5 to 11 with 96 px rows gets a 912 px top margin
	 * and a height of 144 px.
	 */
	public void addAppointment(MAFAppointmentView aView)
	{
		float start    = aView.getStartTime();
		float end      = aView.getEndTime();
		int   height   = (int) ((end-start)*row_height);
		RelativeLayout.LayoutParams lps = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		lps.setMargins(0, (int) (start*row_height), right_margin, 0);
		aView.setLayoutParams(lps);
		addView(aView);
	}
	public static int getRow_height() 
	{
		return row_height;
	}
	
	public static int getLeft_margin() 
	{
		return left_margin;
	}
	
	public static int getRight_margin() 
	{
		return right_margin;
	}
	
	/**
	 * Snaps the finger's Y to a quarter row, which is 15 minutes. With 96 px rows the step is 24,
	 * so a Y of 1000 leaves 16, which is at least 12, and snaps up to 1008, which is 10:30.
	 */
	public synchronized long shiftAppointment(MAFAppointmentView aView, int sLeft, int sTop, int sBottom, float cYnew)
	{
		
		int precision = row_height/4;
		float remainder = cYnew % precision;
		if ( remainder >= (precision/2)) cYnew += (precision-remainder);
		else                             cYnew -= remainder;

		
		long delta = 0;
		RelativeLayout.LayoutParams lps;
		MAFAppointmentView.ShiftType shift_type = aView.getShift_type();
		int  width   = aView.getWidth();
		int  height  = aView.getHeight();
		int  minHeight = aView.getAppointmentMinLength()*row_height/60;
		int   minYnew  = 0;
		// The largest allowed Y is 23 plus 59/60 rows, about 23:59.
		float maxYnew  = 23*row_height + 0.98333335f*row_height;
		
		// The view is taken off its current parent, which may be another column, and its meta
		// appointment is cleared before it is added here again.
		ViewGroup parent = (ViewGroup) aView.getParent();
		if ( parent != null )
		{
			parent.removeView(aView);
			aView.setMetaAppointment(null);
		}
		
		lps = new RelativeLayout.LayoutParams(width, height);		

		IMAFAppointment app = aView.getAppointment();
		// Times within the day come from hour and minute only, with seconds dropped, as
		// milliseconds since midnight.
		int hourS       = app.getStartDate().getHours();
		int minS        = app.getStartDate().getMinutes();
		long startInDayL= (60*(hourS*60+minS))*1000;
		
		int hourE       = app.getEndDate().getHours();
		int minE        = app.getEndDate().getMinutes();
		long endInDayL  = (60*(hourE*60+minE))*1000;
		int newHeight;
		
		switch(shift_type)
		{
		// The finger marks the centre, and clamping by half the height keeps the whole view inside
		// the day. delta is how far the centre moved; 10:00 to 10:30 gives 1800000.
		case APP_SHIFT:
		{
			// vertically center align the appoinment based on the finger's Y-position:
			minYnew = minYnew + height/2;
			maxYnew = maxYnew - height/2.0f;
			if ( cYnew < minYnew ) cYnew = minYnew;
			if ( cYnew > maxYnew ) cYnew = maxYnew;
			
			lps = new RelativeLayout.LayoutParams(width, height);
			int topMargin = (int) (cYnew-(height)/2);
			lps.setMargins(sLeft, topMargin, right_margin, 0);
			// calculating delta!
			long centerLnew = (long)(3600000f*(cYnew/(float)row_height));
			long centerLold = (startInDayL+endInDayL)/2;
			delta = centerLnew - centerLold;

			break;
		}
		// The bottom stays at sBottom and the top follows the finger, but not above 0. If the
		// result is shorter than minHeight, the top is pinned at sBottom minus minHeight. delta is
		// the change in start time.
		case START_SHIFT:
		{
			if (cYnew < minYnew) cYnew = minYnew;
			newHeight   = sBottom - (int) cYnew;
			
			if (newHeight >= minHeight )
			{
				height = newHeight;
				lps = new RelativeLayout.LayoutParams(width, height);		
				lps.setMargins(sLeft, (int)cYnew, right_margin, 0);
				long startLnew = (long)(3600000f*(cYnew/(float)row_height));
				delta = startLnew - startInDayL;
			}
			else
			{
				height = minHeight;
				lps = new RelativeLayout.LayoutParams(width, height);		
				lps.setMargins(sLeft, sBottom-height, right_margin, 0);
				long startLnew = (long)(3600000f*((sBottom-minHeight)/(float)row_height));
				delta = startLnew - startInDayL;
			}
			break;
		}
		// The top stays at sTop and the bottom follows the finger up to maxYnew, keeping at least
		// minHeight. delta is the change in end time.
		case END_SHIFT:
		{
			if (cYnew > maxYnew) cYnew = maxYnew;
			newHeight   = (int) cYnew - sTop;

			if (newHeight >= minHeight)
			{
				height = newHeight;
				lps = new RelativeLayout.LayoutParams(width, height);		
				lps.setMargins(sLeft, sTop, right_margin, 0);
				long endLnew = (long)(3600000f*(cYnew/(float)row_height));
				delta = endLnew - endInDayL;
			}
			else
			{
				height = minHeight;
				lps = new RelativeLayout.LayoutParams(width, height);		
				lps.setMargins(sLeft, sTop, right_margin, 0);
				long endLnew = (long)(3600000f*((sTop+minHeight)/(float)row_height));
				delta = endLnew - endInDayL;
			}
			break;
		}
		// Any other shift type keeps the old size with no margins and returns 0.
		default: break;
		}
		aView.setLayoutParams(lps);
		aView.requestFocus();
		addView(aView);
		invalidate();
		return delta;
	}
	
	/**
	 * Returns {hour, minute}, with minutes rounded down to 15. Y 1000 with 96 px rows gives hour
	 * 10 and 25 minutes, so the result is {10, 15}.
	 */
	public int[] getTouchTime(float Y)
	{
		int retVal[] = new int[2];
		retVal[0] = (int) (Y/row_height);
		retVal[1] = (int)((Y%row_height)/(float)row_height*60.0f);
		retVal[1] = retVal[1] - (retVal[1]%15);
		return retVal;
	}
	
	private float eventY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The long-click callback gets no coordinates, so the last touch Y is stored for
		// onLongClick.
		eventY = event.getY();
		return super.onTouchEvent(event);
	}
	public boolean onLongClick(View v) 
	{
		int touchTime[] = getTouchTime(this.eventY);
		// The new appointment starts on the column's day at the touched quarter hour and ends one
		// hour later, adjusted by the week view. At hour 23 the lenient Calendar turns 24 into the
		// next day. Returning true consumes the press, so no click follows it.
		if (aListener != null)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(day);
			calendar.set(Calendar.HOUR_OF_DAY, touchTime[0]);
			calendar.set(Calendar.MINUTE, touchTime[1]);
			Date startDate = calendar.getTime();

			calendar.set(Calendar.HOUR_OF_DAY, touchTime[0]+1);
			calendar.set(Calendar.MINUTE, touchTime[1]);
			Date endDate = parentWeekView.adjustedDate(calendar.getTime(), startDate);
			

			aListener.onCreateAppointment(startDate, endDate);
			parentWeekView.updateData(null);
		}		

		Log.i(LOG_TAG, "onCreate() called!");
		Log.i(LOG_TAG, "LONG touchdown selected time (HH:MM)= "+touchTime[0]+":"+touchTime[1]);
		
		return true;
	}
	
	/**
	 * While this is null, long presses only log and clicks on appointments are ignored.
	 */
	private IMAFAppointmentListener aListener;
	public void setOnEditListener(IMAFAppointmentListener onEditListener)
	{
		this.aListener = onEditListener;
	}
	
	private Date day;
	private MAFCalendarWeekView parentWeekView;

	public void setColumnDate(Date this_day) 
	{
		day = this_day;
	}
	
    /**
     * Toggles the selection in the week view: a selected appointment is deselected, and any other
     * becomes the selection.
     */
    public class AppointmentLongClickListener implements OnLongClickListener
    {

		@Override
		public boolean onLongClick(View v) 
		{
			MAFAppointmentView aView = (MAFAppointmentView) v;
			if ( aView.isSelected() ) 
				MAFCalendarWeekDayColumn.this.parentWeekView.setSelectedAppointment(null);
			else
			    MAFCalendarWeekDayColumn.this.parentWeekView.setSelectedAppointment(aView);
			
			return true;
		}
    }
    
    /**
     * Passes a click on an appointment view to the edit listener with that view's appointment;
     * clicks on other view types do nothing.
     */
    public class AppointmentClickListener implements OnClickListener
    {
		public void onClick(View v) 
		{	
			MAFAppointmentView appView = null;
			if ( (MAFCalendarWeekDayColumn.this.aListener != null) && (v instanceof MAFAppointmentView))
			{
				appView = (MAFAppointmentView) v;
				MAFCalendarWeekDayColumn.this.aListener.onEditAppointment(appView.getAppointment());
				Log.i(LOG_TAG, "onEdit() called on column = "+columnIndex);
				onEditCalled = true;
			}
		}  	
    }

	public AppointmentLongClickListener getAppLongClickListener() {
		return appLongClickListener;
	}

	public AppointmentClickListener getAppClickListener() {
		return appClickListener;
	}

}
