/*
 * Draws a thin two-stroke chevron in the palette's arrow color for the current flavor, pointing
 * left, right, up or down. Padding and inner size come from styled attributes, or later from
 * setPadding and setInnerWidth in pixels, and the orientation comes from an attribute or from
 * setDirection. onDraw draws a left-pointing chevron about the center of the inner box and rotates
 * the canvas to face the chosen way.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;

class MAFArrowView extends View {

    public enum MAFArrowDrawableDirection {
            Left,
            Right,
            Up,
            Down
    }
    
	protected MAFArrowDrawableDirection direction = MAFArrowDrawableDirection.Up;
	protected int W, H;
	protected String orientation = "left";
	protected int wP, hP;
	protected int hI, wI;

	protected Paint paint = new Paint();
	
	private float DM = 1;

	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	private String flavor = "Default";

	public MAFArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);

		flavor = "Default";
		cp = MAFColorPalette.getInstance();

		wP = 20;
		hP = 6;
		hI = 20;
		wI = 20;

		TypedArray a = context.obtainStyledAttributes(attrs, MAFCalendarHelper.getStyleables(context, "MAFArrowView"));
		DM = context.getResources().getDisplayMetrics().scaledDensity;

		// Each attribute is read as a float, multiplied by scaledDensity and truncated, so
		// innerWidth 10 at scaledDensity 2 gives 20 pixels; a missing attribute gives 0.
		wP = (int) (a.getFloat(MAFCalendarHelper.getStyleable(context, "MAFArrowView_innerPaddingX"), 0) * DM);
		hP = (int) (a.getFloat(MAFCalendarHelper.getStyleable(context, "MAFArrowView_innerPaddingY"), 0) * DM);
		hI = (int) (a.getFloat(MAFCalendarHelper.getStyleable(context, "MAFArrowView_innerHeight"), 0) * DM);
		wI = (int) (a.getFloat(MAFCalendarHelper.getStyleable(context, "MAFArrowView_innerWidth"), 0) * DM);
		orientation = a.getString(MAFCalendarHelper.getStyleable(context, "MAFArrowView_orientation"));

		// An absent or empty orientation falls back to left, which keeps the string comparisons in
		// onDraw away from null.
		if (orientation == null || orientation.equals("")) {
			orientation = "left";
		}

		// Hands the TypedArray back for reuse, as Android requires once the attributes are read.
		a.recycle();

	}

	/**
	 * Only the orientation string affects drawing, and the change shows at the next draw.
	 */
	public void setDirection(MAFArrowDrawableDirection dir) {
		if (dir == MAFArrowDrawableDirection.Left) {
			orientation = "left";
		}
		else if (dir == MAFArrowDrawableDirection.Right) {
			orientation = "right";
		}
		else if (dir == MAFArrowDrawableDirection.Up) {
			orientation = "up";
		}
		else if (dir == MAFArrowDrawableDirection.Down) {
			orientation = "down";
		}
	}

	public void setPadding(int wP, int hP) {
		this.wP = wP;
		this.hP = hP;
	}

	public void setInnerWidth(int wI, int hI) {
		this.hI = hI;
		this.wI = wI;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Save and restore bracket the translate and rotations so that they do not carry into
		// later drawing on this canvas.
		canvas.save();
		W = getWidth();
		H = getHeight();

		float x0 = wP, y0 = hP;

		paint.setStyle(Paint.Style.STROKE);
		// Moves the origin to the center of the inner box. With wP 20, hP 6 and wI, hI 20 the
		// center is (30, 16), so the unrotated tip lands at (20, 16) and the arms end at (30, 6)
		// and (30, 26).
		canvas.translate((int) (x0 + wI * .5), (int) (y0 + hI * .5));

		// Canvas rotation is clockwise, so 180 turns the left-pointing tip right, 90 turns it up
		// and 270 turns it down; left or any other string keeps the tip as drawn.
		if (orientation.equalsIgnoreCase("right")) {
			canvas.rotate(180);
		}

		if (orientation.equalsIgnoreCase("up")) {
			canvas.rotate(90);
		}

		if (orientation.equalsIgnoreCase("down")) {
			canvas.rotate(270);
		}

		paint.setColor(cp.getCalendarMonthViewNavigationArrowColor(flavor));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		canvas.drawLine(-wI / 2f, 0, 0, -hI / 2f, paint);
		canvas.drawLine(-wI / 2f, 0, 0, hI / 2f, paint);

		canvas.restore();
	}
}
