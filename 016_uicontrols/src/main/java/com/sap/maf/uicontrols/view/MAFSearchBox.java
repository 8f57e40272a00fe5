/*
 * Renders a single-line search field whose background, text colours, font and left search icon
 * come from a flavor looked up in MAFColorPalette, and which reports search requests to one
 * MAFOnSearchListener. Both constructors set fixed per-state line widths, apply the flavor styling
 * and request the keyboard's search action. The background is a StateListDrawable of EditTextShape
 * instances, which draw a bracket-shaped underline rather than a filled box. A search is reported
 * either by the keyboard's search action or by a touch on the icon area of a field that already
 * has focus.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.listener.MAFOnSearchListener;

/**
* Search box with 2 additional functionalities 
* 1) Styling based on the Theme
* 2) OnSearchActionListener 
*/
public class MAFSearchBox extends EditText {
	/**
	 * Screen density, used to turn dp values into pixels with +0.5 rounding, both here and in
	 * EditTextShape.
	 */
	private final float density;

	/**
	 * Underline widths in dp for each state; EditTextShape multiplies them by density.
	 */
	private final int mWidth_notfocused_enabled;
	private final int mWidth_focused_enabled;
	private final int mWidth_pressed;

	private final int mWidth_notfocused_notenabled;
	private final int mWidth_focused_notenabled;

	/**
	 * Stays null until setOnSearchListener is called, so both search triggers check it before
	 * calling onSearch.
	 */
	private MAFOnSearchListener mOnSearchListener;

	private static final byte[] icon = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 32, 0,
			0, 0, 32, 8, 6, 0, 0, 0, 115, 122, 122, -12, 0, 0, 0, 25, 116, 69, 88, 116, 83, 111, 102, 116, 119, 97,
			114, 101, 0, 65, 100, 111, 98, 101, 32, 73, 109, 97, 103, 101, 82, 101, 97, 100, 121, 113, -55, 101, 60, 0,
			0, 1, -88, 73, 68, 65, 84, 120, -38, -60, -105, -117, 109, -125, 48, 16, 64, 77, -44, 1, 24, -127, 110, -112,
			21, 50, 1, 25, -127, 78, 16, -104, 0, 49, 1, 102, -126, 50, 66, -104, 32, 43, -76, 19, -108, 17, -40, -128,
			-100, -43, -77, 114, 114, 13, -10, -39, 80, 44, -99, 28, 57, -15, -35, -13, -3, -20, 36, -13, 60, -117, 35,
			71, -62, -7, 113, 89, -106, 103, 53, 75, 41, -65, 98, 13, -21, -125, 39, 14, -125, 25, 76, 55, -112, 43, 72,
			102, 124, 61, -126, -36, 65, 58, 0, 26, 55, 5, 0, -61, 41, 76, -75, -6, -24, -87, 79, -126, 52, 0, 50, 69, 3,
			-96, -15, 7, -56, 25, -105, -108, -46, 30, 100, -64, 83, 11, -12, 70, 14, 82, -128, -92, -72, -90, -62, 114,
			-15, -123, -80, 2, 88, -116, -81, -98, -52, -30, 41, 111, 8, 13, -16, 102, -84, -41, -60, -8, 7, 40, -22, 87,
			-3, -2, 107, -88, 2, -112, 111, -104, 63, 113, -81, -46, 81, -79, -85, 0, 19, -18, -25, -91, 91, 86, -52, 10,
			105, -119, 39, -34, 93, -119, -87, 61, 112, 34, 107, 55, 18, -13, 38, -96, -78, 26, -36, 75, 117, 57, 7, 5,
			-72, -30, -36, 115, -78, -39, 8, 71, 111, -24, 98, 1, -24, 58, 31, 34, -6, -53, 96, -24, -14, 3, -48, 29,
			-114, 52, -104, -48, 49, 25, 57, -59, -14, -64, 33, -29, 100, -23, -19, 89, -124, -66, -108, -28, -60, -56,
			-11, -128, -34, -112, 71, 0, -28, -36, 48, 82, -128, 59, -50, 5, 118, 56, -63, -20, 3, 41, -74, 102, -86,
			-117, 5, -48, 17, 55, -42, 1, -89, 111, 73, 8, 58, 54, 0, -58, 76, -66, 14, 84, 22, -116, -45, 23, -28, -12,
			35, -83, 6, -42, -125, 36, -16, 50, 106, -119, 113, -31, 123, 41, -123, 94, -57, 19, 9, -109, 121, 29, 11,
			14, -60, -42, 15, -110, 113, -95, 124, 23, 33, 54, 125, -110, -95, 103, -88, -41, -100, 16, 94, 0, 11, 64,
			-42, 38, 99, 9, -35, 42, 68, 16, -128, 103, 47, -16, -126, -80, -67, 7, -94, 7, 42, -65, -96, 49, 115, 40,
			-88, -121, -39, -28, 54, -65, -116, -72, 16, -69, -36, -122, 14, -120, -1, -71, -114, 23, 32, -2, 36, 99, 34,
			118, 30, 36, 49, -123, 45, 9, 119, 7, 32, 16, 98, -9, 50, 12, -7, 111, 120, -8, -109, -20, 41, -64, 0, -7,
			-115, -21, -105, -39, 117, -52, 56, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

	/**
	 * Decoded once when the class loads and shared by every instance; each instance makes its own
	 * density-scaled copy in applyStyleSettings.
	 */
	private static Bitmap bMap = BitmapFactory.decodeByteArray(icon, 0, icon.length);

	/**
	 * Reads the flavor from the layout attributes and falls back to "Default"; attrs is
	 * dereferenced directly, so it must not be null.
	 */
	public MAFSearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		mWidth_notfocused_enabled = 1;
		mWidth_focused_enabled = 2;
		mWidth_pressed = 4;
		mWidth_notfocused_notenabled = 1;
		mWidth_focused_notenabled = 2;
		mOnSearchListener = null;

		String flavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if (flavor == null) {
			flavor = "Default";
		}

		applyStyleSettings(flavor);

		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

		// Makes the keyboard show a search key, whose action then reaches onEditorAction.
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Replaces null with an empty string before passing it on. The padding is then reset to
	 * 15/15/30/15 raw pixels, not scaled by density, after every setText call, so padding set
	 * elsewhere does not survive a text change.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null)
			text = "";
		super.setText(text, type);
		super.setPadding(15, 15, 30, 15);
	}

	public MAFSearchBox(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		mWidth_notfocused_enabled = 1;
		mWidth_focused_enabled = 2;
		mWidth_pressed = 4;
		mWidth_notfocused_notenabled = 1;
		mWidth_focused_notenabled = 2;
		mOnSearchListener = null;
		applyStyleSettings("Default");
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Applies the flavor's background, text colours, dip font size and typeface, then puts the
	 * icon on the left. The icon is scaled by density with rounding: a 20 px bitmap at density 1.5
	 * becomes (int)(30 + 0.5) = 30 px. The gap between icon and text is 4 dp, which is 8 px at
	 * density 2.
	 */
	private void applyStyleSettings(String flavor) {
		setBackgroundDrawableStates(flavor);

		setTextColorStates(flavor);

		setTextSize(TypedValue.COMPLEX_UNIT_DIP, MAFColorPalette.getInstance().getEditText_FontSize(flavor));

		setTypeface(MAFColorPalette.getInstance().getEditText_FontType(flavor));

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		Bitmap bm = Bitmap
				.createScaledBitmap(bMap, (int) (bMap.getWidth() * metrics.density + 0.5f),
						(int) (bMap.getHeight() * metrics.density + 0.5f), true);
		BitmapDrawable bd = new BitmapDrawable(bm);
		bd.setAntiAlias(true);
		bd.setFilterBitmap(true);
		setCompoundDrawablesWithIntrinsicBounds(bd, null, null, null);
		setCompoundDrawablePadding((int) (4 * density + 0.5f));
	}

	/**
	 * A StateListDrawable uses the first state set that matches, so the order of the addState
	 * calls decides the result. For example, a disabled, focused field in a focused window fails
	 * the two window rules, the pressed rule, focused+enabled and enabled, so it lands on the bare
	 * focused rule and gets the focused_notenabled colours. The empty set matches everything and
	 * must stay last.
	 */
	private void setBackgroundDrawableStates(String flavor) {
		StateListDrawable ssld = new StateListDrawable();
		MAFColorPalette cp = MAFColorPalette.getInstance();
		ssld.addState(new int[] { -android.R.attr.state_window_focused, android.R.attr.state_enabled },
				new EditTextShape(cp.getEditTextColor_notfocused_enabled(flavor),
						mWidth_notfocused_enabled, cp.getEditTextBorderColor_notfocused_enabled(flavor),
						cp.getEditTextBorderWidth_notfocused_enabled(flavor)));
		ssld.addState(new int[] { -android.R.attr.state_window_focused, -android.R.attr.state_enabled },
				new EditTextShape(cp.getEditTextColor_notfocused_notenabled(flavor),
						mWidth_notfocused_notenabled, cp.getEditTextBorderColor_notfocused_notenabled(flavor),
						cp.getEditTextBorderWidth_notfocused_notenabled(flavor)));
		ssld.addState(new int[] { android.R.attr.state_pressed }, new EditTextShape(
				cp.getEditTextColor_pressed(flavor), mWidth_pressed, cp.getEditTextBorderColor_pressed(flavor),
				cp.getEditTextBorderWidth_pressed(flavor)));
		ssld.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled },
				new EditTextShape(cp.getEditTextColor_focused_enabled(flavor), mWidth_focused_enabled,
						cp.getEditTextBorderColor_focused_enabled(flavor), cp
								.getEditTextBorderWidth_focused_enabled(flavor)));
		ssld.addState(new int[] { android.R.attr.state_enabled },
				new EditTextShape(cp.getEditTextColor_notfocused_enabled(flavor), mWidth_notfocused_enabled,
						cp.getEditTextBorderColor_notfocused_enabled(flavor), cp
								.getEditTextBorderWidth_notfocused_enabled(flavor)));
		ssld.addState(new int[] { android.R.attr.state_focused }, new EditTextShape(cp
				.getEditTextColor_focused_notenabled(flavor), mWidth_focused_notenabled, cp
				.getEditTextBorderColor_focused_notenabled(flavor),
				cp.getEditTextBorderWidth_focused_notenabled(flavor)));
		ssld.addState(new int[] {},
				new EditTextShape(cp.getEditTextColor_notfocused_enabled(flavor), mWidth_notfocused_enabled,
						cp.getEditTextBorderColor_notfocused_enabled(flavor), cp
								.getEditTextBorderWidth_notfocused_enabled(flavor)));
		setBackgroundDrawable(ssld);
	}

	/**
	 * Draws only an open-topped underline near the bottom edge of its bounds, with a border stroke
	 * behind a base stroke, instead of filling the rectangle.
	 */
	private class EditTextShape extends ShapeDrawable {
		private int mBaseColor;
		private int mBaseLineWidth;
		private int mBorderColor;
		private int mBorderLineWidth;

		public EditTextShape(int baseLineColor, int baseLineWidth, int borderColor, int borderWidth) {
			super(new RectShape());
			mBaseColor = baseLineColor;
			// Converts dp to pixels with rounding; for example, width 2 at density 1.5 gives
			// (int)(3.0 + 0.5) = 3.
			mBaseLineWidth = (int) (baseLineWidth * density + 0.5f); // adjust based on resolution
			mBorderColor = borderColor;
			mBorderLineWidth = (int) (borderWidth * density + 0.5f);
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			// The path runs up-left, down, across and back up. At density 1 with w=200 and h=48
			// (mH=8, mVP=4, mM=4), it goes (4,36) → (4,44) → (192,44) → (192,36). The right end
			// stops at w − 2·mM, so the right inset is twice the left one.
			float w = shape.getWidth();
			float h = shape.getHeight();
			int mH = (int) (8 * density + 0.5f);
			int mVP = (int) (4 * density + 0.5f); // vertical padding
			int mM = (int) (4 * density + 0.5f); // margin
			float[] points = new float[] { mM, h - mH - mVP, mM, h - mVP, w - 2 * mM, h - mVP, w - 2 * mM,
					h - mH - mVP };
			Path path = new Path();
			path.moveTo(points[0], points[1]);
			// Reads the array as x,y pairs, starting from the second pair because the first pair
			// is the moveTo point.
			for (int i = 2; i < points.length; i += 2) {
				path.lineTo(points[i], points[i + 1]);
			}

			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);

			// With a border, the same path is stroked twice: first the border, then the base line
			// on top of it. The border therefore shows only where it is wider than the base line.
			// With no border, only the base line is drawn.
			if (mBorderLineWidth != 0) {
				paint.setColor(mBorderColor);
				paint.setStrokeWidth(mBorderLineWidth);
				paint.setStrokeCap(Cap.ROUND);
				paint.setStrokeJoin(Join.ROUND);
				canvas.drawPath(path, paint);
				paint.setColor(mBaseColor);
				paint.setStrokeWidth(mBaseLineWidth);
				canvas.drawPath(path, paint);
			} else {
				paint.setColor(mBaseColor);
				paint.setStrokeWidth(mBaseLineWidth);
				canvas.drawPath(path, paint);
			}

		}
	}

	/**
	 * A ColorStateList also takes the first matching entry, so disabled wins over every other
	 * state and a pressed disabled field keeps the disabled colour. An unfocused window uses the
	 * unfocused-enabled colour, and selected and focused share the focused colour. stateArray and
	 * colorArray must stay the same length and in the same order.
	 */
	private void setTextColorStates(String flavor) {
		int[] notEnabled = { -android.R.attr.state_enabled };
		int[] notWindowFocused = { -android.R.attr.state_window_focused };
		int[] pressed = { android.R.attr.state_pressed };
		int[] selected = { android.R.attr.state_selected };
		int[] focused = { android.R.attr.state_focused };
		int[] defColor = new int[] {};

		int[][] stateArray = new int[][] { notEnabled, notWindowFocused, pressed, selected, focused, defColor };

		MAFColorPalette cp = MAFColorPalette.getInstance();
		int[] colorArray = new int[] { cp.getEditText_TextColor_notfocused_notenabled(flavor),
				cp.getEditText_TextColor_notfocused_enabled(flavor),
				cp.getEditText_TextColor_pressed(flavor),
				cp.getEditText_TextColor_focused_enabled(flavor),
				cp.getEditText_TextColor_focused_enabled(flavor),
				cp.getEditText_TextColor_notfocused_enabled(flavor) };

		ColorStateList csl = new ColorStateList(stateArray, colorArray);
		setTextColor(csl);
	}

	/**
	 * Sets the search listener.
	 * 
	 * @param onSearchListener
	 *            MAFOnSearchListener
	 */
	public void setOnSearchListener(MAFOnSearchListener onSearchListener) {
		this.mOnSearchListener = onSearchListener;
	}

	/**
	 * Gets the search listener
	 * @return MAFOnSearchListener
	 */
	public MAFOnSearchListener getOnSearchListener() {
		return mOnSearchListener;
	}

	/**
	 * Only the search action notifies the listener. The listener runs before the default editor
	 * handling, which happens for every action code.
	 */
	@Override
	public void onEditorAction(int actionCode) {
		if (actionCode == EditorInfo.IME_ACTION_SEARCH) {
			if (mOnSearchListener != null) {
				mOnSearchListener.onSearch(this);
			}
		}
		super.onEditorAction(actionCode);
	}

	/**
	 * Only a press that starts while the field already has focus counts as a search. The touch
	 * that first gives the field focus does not fire onSearch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.isFocused()) {
				// getCompoundPaddingLeft spans the left padding, the icon and the icon gap, so a
				// press anywhere in that band counts as a tap on the icon. The event is still
				// passed to super in every case.
				if (event.getX() < this.getCompoundPaddingLeft()) {
					if (mOnSearchListener != null) {
						mOnSearchListener.onSearch(this);
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
