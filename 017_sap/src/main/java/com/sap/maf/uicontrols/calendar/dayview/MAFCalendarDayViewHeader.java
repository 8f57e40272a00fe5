/*
 * Builds the day-view header bar: a back action, a week label, a stacked day-of-week/month label,
 * a large day label and a forward action, laid out in a RelativeLayout by anchoring children to
 * each other's ids. The constructor stores the date parts and calls init, which creates every
 * child view, so init must finish before the focus links to the action views are set. The two
 * actions call the owning day view to move one day back or forward, and update later rewrites only
 * the label texts. Colors, height and margin live in static fields that each construction
 * overwrites, so all headers share the values of the last one built.
 */
package com.sap.maf.uicontrols.calendar.dayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFActionBarItem;
import com.sap.maf.uicontrols.view.MAFActionBarItemView;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class MAFCalendarDayViewHeader extends RelativeLayout
{

    /**
     * Owning day view; its showPreviousDay and showNextDay are the targets of the two actions, and
     * its id is the focus target next to them.
     */
    private final MAFCalendarDayView    dView;
    private final Context               ctx;
    private MAFActionBarItemView backActionView;
    private MAFActionBarItemView fwdActionView;
    private TextView            weekLabel;
    private LinearLayout monthLabel;
    private TextView ml_dNameView;
    private TextView ml_mNameView;
    private TextView            dayLabel;
	/**
	 * Kept so update and init can index the localized month and weekday tables; update overwrites
	 * week and day but not the codes.
	 */
	private int month_code;
	private String week;
	private int day_of_week_code;
	private String day;
	/**
	 * Localized word read once in init from the dv_header_week_label string and reused by update
	 * to rebuild the week text.
	 */
	private String wLabel;
	/**
	 * Palette flavor key; stays "Default" when init gets a null or empty flavor.
	 */
	private String fv = "Default";
	
	private static final int HEADER_HEIGHT = 48;
	/**
	 * Pixel value derived from HEADER_HEIGHT in init; for example a density of 2.0 gives 96 px and
	 * a margin of 16 px, while at density 1.0 the unscaled 48 and 8 remain.
	 */
	private static int header_height = 48;
    
    private static final int HEADER_MARGIN = 8;
    private static int header_margin = 8;
    
    // Label sizes and colors.
    private static final int WEEK_LABEL_SIZE = 24;
    private static final int DAY_LABEL_SIZE = 32;
    /**
     * Defaults only; init replaces all four colors from the palette for the chosen flavor.
     */
    private static int week_label_color = 0xFF333333;
    private static int day_label_color = 0xFF000066;
    private static int month_label_color = 0xFF0033FF;
    private static int dow_label_color = 0xFF555555;
    
  
    /* Screen pixel density (screen-independant pixel). */
    private static float pix_density;
    
    private MAFColorPalette cp;
    private static DateFormatSymbols dFormat = new DateFormatSymbols();
    
    /**
     * month_code indexes the zero-based month tables of DateFormatSymbols (January is 0), and
     * day_of_week_code indexes its weekday tables, which follow Calendar.DAY_OF_WEEK numbering
     * (Sunday is 1); an index outside those tables throws.
     */
    public MAFCalendarDayViewHeader(MAFCalendarDayView dView, int month_code, String week, int day_of_week_code, String day, String flavor)
    {
        super(dView.getContext());
        ctx = dView.getContext();
        this.dView = dView;
		this.month_code = month_code;
		this.week = week;
		this.day_of_week_code = day_of_week_code;
		this.day = day;
         cp = MAFColorPalette.getInstance();
        // init creates backActionView and fwdActionView, so the two focus calls below would fail
        // if they ran first.
        init(flavor);
        
        this.setFocusable(true);
        this.setNextFocusLeftId(backActionView.getId());
        this.setNextFocusRightId(fwdActionView.getId());
    }

	
    private void init( String flavor)
    {
    	if ((flavor!=null)&&(flavor.length()>0))
    		fv = flavor;
    	// Retrieving resources according to the flavor:
    	week_label_color = cp.getCalendarDayViewWeekLabelColor(fv);
    	day_label_color = cp.getCalendarDayViewDayLabelColor(fv);
    	month_label_color = cp.getCalendarDayViewMonthLabelColor(fv);
    	dow_label_color = cp.getCalendarDayViewDOWLabelColor(fv);

    	// The scaled sizes are recomputed from the constants each time, so repeated construction
    	// never compounds the scaling.
    	pix_density = ctx.getResources().getDisplayMetrics().density;
        if(pix_density != 1.0f)
        {
        	header_height = (int)(HEADER_HEIGHT*pix_density);
        	header_margin = (int)(HEADER_MARGIN*pix_density);
        }
        
        final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, header_height);
        this.setLayoutParams(rlp);
        this.setBackgroundColor(cp.getCalendarDayViewHeaderBackgroundColor(flavor));

        // Add the forward and backward action items to toggle between date
        // views.
        final int backId = "back".hashCode();
        // Ids come from the hashCode of fixed strings, so every header uses the same values and
        // the sibling layout rules can refer to them before the views are added.
        int backImgId = ResourceIdResolver.getResourceId(ctx,
                ResourceIdResolver.ResourceGroupEnum.drawable, "navigation_previous");
        final int fwdId = "forward".hashCode();
        int fwdImgId = ResourceIdResolver.getResourceId(ctx,
                ResourceIdResolver.ResourceGroupEnum.drawable, "navigation_next");

        // The -1 argument is passed through unchanged to the action item; pressing the item calls
        // performAction, which moves the day view one day back.
        MAFActionBarItem backAction = new MAFActionBarItem(backId, backImgId,
                -1)
        {
            @Override
            public void performAction()
            {
                (MAFCalendarDayViewHeader.this).dView.showPreviousDay();
            }
        };
        MAFActionBarItem fwdAction = new MAFActionBarItem(fwdId, fwdImgId, -1)
        {
            @Override
            public void performAction()
            {
                (MAFCalendarDayViewHeader.this).dView.showNextDay();
            }
        };

        String nextDayActionText = MAFCalendarHelper.getString(ctx,
                "maf_day_view_next_day_actiontext", "");
        String prevDayActionText = MAFCalendarHelper.getString(ctx,
                "maf_day_view_previous_day_actiontext", "");

        backActionView = new MAFActionBarItemView(ctx, backAction, "CalendarDayView",true);
        RelativeLayout.LayoutParams blps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        blps.addRule(RelativeLayout.CENTER_VERTICAL);
        blps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backActionView.setLayoutParams(blps);
        backActionView.setFocusable(true);
        backActionView.setContentDescription(prevDayActionText);
        // Right from the back action moves focus into the day view rather than along the header.
        backActionView.setNextFocusRightId(dView.getId());
        // On API 15 and below each child is added right after it is built; newer versions add them
        // all at the end in a different order, which changes drawing order and child indexes.
        if (Build.VERSION.SDK_INT <= 15)
        {
            addView(backActionView);
        }

        fwdActionView = new MAFActionBarItemView(ctx, fwdAction, "CalendarDayView",true);
        RelativeLayout.LayoutParams flps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        flps.addRule(RelativeLayout.CENTER_VERTICAL);
        flps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        fwdActionView.setLayoutParams(flps);
        fwdActionView.setFocusable(true);
        fwdActionView.setContentDescription(nextDayActionText);
        fwdActionView.setNextFocusLeftId(dView.getId());
        if (Build.VERSION.SDK_INT <= 15)
        {
            addView(fwdActionView);
        }

        weekLabel = new TextView(ctx);
        RelativeLayout.LayoutParams wllps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the week text just right of the view carrying backId, the id given to the back
        // action item.
        wllps.addRule(RelativeLayout.RIGHT_OF, backId);
        wllps.addRule(RelativeLayout.CENTER_VERTICAL);
        weekLabel.setLayoutParams(wllps);
        weekLabel.setTextSize(WEEK_LABEL_SIZE);
        weekLabel.setTextColor(week_label_color);
        int wlId = ResourceIdResolver.getResourceId(ctx,
                ResourceIdResolver.ResourceGroupEnum.string, "dv_header_week_label");
        wLabel = ctx.getResources().getString(wlId);
        // Shown as the localized word, a space, then the week string as given, for example "Week
        // 12".
        weekLabel.setText(this.wLabel + " " + week);
        if (Build.VERSION.SDK_INT <= 15)
        {
            addView(weekLabel);
        }


        dayLabel = new TextView(ctx);
        final int dlId = "day_label".hashCode();
        dayLabel.setId(dlId);
        RelativeLayout.LayoutParams dllps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The day label hugs the forward action, and the month block is placed left of the day
        // label, so the right side fills from the edge inward.
        dllps.addRule(RelativeLayout.LEFT_OF, fwdId);
        dllps.addRule(RelativeLayout.CENTER_VERTICAL);
        dayLabel.setLayoutParams(dllps);
        dayLabel.setTextSize(DAY_LABEL_SIZE);
        dayLabel.setText(day);
        dayLabel.setTextColor(day_label_color);

       if (Build.VERSION.SDK_INT <= 15)
       {
           addView(dayLabel);
       }
        // Construct the month and day-of-week label.
        monthLabel = new LinearLayout(ctx);
        // Proper localization of the Month and Day labels
        dFormat = new DateFormatSymbols();
        // Upper-cased with the default locale so the short names match the device language; the
        // full names below are kept for content descriptions read by accessibility services.
        String month_short =dFormat.getShortMonths()[month_code].toUpperCase(Locale.getDefault());
        String day_of_week_short = dFormat.getShortWeekdays()[day_of_week_code].toUpperCase(Locale.getDefault());

        // content descripions.
        String month = dFormat.getMonths()[month_code];
        String day_of_week = dFormat.getWeekdays()[day_of_week_code];
        
        ml_dNameView = new TextView(ctx);
        // Zero height with weight 1 makes the day-of-week and month texts split the block's height
        // equally.
        LinearLayout.LayoutParams dlps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        ml_dNameView.setLayoutParams(dlps);
        ml_dNameView.setText(day_of_week_short);
        ml_dNameView.setContentDescription(day_of_week);
        ml_dNameView.setTextColor(dow_label_color);
        ml_dNameView.setGravity(Gravity.RIGHT);

        ml_mNameView = new TextView(ctx);
        LinearLayout.LayoutParams mlps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0,1);
        ml_mNameView.setLayoutParams(mlps);
        ml_mNameView.setText(month_short);
        ml_mNameView.setContentDescription(month);
        ml_mNameView.setTextColor(month_label_color);
        ml_mNameView.setGravity(Gravity.RIGHT);

        monthLabel.addView(ml_dNameView);
        monthLabel.addView(ml_mNameView);

        RelativeLayout.LayoutParams mllps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mllps.addRule(RelativeLayout.LEFT_OF, dlId);
        mllps.addRule(RelativeLayout.CENTER_VERTICAL);
        // The right margin separates the stacked month block from the large day number.
        mllps.setMargins(0, 0, header_margin, 0);
        
        monthLabel.setOrientation(LinearLayout.VERTICAL);
        monthLabel.setLayoutParams(mllps);
        
       if (Build.VERSION.SDK_INT <= 15)
       {
         addView(monthLabel);
       }
       
       // Order here runs back, month, week, day, forward, unlike the order of the per-view
       // additions for older versions.
       if (Build.VERSION.SDK_INT > 15)
       {
           addView(backActionView);
      	   addView(monthLabel);
      	   addView(weekLabel);
      	   addView(dayLabel);
      	   addView(fwdActionView);
       }
    }

    /**
     * Draws the normal content first, then a two-pixel line in the palette's shadow color along
     * the bottom edge.
     */
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        // We just want to make sure it get a shadow on its bottom edge.
        MAFColorPalette cp = MAFColorPalette.getInstance();
        int height = getHeight();
        int width = getWidth();
        int shadow_width=2;

        Paint paint = new Paint();
        paint.setColor(cp.getActionBar_BackgroundShadowColor_Def(fv));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(shadow_width);
        
        // A stroke of width 2 centered on height-1 covers the last two pixel rows of the header.
        canvas.drawLine(0, height-1, width, height-1, paint);
    }

    
    /**
     * Relies on the views made in init, so it is only valid on a constructed header; day_code
     * follows the same weekday indexing as the constructor.
     */
    public void update(int month_code, String week, int day_code, String day) {

    	// Symbols are rebuilt on every call so a locale change since construction is reflected in
    	// the new labels.
    	dFormat = new DateFormatSymbols();
        String month_short =dFormat.getShortMonths()[month_code].toUpperCase(Locale.getDefault());
        String day_of_week_short = dFormat.getShortWeekdays()[day_code].toUpperCase(Locale.getDefault());

        // content descripions.
        String month = dFormat.getMonths()[month_code];
        String day_of_week = dFormat.getWeekdays()[day_code];
      
        this.week = week;
        this.day = day;
        
        dayLabel.setText(this.day);
    	ml_dNameView.setText(day_of_week_short);
    	ml_dNameView.setContentDescription(day_of_week);
    	ml_mNameView.setText(month_short);
    	ml_mNameView.setContentDescription(month);
    	
    	// Rebuilt from the stored localized word so the prefix stays the same while only the week
    	// string changes.
    	weekLabel.setText(this.wLabel + " " + week);
    	
    	// Requests a redraw so the header and its bottom line are repainted with the new texts.
    	this.invalidate();

	}
}
