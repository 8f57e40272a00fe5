/*
 * Styles an editable text field from a named flavor looked up in MAFColorPalette: a background
 * bracket shape, text and hint colors, size, typeface, and a font style applied as a span. Each
 * constructor resolves the flavor and runs applyStyleSettings, which sets fontStyle for setText to
 * use. setText rebuilds every assigned text as a SpannableString carrying that style, resets the
 * padding and copies the text into the content description. onTextChanged keeps that description
 * in step as the user types. The background is a StateListDrawable of EditTextShape drawables
 * whose colors and widths depend on window focus, focus, press and enabled state.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.utilities.logger.MAFLogger;

public class MAFEditText extends EditText {

	public static final String LOG_TAG = "MAFEditText";
	
    /**
     * Converts dp to pixels. As a field initializer it is still 0 while the superclass constructor
     * runs and calls back into setText, so padding computed there comes out as 0.
     */
    protected final float density = getResources().getDisplayMetrics().density;

	/**
	 * Base-line widths in dp for each background state; EditTextShape converts them to pixels, and
	 * the palette supplies the separate border widths.
	 */
	private final int mWidth_notfocused_enabled = 1;
	private final int mWidth_focused_enabled = 2;
	private final int mWidth_pressed = 4;
	private final int mWidth_notfocused_notenabled = 1;
	private final int mWidth_focused_notenabled = 2;
	/**
	 * Matched ignoring case against "italic", "bold" and "underlined"; null or any other value
	 * leaves the text unstyled.
	 */
	private String fontStyle;

	public MAFEditText(Context context) {
		this(context, "");
	}

	/**
	 * A null or empty flavor falls back to "Default".
	 */
	public MAFEditText(Context context, String flavor) {
		super(context);
		if (flavor != null && flavor.length() > 0) {
			applyStyleSettings(flavor);
		}
		else{
			applyStyleSettings("Default");
        }

	}

	public MAFEditText(Context context, final AttributeSet attr) {
		super(context, attr);
		// Only a missing attribute falls back to "Default"; an empty value is passed on as is.
		String flavor = attr.getAttributeValue(
				"http://schemas.sap.com/maf/2011/ux", "flavor");

		if (flavor == null) {
			flavor = "Default";
		}

		applyStyleSettings(flavor);
		// android:text was set by the superclass constructor before fontStyle existed.
		setText(getText());
	}

	/**
	 * Any exception is logged and swallowed, so the steps after the failing one are skipped, and
	 * fontStyle stays null if its step is never reached.
	 */
	private void applyStyleSettings(String flavor) {
		try{
		setBackgroundDrawableStates(flavor);
		setTextColorStates(flavor);
		setHintTextColorStates(flavor);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, MAFColorPalette.getInstance().getEditText_FontSize(flavor));
		setTypeface(MAFColorPalette.getInstance().getEditText_FontType(flavor));
		fontStyle = MAFColorPalette.getInstance().getEditText_FontStyle(flavor);
		}catch(Exception e){
			MAFLogger.e(LOG_TAG, "applyStyleSettings() got exception = " + e.getMessage(), e);
		}
	}
	
	/**
	 * Every text assignment, including the one from the superclass constructor, passes through
	 * here. Only the characters are kept, because toString drops caller spans; null becomes empty.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		if (text == null) {
			text = "";
		}
		SpannableString myText = new SpannableString(text.toString());

		if (fontStyle != null && fontStyle.equalsIgnoreCase("italic")) {
			myText.setSpan(new StyleSpan(Typeface.ITALIC),
					0, myText.length(), 0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("bold")) {
			myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(),
					0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("underlined")) {
			myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
		}
		
		super.setText(myText, type);

		// For example, (1 + 12.3) * 2.0 + 0.5 = 27.1 gives 27 px at density 2. Running after
		// super.setText, this replaces the padding set in setBackgroundDrawableStates.
		int padding = (int) (( (float)mWidth_notfocused_enabled + 12.3f) * density + 0.5f);
		super.setPadding(padding, padding, padding, padding);

		// passwords are not exposed as content description
		if (!"".equals(text) && getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			// The check compares the whole input type, so only a type of exactly text plus
			// password variation is kept out of the description.
			setContentDescription(myText);
		}
	}
   
	private void setBackgroundDrawableStates(String flavor){
        
		// StateListDrawable uses the first entry whose states match, so order matters: pressed
		// beats focused, the plain enabled entry catches unfocused enabled fields, the lone
		// focused entry is reached only when disabled, and the empty set catches the rest.
		StateListDrawable ssld = new StateListDrawable();
        
        MAFColorPalette cp = MAFColorPalette.getInstance();
        //State: window not focused, enabled
        ssld.addState(new int[]{ - android.R.attr.state_window_focused, android.R.attr.state_enabled}, new EditTextShape(cp.getEditTextColor_notfocused_enabled(flavor), mWidth_notfocused_enabled, cp.getEditTextBorderColor_notfocused_enabled(flavor),cp.getEditTextBorderWidth_notfocused_enabled(flavor)));
        //State: window not focused, not enabled
        ssld.addState(new int[]{ - android.R.attr.state_window_focused, - android.R.attr.state_enabled}, new EditTextShape(cp.getEditTextColor_notfocused_notenabled(flavor), mWidth_notfocused_notenabled, cp.getEditTextBorderColor_notfocused_notenabled(flavor),cp.getEditTextBorderWidth_notfocused_notenabled(flavor)));
        
        //State: pressed
        ssld.addState(new int[]{android.R.attr.state_pressed}, new EditTextShape(cp.getEditTextColor_pressed(flavor), mWidth_pressed, cp.getEditTextBorderColor_pressed(flavor),cp.getEditTextBorderWidth_pressed(flavor)));
        
        //State: focused and enabled
        ssld.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, new EditTextShape(cp.getEditTextColor_focused_enabled(flavor), mWidth_focused_enabled, cp.getEditTextBorderColor_focused_enabled(flavor),cp.getEditTextBorderWidth_focused_enabled(flavor)));
        
        //State: enabled
        ssld.addState(new int[]{android.R.attr.state_enabled}, new EditTextShape(cp.getEditTextColor_notfocused_enabled(flavor), mWidth_notfocused_enabled, cp.getEditTextBorderColor_notfocused_enabled(flavor),cp.getEditTextBorderWidth_notfocused_enabled(flavor)));
        //State: focused but not enabled
        ssld.addState(new int[]{android.R.attr.state_focused}, new EditTextShape(cp.getEditTextColor_focused_notenabled(flavor), mWidth_focused_notenabled, cp.getEditTextBorderColor_focused_notenabled(flavor),cp.getEditTextBorderWidth_focused_notenabled(flavor)));
        //Default State:
        ssld.addState(new int[] {}, new EditTextShape(cp.getEditTextColor_notfocused_enabled(flavor), mWidth_notfocused_enabled, cp.getEditTextBorderColor_notfocused_enabled(flavor),cp.getEditTextBorderWidth_notfocused_enabled(flavor)));

        setBackgroundDrawable(ssld);
        
        int padding = (int) (( (float)mWidth_notfocused_enabled + 12.3f) * density + 0.5f);
        
        // Adds 0.5 before truncating, e.g. 16.6 * 1.5 + 0.5 = 25.4, giving 25 px.
        int paddingBottom = (int) (density * 16.6f + 0.5f);
        
        super.setPadding(padding, padding, paddingBottom, padding); 
	}
	
	/**
	 * Background drawable that draws an open bracket-shaped line along
	 * the bottom of the field, optionally underlaid with a border stroke.
	 */
	private class EditTextShape extends ShapeDrawable {

	      private int mBaseColor;
	      private int mBaseLineWidth;
	      private int mBorderColor;
	      private int mBorderLineWidth;

	      /**
	       * Widths arrive in dp and become whole pixels once, e.g. 2 at density 1.5 gives 3.5,
	       * stored as 3.
	       */
	      public EditTextShape(int baseLineColor, int baseLineWidth, int borderColor, int borderLineWidth) {
	          super(new RectShape());
	          mBaseColor = baseLineColor;
	          mBaseLineWidth = (int) (baseLineWidth * density + 0.5);
	          mBorderColor = borderColor;
	          mBorderLineWidth = (int) (borderLineWidth * density + 0.5);
	      }

	      /**
	       * Strokes an open bracket near the bottom edge: a short upward tick at each end, joined
	       * by a horizontal line.
	       */
	      protected void onDraw(Shape shape, Canvas canvas, Paint paint) {

	          float w = shape.getWidth();
	          float h = shape.getHeight();

	          // Tick height, bottom gap and side margin; at density 2 they come to 16, 8 and 8 px.
	          int mH = (int) (8f * density + 0.5f);

	          int mVP = (int) (4f * density + 0.5f);

	          int mM = (int) (4f * density + 0.5f);
	          
	          // At density 2 with 300 by 100 bounds the points are (8, 76), (8, 92), (284, 92),
	          // (284, 76); the right end is inset by twice the margin.
	          float[] points = {
	                  //first
	                  mM,                //startPoint: top left
	                          h - mH - mVP,               

	                          //second point
	                          mM,                 // bottom left
	                          h - mVP,                

	                          //third point
	                          w - 2*mM,                // bottom right
	                          h - mVP,                

	                          //fourth point
	                          w - 2*mM,                // top right
	                          h - mH - mVP                
	          };

	          // Build the path
	          Path path = new Path();
	          // Consumes the flat array as x, y pairs.
	          path.moveTo(points[0], points[1]);
	          for(int i = 2; i < points.length; i += 2){
	              path.lineTo(points[i], points[i + 1]);

	          }

	          paint.setStyle(Paint.Style.STROKE);
	          paint.setAntiAlias(true);
	          
	          // With a border width, the border is stroked first and the base line drawn over the
	          // same path, so the border shows only where it is wider.
	          if(mBorderLineWidth != 0){
	              paint.setColor(mBorderColor);
	              paint.setStrokeWidth(mBorderLineWidth);
	              paint.setStrokeCap(Paint.Cap.ROUND);
	              paint.setStrokeJoin(Paint.Join.ROUND);
	              canvas.drawPath(path, paint);

	              paint.setColor(mBaseColor);
	              paint.setStrokeWidth(mBaseLineWidth);
	              canvas.drawPath(path, paint);

	          }else{
	              paint.setColor(mBaseColor);
	              paint.setStrokeWidth(mBaseLineWidth);
	              canvas.drawPath(path, paint);
	          }

	      }
	  }
	
	/**
	 * ColorStateList also takes the first matching set: disabled wins, then unfocused window,
	 * pressed, selected, focused, and the empty fallback. Selected and focused share one color.
	 */
	private void setTextColorStates(String flavor){
		
				int[] notEnabled = new int[]{-android.R.attr.state_enabled};
				int[] notWindowFocused = new int[] { - android.R.attr.state_window_focused };
		        int[] pressed = new int[] { android.R.attr.state_pressed };
		        int[] selected = new int[] { android.R.attr.state_selected };
		        int[] focused = new int[] { android.R.attr.state_focused };
		        int[] defColor = new int[0];
		        
		        int[][] stateArray = new int[][] {notEnabled,notWindowFocused, pressed, selected, focused, defColor};
		        
		        MAFColorPalette cp = MAFColorPalette.getInstance();
		        
		        // Colors pair with stateArray by position, so both arrays must keep the same order
		        // and length.
		        int[] colorArray = new int[]{
		        		cp.getEditText_TextColor_notfocused_notenabled(flavor),
		        		cp.getEditText_TextColor_notfocused_enabled(flavor),
		        		cp.getEditText_TextColor_pressed(flavor),
		        		cp.getEditText_TextColor_focused_enabled(flavor),
		        		cp.getEditText_TextColor_focused_enabled(flavor),
		        		cp.getEditText_TextColor_notfocused_enabled(flavor)
		        };

		        ColorStateList csl = new ColorStateList(stateArray, colorArray);
		        
		        setTextColor(csl);
	}
	/**
	 * Same state order and matching as setTextColorStates, applied to the hint color.
	 */
	private void setHintTextColorStates(String flavor){
		
		int[] notEnabled = new int[]{-android.R.attr.state_enabled};
		int[] notWindowFocused = new int[] { - android.R.attr.state_window_focused };
        int[] pressed = new int[] { android.R.attr.state_pressed };
        int[] selected = new int[] { android.R.attr.state_selected };
        int[] focused = new int[] { android.R.attr.state_focused };
        int[] defColor = new int[0];
        int[][] stateArray = new int[][] {notEnabled,notWindowFocused, pressed, selected, focused, defColor};
        
        MAFColorPalette cp = MAFColorPalette.getInstance();
        
        int[] colorArray = new int[]{
        		cp.getEditText_HintTextColor_notfocused_notenabled(flavor),
        		cp.getEditText_HintTextColor_notfocused_enabled(flavor),
        		cp.getEditText_HintTextColor_pressed(flavor),
        		cp.getEditText_HintTextColor_focused_enabled(flavor),
        		cp.getEditText_HintTextColor_focused_enabled(flavor),
        		cp.getEditText_HintTextColor_notfocused_enabled(flavor)
        };

        ColorStateList csl = new ColorStateList(stateArray, colorArray);
        
        setHintTextColor(csl);        
	}
	
	/**
	 * Runs on every edit, including typing, so the description follows the current text.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
		if (!"".equals(text) && getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			setContentDescription(text);
		}
	}
}
