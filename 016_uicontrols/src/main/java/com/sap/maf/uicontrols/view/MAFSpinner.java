/*
 * Gives a Spinner a state-dependent background: a bottom baseline with a small filled right-angled
 * triangle in the lower-right corner, and optionally a solid fill. Each constructor settles on a
 * flavor string, using the "flavor" XML attribute or the given text and falling back to "Default",
 * and then calls applyStyle. applyStyle builds one StateListDrawable whose SpinnerShape entries
 * take their colors from the MAFColorPalette singleton for that flavor. setAdapter wraps any
 * adapter in a delegating adapter whose only change is extra padding on the closed-spinner view on
 * newer SDK levels.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.sap.maf.uicontrols.MAFColorPalette;

public class MAFSpinner extends Spinner {

	// Enabled
	private final int mWidth_notfocused_enabled = 1;
	/**
	 * The width fields are in dp, and SpinnerShape multiplies them by the display density; each
	 * fill flag decides whether that state's fill color is painted over the whole background
	 * before the line and triangle.
	 */
	private final boolean mFill_notfocused_enabled = false;

	private final int mWidth_focused_enabled = 2;
	private final boolean mFill_focused_enabled = false;

	private final int mWidth_pressed = 2;
	private final boolean mFill_pressed = true;

	// not Enabled
	private final int mWidth_notfocused_notenabled = 1;
	private final boolean mFill_notfocused_notenabled = true;

	private final int mWidth_focused_notenabled = 2;
	private final boolean mFill_focused_notenabled = false;

	public static final int POSITION_CONTENT = 0;

	public static final int POSITION_TITLE_BAR = 1;

	public MAFSpinner(Context context, AttributeSet attr) {
		super(context, attr);
		String flavor = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if (flavor == null) {
			flavor = "Default";
		}
		applyStyle(flavor);
	}

	public MAFSpinner(Context context) {
		// An empty flavor reaches the String constructor's fallback, so it ends up styled as
		// "Default".
		this(context, "");
	}

	public MAFSpinner(Context context, String flavor) {
		super(context);
		// A null or empty flavor is treated the same and becomes "Default".
		if (flavor != null && flavor.length() > 0) {
			applyStyle(flavor);
		} else {
			applyStyle("Default");
		}
	}

	private void applyStyle(String flavor) {
		setBackgroundDrawableStates(flavor);
	}

	private void setBackgroundDrawableStates(String flavor) {
		StateListDrawable ssld = new StateListDrawable();

		MAFColorPalette cp = MAFColorPalette.getInstance();

		// StateListDrawable uses the first entry whose states all match, so the pressed entries
		// come first. Their four focused/enabled sign combinations cover every case, so any
		// pressed state draws the pressed shape whatever the focus or enabled state.
		ssld.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled,
				android.R.attr.state_pressed }, new SpinnerShape(cp.getSpinnerColor_pressed(flavor), cp
				.getSpinnerTriangleColor_pressed(flavor), mWidth_pressed, mFill_pressed, cp
				.getSpinnerFillColor_pressed(flavor)));
		ssld.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_enabled,
				android.R.attr.state_pressed }, new SpinnerShape(cp.getSpinnerColor_pressed(flavor), cp
				.getSpinnerTriangleColor_pressed(flavor), mWidth_pressed, mFill_pressed, cp
				.getSpinnerFillColor_pressed(flavor)));
		ssld.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_enabled,
				android.R.attr.state_pressed }, new SpinnerShape(cp.getSpinnerColor_pressed(flavor), cp
				.getSpinnerTriangleColor_pressed(flavor), mWidth_pressed, mFill_pressed, cp
				.getSpinnerFillColor_pressed(flavor)));
		ssld.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_enabled,
				android.R.attr.state_pressed }, new SpinnerShape(cp.getSpinnerColor_pressed(flavor), cp
				.getSpinnerTriangleColor_pressed(flavor), mWidth_pressed, mFill_pressed, cp
				.getSpinnerFillColor_pressed(flavor)));
		// The four non-pressed entries also cover every focused/enabled combination, so every view
		// state finds a shape.
		ssld.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_enabled }, new SpinnerShape(cp
				.getSpinnerColor_notfocused_enabled(flavor), cp.getSpinnerTriangleColor_notfocused_enabled(flavor),
				mWidth_notfocused_enabled, mFill_notfocused_enabled, cp
						.getSpinnerFillColor_notfocused_enabled(flavor)));
		ssld.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_enabled }, new SpinnerShape(cp
				.getSpinnerColor_notfocused_notenabled(flavor), cp
				.getSpinnerTriangleColor_notfocused_notenabled(flavor), mWidth_notfocused_notenabled,
				mFill_notfocused_notenabled, cp.getSpinnerFillColor_notfocused_notenabled(flavor)));
		ssld.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, new SpinnerShape(cp
				.getSpinnerColor_focused_enabled(flavor), cp.getSpinnerTriangleColor_focused_enabled(flavor),
				mWidth_focused_enabled, mFill_focused_enabled, cp.getSpinnerFillColor_focused_enabled(flavor)));
		ssld.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_enabled }, new SpinnerShape(cp
				.getSpinnerColor_focused_notenabled(flavor), cp
				.getSpinnerTriangleColor_focused_notenabled(flavor), mWidth_focused_notenabled,
				mFill_focused_notenabled, cp.getSpinnerFillColor_focused_notenabled(flavor)));

		// Colors are read from the palette once and stored as ints in each shape, so a different
		// flavor needs a new call to setBackgroundDrawableStates.
		setBackgroundDrawable(ssld);
	}

	/**
	 * Draws the background in onDraw from its own colors, width and fill flag; the RectShape only
	 * supplies the width and height used there.
	 */
	private class SpinnerShape extends ShapeDrawable {

		private final int mBaseLineColor;
		private final int mTriangleColor;
		private final int mBaseLineWidth;
		private final boolean mFill;
		private final int mFillColor;
		private final float density;

		public SpinnerShape(int baseLineColor, int triangleColor, int baseLineWidth, boolean fill, int fillColor) {
			super(new RectShape());
			this.density = getResources().getDisplayMetrics().density;
			mBaseLineColor = baseLineColor;
			mTriangleColor = triangleColor;
			// Converts the dp width to whole pixels by truncation, e.g. 2 dp at density 1.5 gives
			// 3 px.
			mBaseLineWidth = (int) (baseLineWidth * this.density);
			mFill = fill;
			mFillColor = fillColor;
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			float w = shape.getWidth();
			float h = shape.getHeight();

			if (mFill) {
				// drawColor fills the entire clip, not just a rectangle, so the fill covers the
				// whole spinner background.
				canvas.drawColor(mFillColor);
			}

			// h is already in pixels, but applyDimension scales it again as dp. For example, h =
			// 48 px at density 2 gives a side of 12, then 24 px.
			float triangleSide = h / 4;
			float triangleSideDIP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, triangleSide, getResources()
					.getDisplayMetrics());
			float padding = 5.0f;
			float paddingDIP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources()
					.getDisplayMetrics());

			// === Draw lower line ===
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(mBaseLineColor);
			paint.setStrokeWidth(mBaseLineWidth);

			// The integer half-width shifts the stroke down so its top edge sits on the triangle's
			// base. For example, with h = 48, padding 10 px and width 4 px, the line is centered
			// at y = 40 and spans 38 to 42.
			canvas.drawLine(paddingDIP, h - paddingDIP + mBaseLineWidth / 2, w - paddingDIP, h - paddingDIP
					+ mBaseLineWidth / 2, paint);

			// === Draw triangle ===
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mTriangleColor);
			paint.setAntiAlias(true);

			// The first segment runs along the base to the triangle's left corner and adds no
			// area. The filled region is a right-angled triangle whose right angle sits at (w -
			// padding, h - padding).
			Path p = new Path();
			p.moveTo(paddingDIP, h - paddingDIP);
			p.lineTo(w - triangleSideDIP - paddingDIP, h - paddingDIP);
			p.lineTo(w - paddingDIP, h - triangleSideDIP - paddingDIP);
			p.lineTo(w - paddingDIP, h - paddingDIP);
			p.lineTo(w - triangleSideDIP - paddingDIP, h - paddingDIP);
			p.close();
			canvas.drawPath(p, paint);
		}

	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// A null adapter is passed through unwrapped, so the superclass receives null.
		MAFSpinnerAdapter mspa = adapter == null ? null : new MAFSpinnerAdapter(adapter);
		super.setAdapter(mspa);
	}

	/**
	 * Forwards every call to the wrapped adapter; getView is the only one that changes anything.
	 */
	private class MAFSpinnerAdapter implements SpinnerAdapter {

		private SpinnerAdapter spa;

		public MAFSpinnerAdapter(SpinnerAdapter spa) {
			this.spa = spa;
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			spa.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			spa.unregisterDataSetObserver(observer);
		}

		public int getCount() {
			return spa.getCount();
		}

		public Object getItem(int position) {
			return spa.getItem(position);
		}

		public long getItemId(int position) {
			return spa.getItemId(position);
		}

		public boolean hasStableIds() {
			return spa.hasStableIds();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View origView = spa.getView(position, convertView, parent);

			// The SDK string is parsed as a number, so the padding applies from level 17 up. The
			// values are raw pixels that are not density-scaled. Drop-down rows keep the wrapped
			// adapter's own padding.
			if (Integer.valueOf(Build.VERSION.SDK).intValue() > 16) {
				origView.setPadding(25, 15, 100, 25);
			}

			return origView;
		}

		public int getItemViewType(int position) {
			return spa.getItemViewType(position);
		}

		public int getViewTypeCount() {
			return spa.getViewTypeCount();
		}

		public boolean isEmpty() {
			return spa.isEmpty();
		}

		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return spa.getDropDownView(position, convertView, parent);
		}

	}
}
