/*
 * Colours a ProgressBar from the palette for a flavor. Horizontal styles (the platform attribute
 * or HOR_STYLE) get their three progress layers replaced by ProgressBarShape instances that redraw
 * from the bar's current progress and max. Every other style gets a MULTIPLY tint on its
 * indeterminate drawable, which getColorFilter then returns. Constructors set mStyle before
 * applyStyle reads it.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.utilities.logger.MAFLogger;

/*
 * ProgressBar coloured from the palette of the given flavor; horizontal styles get
 * custom drawn layers, all other styles get a tinted indeterminate drawable
 */
public class MAFProgressBar extends ProgressBar {

	/**
	 * Ignores the ShapeDrawable shape and paints one 10 px stroked line from x = 0 along y = 0;
	 * mLayer picks which layer id it renders.
	 */
	private class ProgressBarShape extends ShapeDrawable {
		private final int mLayer;
		private final int mHeight = 10;
		private String flavor = "Default";

		private ProgressBarShape(String f, int layer) {
			mLayer = layer;
			flavor = f;
		}

		@Override
		public void draw(Canvas canvas) {
			// Read from the enclosing bar on every draw, so later setProgress calls need no new
			// drawable.
			float p = getProgress();

			float s = getSecondaryProgress();
			float mWidth = getBounds().width();

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(mHeight);

			MAFColorPalette cp = MAFColorPalette.getInstance();

			switch (mLayer) {

			case android.R.id.background:
				paint.setColor(cp.getProgressBar_BackgroundColor(flavor));

				canvas.drawLine(0, 0, canvas.getWidth(), 0, paint);

				break;

			case android.R.id.progress:
				paint.setColor(cp.getProgressBar_ProgressColor(flavor));
				// The line length is the bounds width times progress over max; e.g. bounds width
				// 300, progress 40 and max 100 give a 120 px line.
				mWidth = mWidth * p / getMax();

				canvas.drawLine(0, 0, mWidth, 0, paint);

				break;

			case android.R.id.secondaryProgress:
				paint.setColor(cp.getProgressBar_SecondaryProgressColor(flavor));
				mWidth = mWidth * s / getMax();

				canvas.drawLine(0, 0, mWidth, 0, paint);

				break;

			default:
				MAFLogger.e("ProgressBar", "This shouldn't happen, invalid layer parameter!");
				break;
			}
		}
	}

	private int mStyle;
	private ColorFilter mColorFilter;

	/**
	 * Matched in applyStyle alongside progressBarStyleHorizontal.
	 */
	private final int HOR_STYLE = 16973855;

	public MAFProgressBar(Context context, int style) {
		this(context, style, "Default");
	}

	public MAFProgressBar(Context context, int style, String flavor) {
		super(context, null, style);
		mStyle = style;
		applyStyle(flavor);
	}

	public MAFProgressBar(Context context, AttributeSet attr) {
		super(context, attr);
		String flavor = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if (flavor == null || flavor.length() == 0) {
			flavor = "Default";
		}

		// When the attribute is absent or one character long, mStyle stays 0 and the default
		// tinted branch applies.
		String styleStr = attr.getAttributeValue(null, "style");
		if (styleStr != null && styleStr.length() > 1) {
			// A compiled reference reads "@16973855" or "?16842872"; aapt also keeps the raw text,
			// e.g. "?android:attr/progressBarStyleHorizontal", which getIdentifier resolves.
			String ref = styleStr.substring(1);
			try {
				mStyle = Integer.parseInt(ref);
			} catch (NumberFormatException e) {
				// A name that does not resolve gives 0, so the default branch applies after the
				// error is logged.
				mStyle = getResources().getIdentifier(ref, null, null);
				if (mStyle == 0) {
					MAFLogger.e("MAFProgressBar", "Invalid layout parameter!", e);
				}
			}
		}
		applyStyle(flavor);
	}

	private void applyStyle(String flavor) {
		switch (mStyle) {
			case android.R.attr.progressBarStyleHorizontal:
			case HOR_STYLE: { //Horizontal
				// The cast throws ClassCastException unless the style's progress drawable is a
				// LayerDrawable; setDrawableByLayerId swaps each layer in place.
				LayerDrawable ld = (LayerDrawable) getProgressDrawable();
				ld.setDrawableByLayerId(android.R.id.secondaryProgress, new ProgressBarShape(flavor, android.R.id.secondaryProgress));
				ld.setDrawableByLayerId(android.R.id.progress, new ProgressBarShape(flavor, android.R.id.progress));
				ld.setDrawableByLayerId(android.R.id.background, new ProgressBarShape(flavor, android.R.id.background));
				}
				break;

			default : {
				Drawable indeterminateDrawable = getIndeterminateDrawable();
				mColorFilter = new PorterDuffColorFilter(MAFColorPalette.getInstance().getProgressBar_ProgressColor(flavor), PorterDuff.Mode.MULTIPLY);
				indeterminateDrawable.setColorFilter(mColorFilter);
			}
		}
	}

	/**
	 * Null for horizontal styles, where applyStyle never assigns it.
	 */
	public ColorFilter getColorFilter() {
		return mColorFilter;
	}

}
