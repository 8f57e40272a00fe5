package com.sap.maf.uicontrols.calendar.dayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Block that draws one appointment as a rounded-off hour range on the day view, with a
 * state-dependent border and a tinted title label.
 */
public class MAFAppointmentView extends LinearLayout
{
    // The public point of access
    private IMAFAppointment app;
    
    //Time representation
    private float           sTime;
    private float           eTime;
    
    private Calendar        calendar = Calendar.getInstance();

    // The view label
    private String          label;

    // The view Background & shape-border color.
    private int             bgColor;
    private int             bordColor;
    private int             bordColor_Sel;
    private Context         ctx;
    private ShiftType       shift_type = ShiftType.APP_SHIFT;

    // The meta appointment
    private MAFMetaAppointmentView meta;

    private Rect            border = new Rect(0, 0, 1, 1);

    /**
     * Static, so the value set by the most recently built view is the one every background draws
     * with.
     */
    private static int      brd_width = 3;
    private static final int BRD_WIDTH = 3;

    private static final int LABEL_FONT_SIZE = 14;

    private static final int LABEL_PADDING = 6;
    private static int label_padding = 6;
    
    private static final int MIN_LENGTH = 15;
    /**
     * Minutes converted to hours: 15 gives 0.25.
     */
    private float mLength = MIN_LENGTH/60.0f;

    /* Screen pixel density (screen-independant pixel). */
    private static float pix_density;
    private Paint           bPaint;
    public enum ShiftType
    {
        START_SHIFT, END_SHIFT, APP_SHIFT, NO_SHIFT
    }

    public MAFAppointmentView(Context c, IMAFAppointment appointment)
    {
    	this(c, appointment, MIN_LENGTH);
    }
    
    public MAFAppointmentView(Context c, IMAFAppointment appointment, int min_length)
    {
    	super(c);
    	// For example, 30 minutes becomes 0.5 hours, so an appointment from 9:00 to 9:10 is shown
    	// as 9:00 to 9:30.
    	mLength = min_length/60.0f;
        app = appointment;
        sTime = this.getHourValue(appointment.getStartDate());
        // An end earlier than the start, such as one past midnight, also fails this test and is
        // set to sTime plus the minimum.
        eTime = this.getHourValue(appointment.getEndDate());
        // Enforce the minimum shown length.
        if ((eTime-sTime) < mLength)
     		  eTime = sTime + mLength; 
        label = appointment.getTitle();
        ctx = c;
        bPaint = new Paint();
        pix_density = ctx.getResources().getDisplayMetrics().density;
        if(pix_density != 1.0f)
        {
        	// For example, density 2.0 gives a 6 px border and 12 px label padding.
        	brd_width = (int)(BRD_WIDTH*pix_density);
        	label_padding = (int)(LABEL_PADDING*pix_density);
        }
        IMAFCalendar cal = appointment.getCalendar();
        bgColor = cal.getColor();
        bordColor = cal.getBorderColor();
        bordColor_Sel = 0xFFFF0000; // Self-selected view border color. A
                                    // harsh-red.
        
        // Selected label text color is derrived from the current item's
        // background color by HSV manipulation.
        float[] bordColor_hsv = new float[3];
        Color.colorToHSV(bgColor, bordColor_hsv);
        float[] textColor_hsv = { bordColor_hsv[0], bordColor_hsv[1],
                bordColor_hsv[2] };
        // Replicate incase the order of any of the arguments has to be changed.

        // Selected appointments are marked by the border color.
        final StateListDrawable sld = new StateListDrawable();
        // The first matching state set wins and an empty set matches every state, so the selected
        // entry has to be added before the default one.
        sld.addState(new int[]
                { android.R.attr.state_selected }, new AppointmentViewBackground(
                bgColor, bordColor_Sel));
        sld.addState(new int[] {}, new AppointmentViewBackground(bgColor,
                bordColor));

        this.setBackgroundDrawable(sld);
        // 205 of 255 is about 80% opaque.
        sld.setAlpha(205); // Give the appointment box slight transparency to
                           // give a hint of background.

        // Construct the text label for the appointment.
        final TextView title = new TextView(ctx);
        title.setTextSize(LABEL_FONT_SIZE);
        title.setPadding(label_padding, label_padding, 0, 0);
        title.setText(label);

        // Darken the text and raise its saturation.
        textColor_hsv[2] = textColor_hsv[2] * (0.7f);
        // Value drops to 70% and saturation moves three quarters of the way to 1: s 0.2, v 1.0
        // gives s 0.8, v 0.7.
        textColor_hsv[1] = textColor_hsv[1] + (1 - textColor_hsv[1])
                * (3.0f / 4.0f);
        final int textColor = Color.HSVToColor(textColor_hsv);
        title.setTextColor(textColor);
        this.addView(title);
        this.setFocusable(true);
        this.setLongClickable(true); 
        this.clearFocus(); // runs-in but not receives focus.
    }

    /**
     * Leaves app, label and bPaint unset and applies no minimum-length clamp, so getAppointment
     * returns null for views built this way.
     */
    public MAFAppointmentView(Context ctx, float sTime, float eTime,
            int color, int borderColor)
    {
        super(ctx);
        this.ctx = ctx;
        this.sTime = sTime;
        this.eTime = eTime;
        bgColor = color;
        bordColor = borderColor;
    }
    
    public MAFAppointmentView(Context ctx, float sTime, float eTime,
            int color, int borderColor, int min_length)
    {
    	this(ctx, sTime, eTime, color, borderColor);
    	// Only changes what getAppointmentMinLength reports; sTime and eTime are not re-clamped.
    	mLength = min_length/60.0f;
    }

    /**
     * We need to convert the date intor decimal for the time scale.
     * @param dateValue the date to convert
     * @return the hour of day, with minutes as the fraction
     */
    private float getHourValue(Date dateValue) {
        this.calendar = Calendar.getInstance();
        calendar.setTime(dateValue);
        float hour = calendar.get(Calendar.HOUR_OF_DAY);
        float min  = calendar.get(Calendar.MINUTE);
        // Seconds are dropped; 9:45 gives 9 + 45/60 = 9.75. min is a float, so this is not integer
        // division.
        return hour + min/60;
    }

    public float getStartTime()
    {
        return sTime;
    }

    public void setStartTime(float sTime)
    {
        this.sTime = sTime;
    }

    public float getEndTime()
    {
        return eTime;
    }

    public void setEndTime(float eTime)
    {
        this.eTime = eTime;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getBgColor()
    {
        return bgColor;
    }

    public void setBgColor(int bgColor)
    {
        this.bgColor = bgColor;
    }

    public float getDuration()
    {
        return eTime - sTime;
    }

    public int getBordColor()
    {
        return bordColor;
    }

    public void setBordColor(int bordColor)
    {
        this.bordColor = bordColor;
    }

    public IMAFAppointment getAppointment()
    {
        return app;
    }

    /**
     * This class defines a colored background for an appointment-view.
     * THe background should reflect the color parameter for the associated calendar.
     */
    private class AppointmentViewBackground extends ColorDrawable
    {
        private int bordColor;

        public AppointmentViewBackground(int color, int bordColor)
        {
            super(color);
            this.bordColor = bordColor;
        }

        @Override
        public void draw(Canvas canvas)
        {
            super.draw(canvas);
            // Drawable has no getWidth, so these resolve to the enclosing view's size.
            int right = getWidth();
            int bottom = getHeight();
            // border and bPaint belong to the outer view and are shared by both state backgrounds.
            border.set(0, 0, right, bottom);
            bPaint.setColor(bordColor);
            bPaint.setStyle(Paint.Style.STROKE);
            bPaint.setAntiAlias(true);
            bPaint.setStrokeWidth(brd_width); // Thick border width, this
                                              // should remain constant
                                              // regardless the occurrence
                                              // density.
            canvas.drawRect(border, bPaint);
        }
    }

    public void setMetaAppointment(MAFMetaAppointmentView mApp)
    {
       // Detaches from the previous meta view only; the new one is not told about this view here.
       // Passing null just detaches.
       if (meta!=null) meta.removeAppointment(this);
       meta = mApp;
    }
    public MAFMetaAppointmentView getMetaParent()
    {
        return meta;
    }
    
    /**
     * Getter for the shift_type feature. Defaults to SHIFT_TYPE.APP_SHIFT.
     * @return shift_type
     */
    public ShiftType getShift_type()
    {
        return shift_type;
    }

    public void setShift_type(ShiftType sType)
    {
        shift_type = sType;
    }

    /**
     * Returns the number of view units this view occupies; always one.
     * @return the view count
     */
    public float getViewCount() {
    	return 1;
	}
	
	/**
	 * Returns this view's absolute top, in pixel units.
	 * This method calculates the accurate value taking into account the meta appointment's offset, if exists.
	 * @return the absolute top
	 */
	public int getAppointmentTop()
	{
		// getTop is relative to the direct parent, so each meta parent's offset is added: top 10
		// inside a meta at 100 gives 110.
		int top = this.getTop();
		MAFMetaAppointmentView mParent = this.getMetaParent();
		while (mParent != null)
		{
			top += mParent.getTop();
			mParent = mParent.getMetaParent();
		}
		return top;
	}
    
	/**
	 * Returns this view's absolute left, in pixel units.
	 * This method calculates the accurate value taking into account the meta appointment's offset, if exists.
	 * @return the absolute left
	 */
	public int getAppointmentLeft()
	{
		int left = this.getLeft();
		MAFMetaAppointmentView mParent = this.getMetaParent();
		while (mParent!=null)
		{
			left += mParent.getLeft();
			mParent = mParent.getMetaParent();
		}
		return left;
	}
	
	public int getAppointmentMinLength()
	{
		// Back to minutes: 0.25 hours gives 15.
		return Math.round(mLength*60);
	}
	
	public static int getMinLength()
	{
		return MIN_LENGTH;
	}
}
