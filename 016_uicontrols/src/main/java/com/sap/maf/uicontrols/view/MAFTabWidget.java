/*
 * Styles the tabs of a TabWidget. customize stores the widget to read from, gives every ViewGroup
 * tab a StateListDrawable of TabSpecShape backgrounds, and restyles the first TextView in each tab
 * with palette fonts, colors and spans. Each TabSpecShape draws in draw() using the stored
 * widget's current height and child widths, and reads the selected index by reflection. It fills a
 * state color, draws a bottom indicator line, and adds vertical separators only when that index
 * could be read. The flavor is fixed at construction, and every palette lookup uses it.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.utilities.logger.MAFLogger;

import java.lang.reflect.Field;

public class MAFTabWidget extends TabWidget {
	/**
	 * Holds the widget whose height, selected index and child widths the shapes read. It is this
	 * until customize replaces it.
	 */
	private TabWidget mTabWidget;
	private String flavor = "Default";

	/**
	 * Computed during field initialization, after the superclass constructor has run, so
	 * getResources is available for scale().
	 */
	private final float density = this.getResources().getDisplayMetrics().density;

	public MAFTabWidget(Context context) {
		super(context);
		mTabWidget = this;
	}

	public MAFTabWidget(Context context, String flavor) {
		super(context);
		mTabWidget = this;
		if (flavor != null) {
			this.flavor = flavor;
		}
	}

	/**
	 * Rounds to the nearest pixel, e.g. 15 at density 1.5 gives 22.5 + 0.5 = 23 px.
	 */
	private int scale(float intValue) {
		return (int) ((intValue * this.density) + 0.5f);
	}

	/**
	 * Later draws read the height, selected tab and child widths from tw. Every tab indicator
	 * (a layout holding the label) is restyled.
	 */
	public void customize(TabWidget tw) {
		if (tw == null) {
			return;
		}
		mTabWidget = tw;

		// Only ViewGroup children are restyled. The loop index is the tab's position, which
		// TabSpecShape compares with the selected index.
		for (int i = 0; i < mTabWidget.getChildCount(); ++i) {
			if (mTabWidget.getChildAt(i) instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) mTabWidget.getChildAt(i);
				setTabSpecDrawable(vg, i);
				setTextView(vg);
			}
		}

	}

	private void setTextView(ViewGroup vg) {

		int childSize = vg.getChildCount();
		TextView label = null;
		// Only the first TextView child is styled; if none is found, the tab keeps its label
		// unchanged.
		for (int i = 0; i < childSize; ++i) {
			View v = vg.getChildAt(i);
			if (v instanceof TextView) {
				label = (TextView) v;
				break;
			}
		}

		if (label == null) {
			return;
		}

		// 16 dp is converted to pixels and truncated, e.g. 32 px at density 2.
		int paddingDP = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				vg.getResources().getDisplayMetrics())).intValue();
		label.setPadding(paddingDP, paddingDP, paddingDP, paddingDP);

		MAFColorPalette cp = MAFColorPalette.getInstance();

		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cp.getTab_FontSize(this.flavor));
		label.setTypeface(cp.getTab_FontType(this.flavor));
		label.setTextColor(getTextStateList(this.flavor));

		String fontStyle = cp.getTab_FontStyle(this.flavor);

		// toString drops any spans already on the label. Italic, bold or underline then covers the
		// whole text; any other value, or null, leaves it plain.
		SpannableString myText = new SpannableString(label.getText().toString());

		if ((fontStyle != null) && fontStyle.equalsIgnoreCase("italic")) {
			myText.setSpan(new StyleSpan(Typeface.ITALIC), 0, myText.length(), 0);
		} else if ((fontStyle != null) && fontStyle.equalsIgnoreCase("bold")) {
			myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(), 0);
		} else if ((fontStyle != null) && fontStyle.equalsIgnoreCase("underlined")) {
			myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
		}

		label.setText(myText);

	}

	private void setTabSpecDrawable(ViewGroup vg, int index) {
		StateListDrawable sld = new StateListDrawable();
		// The first matching entry wins, so pressed beats selected, and any selected tab that is
		// not pressed draws as focused and selected with the thick indicator.
		sld.addState(new int[] { android.R.attr.state_pressed }, new TabSpecShape(false, false, true, index, this.flavor));
		sld.addState(new int[] { android.R.attr.state_selected }, new TabSpecShape(true, true, false, index, this.flavor));
		sld.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected,
				-android.R.attr.state_pressed }, new TabSpecShape(false, false, false, index, this.flavor));
		sld.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_selected,
				-android.R.attr.state_pressed }, new TabSpecShape(false, false, false, index, this.flavor));
		sld.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_selected,
				-android.R.attr.state_pressed }, new TabSpecShape(true, true, false, index, this.flavor));
		sld.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_selected,
				-android.R.attr.state_pressed }, new TabSpecShape(true, false, false, index, this.flavor));
		vg.setBackgroundDrawable(sld);

	}

	private static ColorStateList getTextStateList(String flavor) {
		MAFColorPalette cp = MAFColorPalette.getInstance();

		// The empty state set matches every state, so it supplies the default text color whenever
		// the tab is not pressed.
		int[][] stateArray = { { android.R.attr.state_pressed }, {} };
		int[] colorArray = { cp.getTab_TextColor_pressed(flavor), cp.getTab_TextColor_default(flavor) };
		return new ColorStateList(stateArray, colorArray);
	}

	private class TabSpecShape extends ShapeDrawable {

		public static final String LOG_TAG = "MAFTabWidget.TabSpecShape";

		private final boolean mSelected;
		private final boolean mFocused;
		private final boolean mPressed;
		private final int mIndex;
		private final String mFlavor;

		/**
		 * scale() uses the outer widget's density, e.g. 15 and 5 give 30 and 10 px at density 2.
		 */
		private final int selectedIndicatorHeight = scale(15);
		private final int unselectedIndicatorHeight = scale(5);

		private TabSpecShape(boolean focused, boolean selected, boolean pressed, int index, String flavor) {
			super(new RectShape());

			mFocused = focused;
			mSelected = selected;
			mPressed = pressed;
			mIndex = index;
			mFlavor = flavor;
		}

		/**
		 * Overrides draw itself with a fresh Paint, so the ShapeDrawable's own paint and shape are
		 * not used.
		 */
		@Override
		public void draw(Canvas canvas) {
			MAFColorPalette cp = MAFColorPalette.getInstance();

			Paint paint = new Paint();

			int height = mTabWidget.getHeight();
			int mSelectedTab = -1;
			try {
				// getDeclaredField looks only at the exact runtime class, not its superclasses. If
				// the field is not declared there, an exception leaves the index at -1 and no
				// separators are drawn.
				Field f = mTabWidget.getClass().getDeclaredField("mSelectedTab");
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}
				mSelectedTab = f.getInt(mTabWidget);
			} catch (SecurityException e) {
				MAFLogger.d(LOG_TAG, "Exception occured in draw(), separator lines won't be visible ", e);
			} catch (IllegalArgumentException e) {
				MAFLogger.d(LOG_TAG, "Exception occured in draw(), separator lines won't be visible ", e);
			} catch (NoSuchFieldException e) {
				MAFLogger.d(LOG_TAG, "Exception occured in draw(), separator lines won't be visible ", e);
			} catch (IllegalAccessException e) {
				MAFLogger.d(LOG_TAG, "Exception occured in draw(), separator lines won't be visible ", e);
			}

			if (mPressed) {
				// A pressed tab is filled entirely with the indicator color and gets no separate
				// bottom line.
				canvas.drawColor(cp.getTab_IndicatorColor(mFlavor));
			} else {
				// == Colors ==
				if (mFocused) {
					canvas.drawColor(cp.getTab_BackgroundColor_focused(mFlavor));
				} else {
					canvas.drawColor(cp.getTab_BackgroundColor_default(mFlavor));
				}

				// == Indicator ==
				paint.setColor(cp.getTab_IndicatorColor(mFlavor));
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				if (mSelected) {
					paint.setStrokeWidth(selectedIndicatorHeight);
				} else {
					paint.setStrokeWidth(unselectedIndicatorHeight);
				}

				// The clip bounds give the horizontal extent of the line.
				Rect clipReg = canvas.getClipBounds();

				// The stroke is centered on y = height, so only half of its width lies above the
				// bottom of the widget.
				canvas.drawLine(clipReg.left, height, clipReg.right, height, paint);
			}

			// == Separators between labels, only when the selected tab is known ==
			if (mSelectedTab != -1) {
				paint.setAntiAlias(false);
				paint.setStrokeWidth(2.0F);

				// The separators cover the middle half of the height, e.g. height 96 gives
				// segments from 24 to 72.
				int margin = height / 4;
				int separatorHeight = height / 2;

				// The selected tab first paints both edges in the background color over the full
				// height, then draws short separators at x = 1 and at its own width minus 1.
				if (mIndex == mSelectedTab) {
					paint.setColor(cp.getTab_BackgroundColor_default(mFlavor));
					canvas.drawLine(1, 0, 1, height, paint);

					View tLabel = mTabWidget.getChildAt(mIndex);
					int x = tLabel.getWidth();
					canvas.drawLine(x, 0, x, height, paint);

					paint.setColor(cp.getTab_SeparatorColor(mFlavor));
					canvas.drawLine(1, margin, 1, margin + separatorHeight, paint);
					canvas.drawLine(x - 1, margin, x - 1, margin + separatorHeight, paint);
				} else if (mIndex != 0) {
					paint.setColor(cp.getTab_BackgroundColor_default(mFlavor));
					canvas.drawLine(1, 0, 1, height, paint);

					paint.setColor(cp.getTab_SeparatorColor(mFlavor));
					canvas.drawLine(1, margin, 1, margin + separatorHeight, paint);
				}
			}

		}
	}

}
