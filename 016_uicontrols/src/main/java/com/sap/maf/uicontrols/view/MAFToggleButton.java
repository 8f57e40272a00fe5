/*
 * Draws a toggle button whose background and text colors come from MAFColorPalette for a named
 * flavor, with a colored indicator line that shows the checked state. Each constructor settles the
 * flavor, computes a 40dp height and calls applyStyleSettings. That method installs a
 * StateListDrawable of layered backgrounds and a ColorStateList for the text, then sets height,
 * text size and padding. generateDrawable builds each background from transparent spacer layers
 * and solid rounded layers, so border, shadows and fill show as nested bands. The stored flavor
 * lets setSingleLine re-apply the whole style later.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ToggleButton;

import com.sap.maf.uicontrols.MAFColorPalette;

/**
 * MAF specific implementation of the ToggleButton
 */
public class MAFToggleButton extends ToggleButton {

	/**
	 * Field initializers run after the superclass constructor returns but before the constructor
	 * body, so these values are ready when applyStyleSettings runs.
	 */
	private final float density = getResources().getDisplayMetrics().density ; 
	/**
	 * Outer band sized for the thickest border, 4dp rounded to pixels (8 at density 2); every
	 * background keeps this inset, so the content area is the same size with or without a border.
	 */
	private final int mBorder_width1 = (int)( 4 * density + 0.5f);
	/**
	 * Thinner border width used for focused states, 4px at density 2.
	 */
	private final int mBorder_width2 = (int)( 2 * density + 0.5f);

	/**
	 * Both constructors set this to 40dp in pixels before applyStyleSettings reads it.
	 */
	private int height = -1;

	/**
	 * Kept so setSingleLine can restyle with the same flavor; after construction it is never null.
	 */
	private String flavor;


	/**
	 * Creates a new instance of {@link MAFToggleButton}
	 * 
	 * @param cntx
	 *            the application context
	 * @param attrs
	 *            the attributes from the layout definition
	 */
	public MAFToggleButton(Context cntx, AttributeSet attrs) {
		super(cntx, attrs);
		// Read from the layout XML under the MAF namespace; a missing attribute falls back to
		// "Default", but an empty value is kept as it is.
		String theFlavor = attrs.getAttributeValue(
				"http://schemas.sap.com/maf/2011/ux", "flavor");

		this.flavor = theFlavor;
		if (theFlavor == null) {
			theFlavor = "Default";
			this.flavor = theFlavor;
		}

		// 40dp truncated to whole pixels, which is 80 at density 2.
		this.height = new Float(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics())).intValue();

		applyStyleSettings(theFlavor);

	}

	/**
	 * Creates a new instance of {@link MAFToggleButton} (default FLAVOR will be
	 * used for styling)
	 * 
	 * @param theContext
	 *            the application context
	 * 
	 */
	public MAFToggleButton(Context theContext) {

		// The empty string takes the "Default" branch of the flavor constructor.
		this(theContext, "");
	}

	/**
	 * Creates a new instance of {@link MAFToggleButton}
	 * 
	 * @param cntx
	 *            the application context
	 * @param theFlavor
	 *            the flavor name to be used for styling the control
	 */
	public MAFToggleButton(Context cntx, String theFlavor) {
		super(cntx);

		this.height = new Float(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
						.getDisplayMetrics())).intValue();

		// null and "" both select "Default".
		if (theFlavor != null && (theFlavor.length() > 0)) {
			this.flavor = theFlavor;
			applyStyleSettings(theFlavor);
		} else {
			this.flavor = "Default";
			applyStyleSettings("Default");
		}
	}

	

	/**
	 * Installs backgrounds and text colors first, then sets the height, a 14dp text size and the
	 * padding; calling setPadding last replaces any padding taken from the new background.
	 */
	private void applyStyleSettings(String flavor) {

		setBackgroundDrawableStates(flavor);

		setTextColorStates(flavor);

		setHeight(height);

		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		// Each dp value is truncated to pixels; at density 2 the padding becomes 48 left, 10 top,
		// 48 right and 16 bottom.
		int pad5 = new Float(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics())).intValue();
		int pad24 = new Float(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics())).intValue();
		int pad8 = new Float(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics())).intValue();

		setPadding(pad24, pad5, pad24, pad8);

	}

	/**
	 * Bursts out a flexible drawable
	 */
	private LayerDrawable generateDrawable(int bgColor, int tShColor,
			int bShColor, int selColor, int borderColor, int borderWidth) {

		// Each transparent ShapeDrawable acts as a spacer: LayerDrawable insets every layer by the
		// padding of the layers before it, so each colored layer is drawn inside the spacers
		// stacked ahead of it.
		GradientDrawable gd1 = null;
		ShapeDrawable sd5 = null;
		GradientDrawable gd2;
		ShapeDrawable sd6;
		GradientDrawable gd3;
		ShapeDrawable sd7;
		GradientDrawable gd4;
		ShapeDrawable sd8;
		GradientDrawable ngd ; 
		int d=0; 

		// A border is built only when both color and width are non-zero; a color of 0, which is
		// Color.TRANSPARENT, means no border.
		if (borderColor != 0 && borderWidth != 0) {
			// d is the gap outside the border. With mBorder_width1 at 8px, the pressed border
			// (8px) starts at the edge with d = 0, and a focused border (4px) starts 4px in with d
			// = 4.
			d = mBorder_width1 - borderWidth;
			sd5 = new ShapeDrawable(new RectShape());
			sd5.getPaint().setColor(Color.TRANSPARENT);
			sd5.setPadding(d, d, d, d);

			// Solid rounded rectangle in the border color; the layers after it cover everything
			// except its outer band.
			gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { borderColor, borderColor });
			float fl = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
							.getDisplayMetrics());
			gd1.setCornerRadius(fl);

		}

		ShapeDrawable sd6b = new ShapeDrawable(new RectShape());
		sd6b.getPaint().setColor(Color.TRANSPARENT);
		// Pads by the border width when there is a border and by the full mBorder_width1 when
		// there is not (d stays 0), so the top-shadow layer always starts mBorder_width1 from the
		// edge.
		sd6b.setPadding(mBorder_width1-d, mBorder_width1-d, mBorder_width1-d, mBorder_width1-d);

		gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { tShColor, tShColor });
		float fl = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		gd2.setCornerRadius(fl);

		sd6 = new ShapeDrawable(new RectShape());
		sd6.getPaint().setColor(Color.TRANSPARENT);
		// A 2dp top gap, rounded to pixels, leaves a strip of the top-shadow color visible above
		// the bottom-shadow layer.
		sd6.setPadding(0, (int)(2 * density + 0.5f), 0, 0);

		gd3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { bShColor, bShColor });
		gd3.setCornerRadius(fl);

		sd7 = new ShapeDrawable(new RectShape());
		sd7.getPaint().setColor(Color.TRANSPARENT);
		// A 2dp bottom gap, truncated rather than rounded, leaves a strip of the bottom-shadow
		// color visible below the fill.
		sd7.setPadding(0, 0, 0, (int)(2 * density ));

		gd4 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { bgColor, bgColor });
		fl = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		gd4.setCornerRadius(fl);
		
		
		
		ShapeDrawable sd8b=new ShapeDrawable(new RectShape());
		sd8b.getPaint().setColor(Color.TRANSPARENT);
		// A further 1dp bottom step; ngd repeats bgColor, so this step mainly moves the indicator
		// layer's bounds up.
		sd8b.setPadding(0, 0, 0,(int)( 1 * density ));
		ngd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { bgColor, bgColor });
		ngd.setCornerRadius(fl);
		

		// indicator line drawn below the text
		sd8 = new ShapeDrawable(new RectShape() {
			// Draws with the ShapeDrawable's own paint, which is colored selColor below; getWidth
			// and getHeight are this layer's inset bounds.
			public void draw(Canvas canvas, Paint paint) {

				paint.setStrokeWidth(3 * density + 0.5f);
				paint.setAntiAlias(false);
				float sl = 8 * density + 0.5f;
				float sb = 2 * density + 0.5f;
				// At density 2 on a 200px-wide layer, sl is 16.5 and sb is 4.5, so the line runs
				// from x = 21 to 200 - 33 + 4.5 + 3 = 174.5.
				float el = this.getWidth() - 2 * sl + sb + 3;
				float hbas = this.getHeight();
				float hshift = 10 * density + 0.5f;
				// The line sits 10dp below the vertical middle: on a 60px-high layer at density 2
				// that is 30 + 20.5 = 50.5.
				float pos = hbas / 2 + hshift;
				canvas.drawLine(sl + sb, pos, el, pos, paint);
			}
		});
		// For the same focus and enabled state, selColor is the only color that differs between
		// checked and unchecked entries, so this line is what shows the toggle state.
		sd8.getPaint().setColor(selColor);

		
		LayerDrawable ld =null ;
		// Uses the same condition as the border block above, so sd5 and gd1 are never null when
		// they are added.
		if (borderColor != 0 && borderWidth != 0) {
			ld = new LayerDrawable(new Drawable[] { sd5, gd1, sd6b, gd2, sd6,
					gd3, sd7, gd4, sd8b, ngd, sd8 });
		} else {
			ld = new LayerDrawable(new Drawable[] { sd6b, gd2, sd6, gd3, sd7,
					gd4, sd8b, ngd, sd8 });
		}

		return ld;

	}

	/**
	 * StateListDrawable picks the first added entry whose state set matches, so insertion order
	 * sets precedence. Window-unfocused entries come first, then pressed, then focused, then plain
	 * enabled or disabled, each for checked and unchecked, and the empty set catches anything
	 * left. Each entry builds its own LayerDrawable.
	 */
	private void setBackgroundDrawableStates(String theFlavor) {
		StateListDrawable ssld = new StateListDrawable();
		// Pressed entries pass mBorder_width1 for a full-width border, focused entries pass
		// mBorder_width2, and all other entries pass 0,0 for no border.
		MAFColorPalette cp = MAFColorPalette.getInstance();

		 // Buttons
        // checked and enabled
		ssld.addState(new int[] {  -android.R.attr.state_window_focused, android.R.attr.state_enabled,
                android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_notfocused_enabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_bShadow(theFlavor), 
                		cp.getButton_Light_checked_enabled(theFlavor),
                		0,0));
		
        // checked
		ssld.addState(new int[] {  -android.R.attr.state_window_focused,  -android.R.attr.state_enabled,
                android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_notfocused_notenabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_notenabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_notenabled_bShadow(theFlavor),
                		cp.getButton_Light_checked_notenabled(theFlavor) ,
                		0,0));
		
        // pressed
		ssld.addState(new int[] {  android.R.attr.state_pressed,
                android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_pressed_start(theFlavor), 
                		cp.getButtonColor_pressed_tShadow(theFlavor), 
                		cp.getButtonColor_pressed_bShadow(theFlavor), 
                		cp.getButton_Light_checked_enabled(theFlavor), 
                		cp.getButtonColor_pressed_border(theFlavor), 
                		mBorder_width1));
		
        // focused , checked
		ssld.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled,
                android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_focused_enabled_start(theFlavor), 
                		cp.getButtonColor_focused_enabled_tShadow(theFlavor), 
                		cp.getButtonColor_focused_enabled_bShadow(theFlavor),
                		cp.getButton_Light_checked_enabled(theFlavor), 
                		cp.getButtonColor_focused_enabled_border(theFlavor),
                		mBorder_width2));
		
        // focused , checked
		ssld.addState(new int[] { android.R.attr.state_focused,  -android.R.attr.state_enabled,
                android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_focused_notenabled_start(theFlavor), 
                		cp.getButtonColor_focused_notenabled_tShadow(theFlavor), 
                		cp.getButtonColor_focused_notenabled_bShadow(theFlavor), 
                		cp.getButton_Light_checked_notenabled(theFlavor) ,
                		cp.getButtonColor_focused_notenabled_border(theFlavor),
                		mBorder_width2));
                        
		
        // checked and enabled
		ssld.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_notfocused_enabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_bShadow(theFlavor), 
                		cp.getButton_Light_checked_enabled(theFlavor),
                		0,0));
		
        // checked
		ssld.addState(new int[] {  -android.R.attr.state_enabled,
                android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_notfocused_notenabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_notenabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_notenabled_bShadow(theFlavor),
                		cp.getButton_Light_checked_notenabled(theFlavor) ,
                		0,0));
		
        // notchecked and enabled
		ssld.addState(new int[] {-android.R.attr.state_window_focused,  android.R.attr.state_enabled,
                 -android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_notfocused_enabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_bShadow(theFlavor), 
                		cp.getButton_Light_notchecked_enabled(theFlavor),
                		0,0));
		
        // notchecked
		ssld.addState(new int[] {  -android.R.attr.state_window_focused, -android.R.attr.state_enabled,
                 -android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_notfocused_notenabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_notenabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_notenabled_bShadow(theFlavor), 
                		cp.getButton_Light_notchecked_notenabled(theFlavor),
                		0,0));
		
        //  not checked and pressed
		ssld.addState(new int[] {  android.R.attr.state_pressed,
                 -android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_pressed_start(theFlavor), 
                		cp.getButtonColor_pressed_tShadow(theFlavor), 
                		cp.getButtonColor_pressed_bShadow(theFlavor),
                		cp.getButton_Light_notchecked_enabled(theFlavor),
                		cp.getButtonColor_pressed_border(theFlavor), 
                		mBorder_width1));
		
        // focused , notchecked
		ssld.addState(new int[] {  android.R.attr.state_focused, android.R.attr.state_enabled,
                 -android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_focused_enabled_start(theFlavor), 
                		cp.getButtonColor_focused_enabled_tShadow(theFlavor), 
                		cp.getButtonColor_focused_enabled_bShadow(theFlavor),
                		cp.getButton_Light_notchecked_enabled(theFlavor), 
                		cp.getButtonColor_focused_enabled_border(theFlavor), mBorder_width2));
		
        //  focused notchecked
		ssld.addState(new int[] {  android.R.attr.state_focused, -android.R.attr.state_enabled,
                 -android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_focused_notenabled_start(theFlavor), 
                		cp.getButtonColor_focused_notenabled_tShadow(theFlavor), 
                		cp.getButtonColor_focused_notenabled_bShadow(theFlavor), 
                		cp.getButton_Light_notchecked_notenabled(theFlavor),
                		cp.getButtonColor_focused_notenabled_border(theFlavor), 
                		mBorder_width2));
		
        // notchecked and enabled
		ssld.addState(new int[] {android.R.attr.state_enabled,
                 -android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_notfocused_enabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_bShadow(theFlavor),
                		cp.getButton_Light_notchecked_enabled(theFlavor),
                		0,0));
		
        // notchecked
		ssld.addState(new int[] {-android.R.attr.state_enabled,
                 -android.R.attr.state_checked },
                generateDrawable(cp.getButtonColor_notfocused_notenabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_notenabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_notenabled_bShadow(theFlavor),
                		cp.getButton_Light_notchecked_notenabled(theFlavor),
                		0,0));

        // default  
		ssld.addState(new int[] {},
                generateDrawable(cp.getButtonColor_notfocused_enabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_bShadow(theFlavor),
                		cp.getButton_Light_notchecked_enabled(theFlavor),
                		0,0));
		
        // window not focused
		ssld.addState(new int[] { -android.R.attr.state_window_focused}, 
                generateDrawable(cp.getButtonColor_notfocused_enabled_start(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_tShadow(theFlavor), 
                		cp.getButtonColor_notfocused_enabled_bShadow(theFlavor), 
                		cp.getButton_Light_notchecked_enabled(theFlavor),
                		0,0));

		// Replaces the previous background; each call from setSingleLine builds a fresh set of
		// drawables.
		setBackgroundDrawable(ssld);

	}
	

	/**
	 * The states are matched in array order and the first match wins: disabled beats every other
	 * state, then lost window focus, pressed, selected and focused, with the empty set as the
	 * fallback. A pressed but disabled button therefore gets the not-enabled color.
	 */
	private void setTextColorStates(String theFlavor) {

		int[] stateDisabled = new int[] { -android.R.attr.state_enabled };
        int[] stateNoWindowFocus = new int[] { -android.R.attr.state_window_focused };
		int[] statePressed = new int[] { android.R.attr.state_pressed };
		int[] stateSelected = new int[] { android.R.attr.state_selected };
		int[] stateFocused = new int[] { android.R.attr.state_focused };
		
		int[] stateDefault = new int[] {};
		int[][] states = new int[][] { 
				stateDisabled,
				stateNoWindowFocus, 
				statePressed, 
				stateSelected, 
				stateFocused, 
				stateDefault };

		MAFColorPalette cp = MAFColorPalette.getInstance();

		// One color per state set, in the same order; selected and focused share the focused
		// color, while no-window-focus and default share the not-focused enabled color.
		int[] colors = new int[] { 
				cp.getButton_TextColor_notfocused_notenabled(theFlavor),
				cp.getButton_TextColor_notfocused_enabled(theFlavor),
				cp.getButton_TextColor_pressed(theFlavor),
				cp.getButton_TextColor_focused_enabled(theFlavor),
				cp.getButton_TextColor_focused_enabled(theFlavor), 
                cp.getButton_TextColor_notfocused_enabled(theFlavor)};

		ColorStateList csl = new ColorStateList(states, colors);

		setTextColor(csl);

	}

	/**
	 * Re-applies the full MAF style with the stored flavor after the superclass change, rebuilding
	 * every state drawable and the text colors on each call.
	 */
	@Override
	public void setSingleLine(boolean singleLine) {
		super.setSingleLine(singleLine);
		applyStyleSettings(flavor);
	}


}
