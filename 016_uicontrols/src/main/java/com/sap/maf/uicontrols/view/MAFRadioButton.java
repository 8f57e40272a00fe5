/*
 * Draws a RadioButton whose button image, text colour, typeface, size and text style all come from
 * the palette for a flavor. applyStyle installs a StateListDrawable of RadioButtonShape entries
 * keyed on the pressed, checked, focused and enabled states. Each entry draws nested circles and a
 * centre oval around (centerX, 0). setText is overridden so that every text gets a span chosen by
 * fontStyle, and the padding is reset so the text starts 32 dp in, where the widest circle ends.
 * Geometry is given in dp and converted by scale.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

public class MAFRadioButton extends RadioButton{ 


/**
 * State-specific button image. onDraw ignores the shape passed to it and uses the outer class's
 * centerX, centerY, maxRadius and mOval, so all instances share one geometry and differ only in
 * their colours and fill flag.
 */
private class RadioButtonShape extends ShapeDrawable {

	private final int mBaseColor;
	private final int mFocusColor;
	private final int mCenterColor;
	private final int mCenterBorderColor;
	private final int mCenterHighlight;
	/**
	 * True paints the focus colour as a filled disc of radius maxRadius; false draws it as a 1 px
	 * ring of radius 11 dp.
	 */
	private final boolean mFill;

	public RadioButtonShape(int baseColor, int focusColor, int centerColor, int centerBorderColor, int centerHighlight, boolean fill) {
		super(new OvalShape());
		mBaseColor = baseColor;
		mFocusColor = focusColor;
		mCenterColor = centerColor;
		mCenterBorderColor = centerBorderColor;
		mCenterHighlight = centerHighlight;
		mFill = fill;
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// The same paint is reused for every step, so each step sets its own style and colour
		// before it draws.
		paint.setAntiAlias(true);

		if (mFill) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mFocusColor);
			canvas.drawCircle(centerX, centerY, maxRadius, paint);

		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(scale(1));
			paint.setColor(mFocusColor);
			canvas.drawCircle(centerX, centerY, scale(11), paint);
		}

		// A colour of 0 counts as absent and skips that layer; the same test guards the highlight
		// and the centre oval.
		if (mCenterBorderColor != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mCenterBorderColor);
			// Radii nest inward: focus at 16 dp filled or 11 dp as a ring, base ring at 9 dp,
			// centre border at 6 dp, highlight at 4 dp, and then the oval.
			canvas.drawCircle(centerX, centerY, scale(6), paint);
		}

		if (mCenterHighlight != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mCenterHighlight);
			canvas.drawCircle(centerX, centerY, scale(4), paint);

		}

		if (mCenterColor != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mCenterColor);
			canvas.drawOval(mOval, paint);

		}

		// The base ring is drawn last, so it lies on top of the focus and centre fills.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(scale(1));
		paint.setColor(mBaseColor);
		canvas.drawCircle(centerX, centerY, scale(9), paint);

	}

}

private float ds = getResources().getDisplayMetrics().density;
/**
 * centerX and maxRadius are both 16 dp, so the filled focus disc spans x 0 to 32 dp, the same
 * width as setText's left padding.
 */
private final float centerX = scale(16);
private final float centerY = 0;
private final float maxRadius = scale(16);

/**
 * Bounds of the centre dot, set in applyStyle. At density 2 they are left 24, top -6, right 40 and
 * bottom 8, so the dot is centred on x 32, which equals centerX.
 */
private final RectF mOval = new RectF();
/**
 * Text style from the palette, read by setText; it is null until applyStyle runs.
 */
private String fontStyle;

public MAFRadioButton(Context context) { 
super(context); 
applyStyle("Default");
}
public MAFRadioButton(Context context, String flavor) { 
	super(context); 
	if (flavor != null && flavor.length() > 0) {
		applyStyle(flavor);
	} else {
		applyStyle("Default");
	}
	}
public MAFRadioButton(Context context, AttributeSet attr) {
	super(context, attr);
	// Only a null value falls back to Default; an empty attribute value is passed to the palette
	// as it is.
	String flavor = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
	if (flavor == null) {
		flavor = "Default";
	}
	applyStyle(flavor);
	// android:text was set by the superclass constructor before fontStyle existed.
	setText(getText());
}

// values up to 1 in magnitude become exactly +/-1, all others are scaled by density
private final float scale(float f) {
	if (Math.abs(f) <= 1) {
		return f < 0 ? -1 : 1;
	}
	// Density is read again on each call, so calls made from setText during the superclass
	// constructor, before the initializer of ds has run, still get the real value. For example,
	// density 2 turns 16 into 32.
	ds = getResources().getDisplayMetrics().density;
	return ds * f;
}

private void applyStyle(String flavor) {
mOval.set(scale(12), scale(-3), scale(20), scale(4));

this.setTextColor(MAFColorPalette.getInstance().getRadioButton_FontColor(flavor));
this.setBackgroundDrawableStates(flavor);

this.setTypeface(MAFColorPalette.getInstance().getRadioButton_FontType(flavor)); 

// The one-argument setTextSize takes its value in sp.
setTextSize(MAFColorPalette.getInstance().getRadioButton_FontSize(flavor));

// Assigned last, so any text set before this point stays unstyled until it is set again.
fontStyle = MAFColorPalette.getInstance().getRadioButton_FontStyle(flavor);
}

@Override
public void setText(CharSequence text, TextView.BufferType type) {

// Null text becomes an empty string so the span code always has a string to work on.
if (text == null) {
text = "";
}

// Only the plain characters are kept, so spans on the incoming text are dropped and replaced by
// the fontStyle span.
SpannableString myText = new SpannableString(text.toString());

// Matches italic, bold or underlined, ignoring case, and each span covers the whole text. Null or
// any other value leaves the text plain.
if(fontStyle != null && fontStyle.equalsIgnoreCase("italic")){
	myText.setSpan(new StyleSpan(Typeface.ITALIC), 0, myText.length(), 0);
}
else if(fontStyle != null && fontStyle.equalsIgnoreCase("bold")){
	myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(), 0);
}
else if(fontStyle != null && fontStyle.equalsIgnoreCase("underlined")){
	myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
}

super.setText(myText, type);

// Re-applied on every setText, replacing any padding set earlier. The left padding is scale(32),
// e.g. 64 px at density 2; top and bottom are a raw 15 px, and right is 0.
int shift = (int)scale(32);
super.setPadding(shift, 15, 0, 15);
}

/**
 * Builds a new StateListDrawable on every call. StateListDrawable uses the first entry whose state
 * spec matches, so the two pressed entries come before the entries keyed on checked, focused and
 * enabled.
 */
public Drawable getButtonDrawable(String flavor) {
	StateListDrawable ssld = new StateListDrawable();
	// Each entry passes the palette's base, focus, centre, centre-border and highlight colours and
	// the fill flag for its state, in the order the constructor expects.
	MAFColorPalette cp = MAFColorPalette.getInstance();
	
	// state_pressed and not checked
	ssld.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_checked }, 
			new RadioButtonShape(cp.getRadioButton_BaseColor_pressed_notchecked(flavor),
					cp.getRadioButton_FocusColor_pressed_notchecked(flavor),
					cp.getRadioButton_CenterColor_pressed_notchecked(flavor), 
					cp.getRadioButton_CenterBorderColor_pressed_notchecked(flavor),
					cp.getRadioButton_CenterHighlight_pressed_notchecked(flavor),  
					cp.isRadioButton_FocusFilled_pressed_notchecked(flavor))); 

	// state_pressed and checked
		ssld.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_checked }, 
			new RadioButtonShape(cp.getRadioButton_BaseColor_pressed_checked(flavor),
					cp.getRadioButton_FocusColor_pressed_checked(flavor),
					cp.getRadioButton_CenterColor_pressed_checked(flavor), 
					cp.getRadioButton_CenterBorderColor_pressed_checked(flavor), 
					cp.getRadioButton_CenterHighlight_pressed_checked(flavor),
					cp.isRadioButton_FocusFilled_pressed_checked(flavor)));
		
		//checked and focused and enabled  				
		ssld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled }, 
			new RadioButtonShape(cp.getRadioButton_BaseColor_checked_focused_enabled(flavor), 
					cp.getRadioButton_FocusColor_checked_focused_enabled(flavor), 
					cp.getRadioButton_CenterColor_checked_focused_enabled(flavor), 
					cp.getRadioButton_CenterBorderColor_checked_focused_enabled(flavor), 
					cp.getRadioButton_CenterHighlight_checked_focused_enabled(flavor),
					cp.isRadioButton_FocusFilled_checked_focused_enabled(flavor)));
				
		//checked and focused and not_enabled
		ssld.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused, -android.R.attr.state_enabled }, 
				new RadioButtonShape(cp.getRadioButton_BaseColor_checked_focused_notenabled(flavor),
						cp.getRadioButton_FocusColor_checked_focused_notenabled(flavor),
						cp.getRadioButton_CenterColor_checked_focused_notenabled(flavor),
						cp.getRadioButton_CenterBorderColor_checked_focused_notenabled(flavor),
						cp.getRadioButton_CenterHighlight_checked_focused_notenabled(flavor),
						cp.isRadioButton_FocusFilled_checked_focused_notenabled(flavor))); 
		
		//not_checked and focused and not_enabled
		ssld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused, -android.R.attr.state_enabled }, 
				new RadioButtonShape(cp.getRadioButton_BaseColor_notchecked_focused_notenabled(flavor),
						cp.getRadioButton_FocusColor_notchecked_focused_notenabled(flavor),
						cp.getRadioButton_CenterColor_notchecked_focused_notenabled(flavor),
						cp.getRadioButton_CenterBorderColor_notchecked_focused_notenabled(flavor),
						cp.getRadioButton_CenterHighlight_notchecked_focused_notenabled(flavor),
						cp.isRadioButton_FocusFilled_notchecked_focused_notenabled(flavor))); 
		
		//not_checked and focused and enabled
				ssld.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled }, 
						new RadioButtonShape(cp.getRadioButton_BaseColor_notchecked_focused_enabled(flavor), 
								cp.getRadioButton_FocusColor_notchecked_focused_enabled(flavor), 
								cp.getRadioButton_CenterColor_notchecked_focused_enabled(flavor), 
								cp.getRadioButton_CenterBorderColor_notchecked_focused_enabled(flavor), 
								cp.getRadioButton_CenterHighlight_notchecked_focused_enabled(flavor),
								cp.isRadioButton_FocusFilled_notchecked_focused_enabled(flavor)));
						
		//not_checked and not focused and enabled
				ssld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_focused, android.R.attr.state_enabled }, 
						new RadioButtonShape(cp.getRadioButton_BaseColor_notchecked_notfocused_enabled(flavor), 
								cp.getRadioButton_FocusColor_notchecked_notfocused_enabled(flavor), 
								cp.getRadioButton_CenterColor_notchecked_notfocused_enabled(flavor), 
								cp.getRadioButton_CenterBorderColor_notchecked_notfocused_enabled(flavor), 
								cp.getRadioButton_CenterHighlight_notchecked_notfocused_enabled(flavor),
								cp.isRadioButton_FocusFilled_notchecked_notfocused_enabled(flavor)));
			
				//not_checked and not focused and not enabled
				ssld.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_focused, -android.R.attr.state_enabled }, 
						new RadioButtonShape(cp.getRadioButton_BaseColor_notchecked_notfocused_notenabled(flavor),
								cp.getRadioButton_FocusColor_notchecked_notfocused_notenabled(flavor),
								cp.getRadioButton_CenterColor_notchecked_notfocused_notenabled(flavor),
								cp.getRadioButton_CenterBorderColor_notchecked_notfocused_notenabled(flavor),
								cp.getRadioButton_CenterHighlight_notchecked_notfocused_notenabled(flavor), 
								cp.isRadioButton_FocusFilled_notchecked_notfocused_notenabled(flavor)));
				
				//checked and not focused and enabled
				ssld.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_focused, android.R.attr.state_enabled }, 
						new RadioButtonShape(cp.getRadioButton_BaseColor_checked_notfocused_enabled(flavor), cp.getRadioButton_FocusColor_checked_notfocused_enabled(flavor),
								cp.getRadioButton_CenterColor_checked_notfocused_enabled(flavor), cp.getRadioButton_CenterBorderColor_checked_notfocused_enabled(flavor),
								cp.getRadioButton_CenterHighlight_checked_notfocused_enabled(flavor), cp.isRadioButton_FocusFilled_checked_notfocused_enabled(flavor)));
				
				// checked and not focused and not enabled
				ssld.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_focused, -android.R.attr.state_enabled }, 
						new RadioButtonShape(cp.getRadioButton_BaseColor_checked_notfocused_notenabled(flavor), 
								cp.getRadioButton_FocusColor_checked_notfocused_notenabled(flavor),
								cp.getRadioButton_CenterColor_checked_notfocused_notenabled(flavor), 
								cp.getRadioButton_CenterBorderColor_checked_notfocused_notenabled(flavor), 
								cp.getRadioButton_CenterHighlight_checked_notfocused_notenabled(flavor),
								cp.isRadioButton_FocusFilled_checked_notfocused_notenabled(flavor))); 

				//not_checked
				ssld.addState(new int[] { -android.R.attr.state_checked }, new RadioButtonShape(cp.getRadioButton_BaseColor_notchecked_notfocused_enabled(flavor), 
						cp.getRadioButton_FocusColor_notchecked_notfocused_enabled(flavor), 
						cp.getRadioButton_CenterColor_notchecked_notfocused_enabled(flavor), 
						cp.getRadioButton_CenterBorderColor_notchecked_notfocused_enabled(flavor), 
						cp.getRadioButton_CenterHighlight_notchecked_notfocused_enabled(flavor),
						cp.isRadioButton_FocusFilled_notchecked_notfocused_enabled(flavor))); 

				//checked
				ssld.addState(new int[] { android.R.attr.state_checked }, new RadioButtonShape(cp.getRadioButton_BaseColor_checked_notfocused_enabled(flavor),  
						cp.getRadioButton_FocusColor_checked_notfocused_enabled(flavor), 
						cp.getRadioButton_CenterColor_checked_notfocused_enabled(flavor), 
						cp.getRadioButton_CenterBorderColor_checked_notfocused_enabled(flavor),
						cp.getRadioButton_CenterHighlight_checked_notfocused_enabled(flavor), 
						cp.isRadioButton_FocusFilled_checked_notfocused_enabled(flavor)));
				
		return ssld;

}


/**
 * Despite the method's name, the drawable is installed as the button drawable, not as the
 * background.
 */
private void setBackgroundDrawableStates(String flavor) {
	setButtonDrawable(getButtonDrawable(flavor));

}}
