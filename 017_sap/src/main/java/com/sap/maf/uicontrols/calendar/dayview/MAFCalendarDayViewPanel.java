/*
 * Lays out one day as a vertical timeline of 24 hour rows and places appointment views on it. A
 * custom background drawable paints solid hour lines, dashed half-hour lines, hour labels in the
 * left margin and, when the shown date is today, a current-time line. Pixel sizes are static
 * fields, scaled by screen density in init and read by other views through the static getters.
 * addAppointment and shiftAppointment turn fractional hours into top margins and heights (hours
 * times row height); shiftAppointment also snaps a drag to quarter-hour steps and returns the time
 * change in milliseconds. A long click turns the Y recorded in onTouchEvent into a one-hour slot
 * and reports it to the edit listener.
 */
package com.sap.maf.uicontrols.calendar.dayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MAFCalendarDayViewPanel extends RelativeLayout implements View.OnLongClickListener
{
    /**
     * The constants are density-independent sizes and the lowercase statics hold the pixel values
     * in use; they are shared by every panel and recomputed from the constants, not from their
     * previous values, so creating several panels never scales twice.
     */
    private static final int ROW_HEIGHT = 64;
    private static int row_height = ROW_HEIGHT;
    private static final int LEFT_MARGIN = 48;
    private static int left_margin = LEFT_MARGIN; 
    private static final int RIGHT_MARGIN = 16;
    private static int right_margin = RIGHT_MARGIN;
    private static final int MARGIN_TEXT_SIZE = 10;
    private static int margin_text_size = MARGIN_TEXT_SIZE;
    private static final int LABEL_PADDING = 8;
    private static int label_padding = LABEL_PADDING;
    private static float pix_density;
    
    private MAFCalendarDayView dView;
    private Context ctx; 
    private MAFColorPalette cp;
    /**
     * Flavor key passed to every palette color lookup; stays "Default" unless a non-empty flavor
     * is given.
     */
    private String fv = "Default";
    
    public MAFCalendarDayViewPanel(MAFCalendarDayView dView, String flavor)
    {
      super(dView.getContext());
      this.ctx = dView.getContext();
      this.dView = dView;
      this.setOnTouchListener(dView);
      // init reads dView, so it must run after the field is assigned.
      init(flavor);
    }
    
    private Paint pLine = new Paint();
    private Paint pText = new Paint();
    /**
     * A 10-on/0-off pattern draws a solid line (effect1, effect3), while 5-on/5-off draws the
     * dashed half-hour lines.
     */
    private DashPathEffect effect1 = new DashPathEffect(new float[]{10,0},0);
    private DashPathEffect effect2 = new DashPathEffect(new float[]{5,5},0);
    private DashPathEffect effect3 = new DashPathEffect(new float[]{10,0},0);

    private void init(String flavor)
    {
      if ((flavor != null) && (flavor.length() > 0))
        this.fv = flavor;
      this.cp = MAFColorPalette.getInstance();
      pix_density = this.dView.getContext().getResources().getDisplayMetrics().density;
      // Example: density 2 gives row height 128 px, left margin 96 px and text size 20 px; at
      // density 1 the statics keep their initial values.
      if (pix_density != 1)
      {
          row_height = (int) (ROW_HEIGHT*pix_density);
          left_margin = (int) (LEFT_MARGIN*pix_density);
          right_margin = (int) (RIGHT_MARGIN*pix_density);
          margin_text_size = (int) (MARGIN_TEXT_SIZE*pix_density);
          label_padding = (int) (LABEL_PADDING*pix_density);
      }
      int panelBg = this.cp.getCalendarDayViewPanelBackgroundColor(this.fv);
      // The grid is painted each time the background draws, so the current-time line only moves
      // when the panel is redrawn.
      ColorDrawable pBg = new ColorDrawable(panelBg)
      {
        public void draw(Canvas canvas)
        {
          super.draw(canvas);
          int W = canvas.getWidth();
          
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(new Date());
          int hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
          int minutes = calendar.get(Calendar.MINUTE);
          // Comparing yyyyMMdd strings matches the calendar day and ignores the time of day.
          SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
          String thisDay = sdf.format(MAFCalendarDayViewPanel.this.dView.getDate());
          String curDay =  sdf.format(calendar.getTime());
          if (thisDay.equalsIgnoreCase(curDay))
          {  //draw current time line
            MAFCalendarDayViewPanel.this.pLine.setColor(MAFCalendarDayViewPanel.this.cp.getCalendarDayViewCurrentTimeLineColor(MAFCalendarDayViewPanel.this.fv));
            MAFCalendarDayViewPanel.this.pLine.setStyle(Paint.Style.FILL_AND_STROKE);
            MAFCalendarDayViewPanel.this.pLine.setAntiAlias(true);
            MAFCalendarDayViewPanel.this.pLine.setStrokeWidth(3);
            // Example: 14:30 with row height 64 gives y = (14 + 0.5) * 64 = 928 px.
            float curTime = (hour_24 + minutes/60f)*row_height;
            canvas.drawLine(left_margin,curTime,W,curTime,MAFCalendarDayViewPanel.this.pLine);
          }
          
          MAFCalendarDayViewPanel.this.pLine.setColor(MAFCalendarDayViewPanel.this.cp.getCalendarDayViewPanelLineColor(MAFCalendarDayViewPanel.this.fv));
          MAFCalendarDayViewPanel.this.pLine.setStyle(Paint.Style.FILL_AND_STROKE);
          MAFCalendarDayViewPanel.this.pLine.setAntiAlias(true);
          MAFCalendarDayViewPanel.this.pLine.setStrokeWidth(1);
          // Hour lines go at the bottom of rows 0 to 22, skipping the bottom edge of the last row,
          // and every row gets a dashed line at its middle; the path effect is set before each
          // line because the two styles alternate.
          for (int i = 0; i < 24; i++)
          {
            if (i != 23)
            {
              MAFCalendarDayViewPanel.this.pLine.setPathEffect(effect1);
              canvas.drawLine(left_margin,(i + 1)*row_height,W,(i + 1)*row_height,MAFCalendarDayViewPanel.this.pLine);
            }
            MAFCalendarDayViewPanel.this.pLine.setPathEffect(effect2);
            canvas.drawLine(left_margin,(i+0.5f)*row_height,W,(i+0.5f)*row_height,MAFCalendarDayViewPanel.this.pLine);
          }
          
          MAFCalendarDayViewPanel.this.pLine.setPathEffect(effect3);
          // Vertical separator between the label margin and the appointment area, spanning all 24
          // rows.
          canvas.drawLine(left_margin,0,left_margin,24*row_height,MAFCalendarDayViewPanel.this.pLine); 
          
          MAFCalendarDayViewPanel.this.pText.setStyle(Paint.Style.FILL);
          MAFCalendarDayViewPanel.this.pText.setAntiAlias(true);
          MAFCalendarDayViewPanel.this.pText.setTextSize(margin_text_size);
          MAFCalendarDayViewPanel.this.pText.setColor(MAFCalendarDayViewPanel.this.cp.getCalendarDayViewPanelTextColor(MAFCalendarDayViewPanel.this.fv));
          
          Rect lblBox = new Rect();
          // Hour 0 gets no label; each label is right-aligned against the margin minus padding,
          // with its baseline on the hour line so it sits just above it.
          for (int i = 1; i < 24; i++)
          {
            String labStr = MAFDateHelper.getShortHourLabel(MAFCalendarDayViewPanel.this.dView.getDate(), i, MAFCalendarDayViewPanel.this.ctx);
            MAFCalendarDayViewPanel.this.pText.getTextBounds(labStr, 0, labStr.length(), lblBox);
            canvas.drawText(labStr, left_margin - lblBox.width() - label_padding, i*row_height, MAFCalendarDayViewPanel.this.pText); 
          }
        }
      };
      this.setWillNotDraw(false);
      this.setBackgroundDrawable(pBg);
      this.setOnLongClickListener(this);
    }
    
    /**
     * Start and end are fractional hours; example with row height 64: start 9.5 and end 11 give
     * top margin 608 px and height 96 px, with right_margin left free on the right.
     */
    public void addAppointment(MAFAppointmentView aView)
    {
        float start = aView.getStartTime();
        float end = aView.getEndTime();
        int height = (int) ((end - start) * row_height);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        lps.setMargins(left_margin, (int) (start*row_height), right_margin, 0);
        aView.setLayoutParams(lps);
        this.addView(aView);
    }
    
    /**
     * Read by the overlap group view so its children use the same vertical scale as this panel.
     */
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
     * Shift appointment according to the change of the cursor position.
     * 
     * @param aView the appointment view
     * @param sLeft the layout left margin before movement
     * @param sTop the layout top margin before movement
     * @param sBottom the layout bottom position before movement
     * @param cYnew the cursor Y position after movement
     * @return the number of milliseconds (positive or negative) by which the appointment time
     *         was shifted on the timeline (>0 means forward shift)
     */
    public synchronized long shiftAppointment(MAFAppointmentView aView, int sLeft, int sTop, int sBottom, float cYnew)
    {
      // Snaps the cursor to the nearest quarter hour: with row height 64 the step is 16 px, so 37
      // (remainder 5, below 8) becomes 32 and 45 (remainder 13) becomes 48.
      int precision = row_height/4;
      float remainder = cYnew % precision;
      if (remainder >= precision / 2)
            cYnew = cYnew + precision - remainder;
      else
            cYnew = cYnew - remainder;
      
      long delta = 0;
      MAFAppointmentView.ShiftType shift_type = aView.getShift_type();
      int width = aView.getWidth();
      int height = aView.getHeight();
     
      // Minimum appointment length converted from minutes to pixels, e.g. 30 minutes with row
      // height 64 gives 32 px; maxYnew is 23:59 in pixels.
      int minHeight = aView.getAppointmentMinLength()*row_height/60;
      int minYnew = 0;
      float maxYnew = 23*row_height + 59f/60*row_height;
      
      // The view is detached from its current parent, possibly an overlap group, and its group
      // link cleared, so it can be re-added directly to this panel below.
      ViewGroup parent = (ViewGroup) aView.getParent();
      if (parent != null)
      {
        parent.removeView(aView);
        aView.setMetaAppointment(null);
      }
      RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(width, height); 
      IMAFAppointment app = aView.getAppointment();
      int hourS = app.getStartDate().getHours();
      int minS = app.getStartDate().getMinutes();
      // Start and end as milliseconds since midnight, e.g. 9:15 gives 33,300,000; delta is
      // measured against these.
      long startInDayL = 60*(hourS*60+minS)*1000;
      int hourE = app.getEndDate().getHours();
      int minE = app.getEndDate().getMinutes();
      long endInDayL = 60*(hourE*60+minE)*1000;
      
      switch(shift_type)
      { 
        case START_SHIFT:
        {
          // Dragging the top edge keeps the bottom at sBottom; if the result is shorter than
          // minHeight, the top is pinned at sBottom - minHeight and the delta follows that pinned
          // top.
          if (cYnew < minYnew) 
            cYnew = minYnew;
          int newHeight = sBottom - (int)cYnew;
          if (newHeight >= minHeight)
          {
            height = newHeight;
            lps = new RelativeLayout.LayoutParams(width, height);
            lps.setMargins(sLeft, (int) cYnew, right_margin, 0);
            long startLnew = (long)(3600*1000f*(cYnew/row_height));
            delta = (startLnew - startInDayL); 
          } else
          {
            lps = new RelativeLayout.LayoutParams(width, minHeight);
            lps.setMargins(sLeft, sBottom - minHeight, right_margin, 0);
            long startLnew = (long)(3600*1000f*((sBottom - minHeight)/(float)row_height));
            delta = (startLnew - startInDayL); 
          }
          break;
        }
        case END_SHIFT:
        {
          // Dragging the bottom edge keeps the top at sTop, clamping to 23:59 and never shrinking
          // below minHeight.
          if (cYnew > maxYnew) 
            cYnew = maxYnew; 
          int newHeight = (int) cYnew - sTop;
          if (newHeight >= minHeight)
          {
            height = newHeight;
            lps = new RelativeLayout.LayoutParams(width, height);
            lps.setMargins(sLeft, sTop, right_margin, 0);
            long endLnew = (long)(3600*1000f*(cYnew/row_height));
            delta = (endLnew - endInDayL);
          } else
          {
            lps = new RelativeLayout.LayoutParams(width, minHeight);
            lps.setMargins(sLeft, sTop, right_margin, 0);
            long endLnew = (long)(3600*1000f*((sTop + minHeight)/(float)row_height));
            delta = (endLnew - endInDayL);
          }
          break;
        }
        case APP_SHIFT:
        {
          // Moving the whole appointment treats cYnew as its center, clamped so the view stays
          // inside the day; example with row height 64: old 9:00 to 10:00 has center 9:30, and a
          // center at 704 px means 11:00, so delta is +5,400,000 ms.
          minYnew = minYnew + height/2;
          maxYnew = maxYnew - height/2f;
          if (cYnew < minYnew)
          {
            cYnew = minYnew; 
          }
          if (cYnew > maxYnew)
          {
            cYnew = maxYnew;
          }
          lps = new RelativeLayout.LayoutParams(width,height);
          int topMargin = (int) (cYnew - height/2);
          lps.setMargins(sLeft, topMargin, right_margin, 0);
          long centerLnew = (long)(3600*1000f*(cYnew/row_height));
          long centerLold = (startInDayL + endInDayL)/2;
          delta = (centerLnew - centerLold);
          break;
        }
      }
      // Re-attaching the view with the new layout and invalidating shows the moved appointment at
      // once.
      aView.setLayoutParams(lps);
      aView.requestFocus();
      this.addView(aView);
      this.invalidate();
      return delta;
    }
    
    /**
     * Example with row height 64: Y 680 gives hour 10, remainder 40 px gives 37 minutes, rounded
     * down to the quarter hour as 30.
     */
    public int[] getTouchTime(float Y)
    {
      int[] retVal = new int[2]; //first element = hour, second = minute

      retVal[0] = (int)(Y / row_height);
      retVal[1] = (int)(60*((Y % row_height)/(float)row_height));
      retVal[1] = retVal[1] - (retVal[1] % 15);
      return retVal;
    }
    
    private float eventY;
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
      // Kept because onLongClick receives no coordinates and needs the last touch position.
      this.eventY = event.getY();
      return super.onTouchEvent(event);
    }
        
    @Override
    public boolean onLongClick(View v)
    {
      // A handled long click disables the day view's gestures, and it still returns true when no
      // listener is set.
      if (this.dView.isLongClickDisabled)
        return false;
      this.dView.isGestureDisabled = true;
      if (this.aListener != null)
      {
        int[] touchTime = getTouchTime(this.eventY);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.dView.getDate());
        calendar.set(Calendar.HOUR_OF_DAY, touchTime[0]);
        calendar.set(Calendar.MINUTE, touchTime[1]);
        Date startDate = calendar.getTime();
        // The end is one hour after the start, passed through the day view's adjustedDate with the
        // start, then the day view reloads its data.
        calendar.set(Calendar.HOUR_OF_DAY, touchTime[0]+1);
        calendar.set(Calendar.MINUTE, touchTime[1]);
        Date endDate = this.dView.adjustedDate(calendar.getTime(), startDate);
        this.aListener.onCreateAppointment(startDate, endDate);
        this.dView.updateData(null);
      }
    
      return true;
    }
    
    private IMAFAppointmentListener aListener;
    public void setOnEditListener(IMAFAppointmentListener onEditListener)
    {
      this.aListener = onEditListener;
    }

}
