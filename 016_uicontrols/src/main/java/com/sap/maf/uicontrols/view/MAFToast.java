/*
 * Builds toasts whose text sits in a custom bordered TextView styled from MAFColorPalette for a
 * named flavor. Each makeText overload spans the whole text with the palette's font style, lets
 * the platform Toast.makeText create the toast, and then hands it to customizeToast.
 * customizeToast swaps in a ToastView with palette colors, typeface and size, fixed padding and a
 * 280dp width. The flavor, font style and display metrics live in static fields shared by every
 * toast and ToastView, so each constructor or flavored call overwrites what later flavorless calls
 * and onDraw read.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.maf.uicontrols.MAFColorPalette;

public class MAFToast extends Toast {
	/**
	 * Every constructor here writes this, and ToastView.onDraw reads it to turn dp into pixels;
	 * the most recently constructed object's context wins.
	 */
	private static DisplayMetrics metrics;
	/**
	 * Flavor read by onDraw and by the flavorless customizeToast; it stays null until a
	 * constructor or ToastView sets it.
	 */
	private static String FLAVOR;
	/**
	 * Read by the flavorless makeText overloads but assigned only in customizeToast and the
	 * flavored makeText, so a flavorless call reuses the style of the last styled call.
	 */
	private static String fontStyle;

	/**
	 * Only records the display metrics; FLAVOR keeps whatever value it already had.
	 */
	public MAFToast(Context context) {
		super(context);
		metrics = context.getResources().getDisplayMetrics();

	}

	/**
	 * A null flavor falls back to "Default", while an empty string is stored as it is.
	 */
	public MAFToast(Context context, String _flavor) {
		super(context);
		metrics = context.getResources().getDisplayMetrics();
		if (_flavor != null)
			FLAVOR = _flavor;
		else
			FLAVOR = "Default";
	}

	/**
	 * TextView that paints a palette-colored border and background under its text; the border and
	 * fill colors are looked up from the shared FLAVOR at draw time, not at construction.
	 */
	protected static class ToastView extends TextView {

		public ToastView(Context context) {
			super(context);
			metrics = context.getResources().getDisplayMetrics();
			// Resets the shared FLAVOR, so any later read of it, including by other toasts, sees
			// "Default".
			FLAVOR = "Default";
		}

		public ToastView(Context context, String _flavor) {
			super(context);
			metrics = context.getResources().getDisplayMetrics();
			if (_flavor != null)
				FLAVOR = _flavor;
			else
				FLAVOR = "Default";
		}

		@Override
		protected void onDraw(Canvas canvas) {

			// Draws from back to front: a rounded 4dp outline, a 2dp rectangle inset 3dp, a solid
			// fill inset one more pixel, and finally the text through super.onDraw.
			MAFColorPalette cp = MAFColorPalette.getInstance();

			Rect rectP = new Rect();
			Paint paintP = new Paint();

			paintP.setAntiAlias(true);
			paintP.setStyle(Paint.Style.STROKE);
			paintP.setColor(cp.getToast_BorderColor(FLAVOR));

			// Adding 0.5 before the int cast rounds to the nearest pixel; at density 2 the outline
			// is (int)8.5 = 8px, the inset d2 is 6px and the inner stroke is 4px.
			paintP.setStrokeWidth((int) (4 * metrics.density + 0.5f));
			getLocalVisibleRect(rectP);
			// Corner radius of 10dp in pixels, which is 20 at density 2.
			float rec = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, metrics);

			// The rectangle starts at 0,0, so the rounded outline follows the view size even if
			// the visible rect is offset.
			RectF rectT = new RectF(0, 0, rectP.width(), rectP.height());
			canvas.drawRoundRect(rectT, rec, rec, paintP);

			// border part 2
			int d2 = (int) (3 * metrics.density + 0.5f);
			rectP.inset(d2, d2);
			paintP.setStrokeWidth((int) (2 * metrics.density + 0.5f));
			canvas.drawRect(rectP, paintP);

			// fill inside
			rectP.inset(1, 1);
			paintP.setColor(cp.getToast_BackgroundColor(FLAVOR));
			paintP.setStyle(Paint.Style.FILL);
			canvas.drawRect(rectP, paintP);

			// Called last so the text is painted over the fill instead of being hidden beneath it.
			super.onDraw(canvas);

		}
	}

	/**
	 * Replaces the toast's view with a styled ToastView and returns the same toast object; the
	 * text is shown as given, with no spans added here.
	 */
	public static Toast customizeToast(Toast toast, Context context, CharSequence text) {

		MAFColorPalette cp = MAFColorPalette.getInstance();

		// Toast with TextView
		TextView view = new ToastView(context);

		// base padding unit (8dp)
		int paddingUnit = new Float(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
						.getDisplayMetrics())).intValue();

		// The ToastView built above has just reset FLAVOR to "Default", so this lookup and the
		// palette lookups below use the Default flavor.
		fontStyle = MAFColorPalette.getInstance().getToast_FontStyle(FLAVOR);
		view.setTextColor(cp.getToast_TextColor(FLAVOR));
		// paddingUnit is the 8dp padding unit in pixels; at density 2 it is 16, giving padding 32,
		// 14, 32, 18.
		view.setPadding(2 * paddingUnit, paddingUnit - 2, 2 * paddingUnit, paddingUnit + 2);
		view.setText(text);
		view.setTypeface(cp.getToast_FontType(FLAVOR));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				cp.getToast_FontSize(FLAVOR));
		view.setGravity(Gravity.LEFT);

		// Fixed width of 280dp, truncated to whole pixels: 560 at density 2.
		int width = new Float(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 280, context.getResources()
						.getDisplayMetrics())).intValue();
		view.setWidth(width);

		// Replaces the view that Toast.makeText created, so the text has to be set on the new
		// view, as done above.
		toast.setView(view);
		return toast;

	}

	/**
	 * Follows the same steps as the flavorless overload, except that the ToastView and every
	 * palette lookup use _flavor, and the shared fontStyle is overwritten from it.
	 */
	public static Toast customizeToast(Toast toast, Context context, CharSequence text, String _flavor) {

		MAFColorPalette cp = MAFColorPalette.getInstance();

		// Toast with TextView
		TextView view = new ToastView(context, _flavor);

		// base padding unit (8dp)
		int paddingUnit = new Float(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
						context.getResources().getDisplayMetrics())).intValue();

		fontStyle = MAFColorPalette.getInstance().getToast_FontStyle(_flavor);
		view.setTextColor(cp.getToast_TextColor(_flavor));
		view.setPadding(2 * paddingUnit, paddingUnit - 2, 2 * paddingUnit, paddingUnit + 2);
		view.setText(text);
		view.setTypeface(cp.getToast_FontType(_flavor));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				cp.getToast_FontSize(_flavor));
		view.setGravity(Gravity.LEFT);

		int width = new Float(
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280,
						context.getResources().getDisplayMetrics())).intValue();
		view.setWidth(width);

		toast.setView(view);
		return toast;

	}

	/**
	 * Spans the whole text with the stored fontStyle, matched case-insensitively against italic,
	 * bold or underlined; any other value adds no span. text must not be null, because toString is
	 * called on it.
	 */
	public static Toast makeText(Context context, CharSequence text, int duration) {

		SpannableString myText = new SpannableString(text.toString());

		if (fontStyle != null && fontStyle.equalsIgnoreCase("italic")) {
			myText.setSpan(new StyleSpan(Typeface.ITALIC), 0, myText.length(),
					0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("bold")) {
			myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(), 0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("underlined")) {
			myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
		}

		// The platform call supplies the toast with its duration; its default view is then
		// replaced in customizeToast.
		Toast toast = Toast.makeText(context, myText, duration);

		return customizeToast(toast, context, myText);

	}

	public static Toast makeText(Context context, CharSequence text, int duration, String _flavor) {

		SpannableString myText = new SpannableString(text.toString());
		// Stores the style for _flavor in the shared field before spanning, so later flavorless
		// makeText calls pick it up too.
		fontStyle = MAFColorPalette.getInstance().getToast_FontStyle(_flavor);

		if (fontStyle != null && fontStyle.equalsIgnoreCase("italic")) {
			myText.setSpan(new StyleSpan(Typeface.ITALIC), 0, myText.length(),
					0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("bold")) {
			myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(), 0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("underlined")) {
			myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
		}

		Toast toast = Toast.makeText(context, myText, duration);

		return customizeToast(toast, context, myText, _flavor);

	}

	/**
	 * Resolves the string resource, throwing Resources.NotFoundException for an unknown id, then
	 * delegates to the CharSequence overload.
	 */
	public static Toast makeText(Context context, int resId, int duration) throws Resources.NotFoundException {

		CharSequence t = context.getResources().getText(resId);
		SpannableString myText = new SpannableString(t.toString());

		if (fontStyle != null && fontStyle.equalsIgnoreCase("italic")) {
			myText.setSpan(new StyleSpan(Typeface.ITALIC), 0, myText.length(),
					0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("bold")) {
			myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(), 0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("underlined")) {
			myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
		}

		return makeText(context, myText, duration);
	}

	/**
	 * Spans the text with the fontStyle stored before this call; the flavored overload it
	 * delegates to then looks up the style for _flavor.
	 */
	public static Toast makeText(Context context, int resId, int duration, String _flavor) throws Resources.NotFoundException {

		CharSequence t = context.getResources().getText(resId);
		SpannableString myText = new SpannableString(t.toString());

		if (fontStyle != null && fontStyle.equalsIgnoreCase("italic")) {
			myText.setSpan(new StyleSpan(Typeface.ITALIC), 0, myText.length(),
					0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("bold")) {
			myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(), 0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("underlined")) {
			myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
		}

		return makeText(context, myText, duration, _flavor);
	}

}
