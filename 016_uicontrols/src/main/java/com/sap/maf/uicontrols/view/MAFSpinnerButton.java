/*
 * Draws a Button so it looks like the spinner: one StateListDrawable of SpinnerShape entries is
 * built at construction from MAFColorPalette colors for the flavor, and uniform padding is set.
 * The state table and widths match MAFSpinner. The shape differs in two ways: it scales the
 * triangle more gently on very dense screens, and it starts the baseline at the left edge when the
 * button is too narrow.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;
import android.widget.Button;

import com.sap.maf.uicontrols.MAFColorPalette;

public class MAFSpinnerButton extends Button {

	// Enabled
	private final int mWidth_notfocused_enabled = 1;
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

	public MAFSpinnerButton(Context context, String flavor) {
		super(context);
		if (flavor != null && flavor.length() > 0) {
			applyStyle(flavor);
		} else {
			applyStyle("Default");
		}
	}

	public MAFSpinnerButton(Context context) {
		// The empty flavor makes the two-argument constructor fall back to "Default".
		this(context, "");
	}

	private void applyStyle(String flavor) {
		setBackgroundDrawableStates(flavor);
		// 13.3 dp is converted to pixels and truncated on all four sides, e.g. density 3 gives
		// 39.9, which becomes 39 px.
		int padding = (int) (13.3f * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}

	private void setBackgroundDrawableStates(String flavor) {
		StateListDrawable ssld = new StateListDrawable();

		MAFColorPalette cp = MAFColorPalette.getInstance();

		// First match wins, so the four pressed entries placed first override focus and enabled
		// colors whenever the button is pressed.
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

		// Each SpinnerShape stores its palette colors as ints at construction, so the chosen
		// flavor stays fixed for this drawable.
		setBackgroundDrawable(ssld);
	}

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
			// The dp width is truncated to pixels, e.g. 1 dp at density 2.625 gives 2 px.
			mBaseLineWidth = (int) (baseLineWidth * this.density);
			mFill = fill;
			mFillColor = fillColor;
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			float w = shape.getWidth();
			float h = shape.getHeight();

			if (mFill) {
				canvas.drawColor(mFillColor);
			}

			float triangleSide = h / 4;
			float triangleSideDIP;

			// At density 3 or more the h/4 side is multiplied by 1.5 instead of by the density.
			// For example, h = 120 px gives a side of 30, which becomes 45 px rather than the 90
			// px that applyDimension would give.
			if (density >= 3) {
				triangleSideDIP = triangleSide * 1.5f;
			} else {
				triangleSideDIP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, triangleSide, getResources()
						.getDisplayMetrics());
			}

			float padding = 5.0f;
			float paddingDIP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources()
					.getDisplayMetrics());

			// === Draw lower line ===
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(mBaseLineColor);
			paint.setStrokeWidth(mBaseLineWidth);

			// When the width can't hold the triangle plus padding, the line starts at x = 0
			// instead of at the padding. For example, with the side at 45 px and padding at 15 px,
			// any w below 60 takes this branch.
			if (w < triangleSideDIP + paddingDIP) {
				// mBaseLineWidth / 2 is integer division, so the stroke's top edge lines up with
				// the triangle's base at h - padding.
				canvas.drawLine(0, h - paddingDIP + mBaseLineWidth / 2, w - paddingDIP, h - paddingDIP + mBaseLineWidth
						/ 2, paint);
			} else {
				canvas.drawLine(paddingDIP, h - paddingDIP + mBaseLineWidth / 2, w - paddingDIP, h - paddingDIP
						+ mBaseLineWidth / 2, paint);
			}

			// === Draw triangle ===
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mTriangleColor);
			paint.setAntiAlias(true);

			// The first segment along the base encloses no area, so only the right-angled triangle
			// ending at the lower-right padded corner is filled.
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
}
