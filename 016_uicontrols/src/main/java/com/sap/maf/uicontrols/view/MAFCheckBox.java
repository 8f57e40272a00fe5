/*
 * Draws a themed Android check box whose button image is painted in code instead of loaded from
 * resources. Each constructor resolves a flavor name, falling back to "Default", and calls
 * applyStyle once. applyStyle pulls the font style, text colors, typeface and size from the
 * MAFColorPalette singleton, installs the state drawable and builds the shared Path geometry in
 * density-scaled pixels. getCheckBoxDrawable fills a StateListDrawable with CheckBoxShape layers
 * that differ only in the colors they are given, and every layer strokes the same outer Path
 * fields when it draws. The overridden setText wraps the label in one style span chosen by
 * fontStyle and resets the left padding so the text starts past the drawn box.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.utilities.logger.MAFLogger;

/**
 * MAF CheckBox
 * 
 */
public class MAFCheckBox extends CheckBox {
	
	/**
	 * Log tag passed to MAFLogger when applyStyle catches an exception.
	 */
	public static final String TAG = "MAFCheckBox";
		
	/*
	 * Screen density.
	 */
	private float ds;
	
	/*
	 * CheckBox size in dp
	 */
	private final int SIZE = 32;
	
	/*
	 * Reads the screen density used for scaling.
	 */
	{
		ds = getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Vertical offset for all paths, equal to minus half of SIZE: at density 2 it is -32 px, so
	 * the 32 dp box spans y from -32 to 32 around the drawing origin.
	 */
	private final float YCORR = -scale(16.0f);
	/**
	 * Horizontal offset in raw pixels, not scaled by density, added to every x coordinate and to
	 * the text padding in setText.
	 */
	private final float XCORR = 12.0f;
	
	/**
	 * Stroke widths scale with density, for example a 12 px shadow and a 4 px checkmark at density
	 * 2.
	 */
	private final float SHADOW_WIDTH = scale(6.0f);
	private final float CHECKMARK_WIDTH = scale(2.0f);
	/**
	 * scale() returns 1 for any magnitude up to 1, so the frame stroke is 1 px at every density.
	 */
	private final float FRAME_WIDTH = scale(0.8f);
	
	/**
	 * Checkmark geometry, filled by applyStyle and read by every CheckBoxShape at draw time; the
	 * Lo line runs about 3 dp below the Hi line, and both are drawn over the wide shadow stroke.
	 */
	private final Path pathShadow = new Path();
	private final Path pathMarkHi = new Path();
    private final Path pathMarkLo = new Path();

	/**
	 * Three nested squares: the pressed fill covers the full 32 dp, the focus frame is inset 6 dp,
	 * and the border is inset 8 dp.
	 */
	private final Path pathPressed = new Path();
	private final Path pathFocused = new Path();
	private final Path pathCheckBox = new Path();
	
	
	/**
	 * Cached state drawable, built on the first getCheckBoxDrawable call and returned unchanged
	 * afterwards, so the flavor given on that first call decides all its colors.
	 */
	protected StateListDrawable btDrawable = null;
	
	/**
	 * Palette font style for the flavor, read by setText; while it is null, setText adds no span.
	 */
	private String fontStyle;
	
    public MAFCheckBox(Context context) {
		// The empty flavor makes the next constructor fall back to "Default".
		this(context,"");
	}
	
    public MAFCheckBox(Context context, String flavor) {
		super(context);
		// A null or an empty flavor both select "Default".
		if (flavor != null && flavor.length() > 0) {
			applyStyle(flavor);
        } else {
            applyStyle("Default");
        }
	}

	public MAFCheckBox(Context context, AttributeSet attr) {
		super(context, attr);
		// The flavor comes from the "flavor" attribute in the MAF namespace; only a missing
		// attribute falls back to "Default", while an empty value is passed to applyStyle as it
		// is.
		String flavor=attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
        if (flavor == null) {
        	flavor="Default";
        }
        applyStyle(flavor);
        // Re-sets the current text now that fontStyle is known, so the overridden setText applies
        // the style span to text inflated from XML.
        setText(getText());
	}
    
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		if(text==null){
			text="";
		}
		// Copies the text as a plain String, dropping any spans the caller passed, so at most the
		// single span added below is present.
		SpannableString myText=new SpannableString(text.toString());
		// Matching ignores case; any other font style value leaves the text unstyled.
		if (fontStyle != null && fontStyle.equalsIgnoreCase("italic")) {
			myText.setSpan(new StyleSpan(Typeface.ITALIC), 0,
					myText.length(), 0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("bold")) {
			myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(), 0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("underlined")) {
			myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
		}
		super.setText(myText, type);
		
        // The left padding equals the right edge of the pressed square, for example (int)(12 + 32
        // * 1.5) = 60 px at density 1.5, which keeps the label clear of the drawn box. Top and
        // bottom padding are a fixed 15 raw px, and the padding is reapplied on every text change.
        final int shift = (int)(XCORR + scale(SIZE));
		super.setPadding(shift, 15, 0, 15);
	}

	private void applyStyle(String flavor) {
		try {
		    // An exception from any palette lookup below is logged and skips the remaining styling
		    // steps, but the path building after the catch still runs.
		    this.fontStyle = MAFColorPalette.getInstance().getCheckBox_FontStyle(flavor);
			setTextColor(getTextColorStateList(flavor));
			// The drawable is installed before the paths are filled; this works because
			// CheckBoxShape reads the paths only when it draws.
			setButtonDrawable(getCheckBoxDrawable(flavor));
			setTypeface(MAFColorPalette.getInstance().getCheckBox_FontType(flavor));
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, MAFColorPalette.getInstance().getCheckBox_FontSize(flavor));
		} catch (Exception e) {
			MAFLogger.e(TAG, "applyStyle() got excpetion = " + e.getMessage(), e);
		}
		
		// The paths are appended to and never reset; each constructor calls applyStyle exactly
		// once, so each path is built once per instance. The coordinates are dp values scaled by
		// density plus the XCORR and YCORR offsets.
		pathShadow.moveTo(scale(16.5f)+XCORR, scale(15.0f)+YCORR);
		pathShadow.lineTo(scale(24.5f)+XCORR, scale( 7.0f)+YCORR);
		pathShadow.lineTo(scale(26.5f)+XCORR, scale( 9.0f)+YCORR);
		pathShadow.lineTo(scale(16.5f)+XCORR, scale(19.0f)+YCORR);
		pathShadow.lineTo(scale(12.5f)+XCORR, scale(15.0f)+YCORR);
		pathShadow.lineTo(scale(14.5f)+XCORR, scale(13.0f)+YCORR);
		pathShadow.lineTo(scale(14.5f)+XCORR, scale(13.0f)+YCORR);
		pathShadow.lineTo(scale(16.5f)+XCORR, scale(15.0f)+YCORR);


		pathMarkHi.moveTo(scale(14.5f)+XCORR, scale(13.5f)+YCORR);
        pathMarkHi.lineTo(scale(16.5f)+XCORR, scale(15.5f)+YCORR);		
		pathMarkHi.lineTo(scale(24.5f)+XCORR, scale( 7.5f)+YCORR);
		// At density 2 or higher a slightly different Lo line is used, with each coordinate 0.2 dp
		// away from the lower-density variant.
		if(ds>=2.0f) {
			pathMarkLo.moveTo(scale(13.2f)+XCORR, scale(14.8f)+YCORR);
	        pathMarkLo.lineTo(scale(16.5f)+XCORR, scale(18.3f)+YCORR);		
			pathMarkLo.lineTo(scale(25.8f)+XCORR, scale( 8.8f)+YCORR);	
		} else {
			pathMarkLo.moveTo(scale(13.0f)+XCORR, scale(15.0f)+YCORR);
	        pathMarkLo.lineTo(scale(16.5f)+XCORR, scale(18.5f)+YCORR);		
			pathMarkLo.lineTo(scale(26.0f)+XCORR, scale( 9.0f)+YCORR);
		}
		
		// At density 2 the pressed square spans x from 12 to 76 and y from -32 to 32, and the
		// squares below are insets of the same square.
		pathPressed.addRect(    XCORR                      ,
				                YCORR                        ,
				                XCORR + scale(SIZE)          ,        
				                YCORR + scale(SIZE)          ,        
				Path.Direction.CW);
		pathFocused.addRect(    XCORR + scale(2*3.0f) ,
				                YCORR + scale(2*3.0f)   ,
				                XCORR + scale(SIZE-2*3.0f) ,        
				                YCORR + scale(SIZE-2*3.0f) ,        
				Path.Direction.CW);
		pathCheckBox.addRect(    XCORR + scale(2*4.0f) ,
				                 YCORR + scale(2*4.0f)   ,
				                 XCORR + scale(SIZE-2*4.0f) ,        
				                 YCORR + scale(SIZE-2*4.0f) ,        
		Path.Direction.CW);
	}
	
	/**
	 * Converts dp to pixels, re-reading the current density into ds each time; any value with
	 * magnitude at most 1 becomes ±1 px instead, and 0 gives 1.
	 */
	private final float scale(final float n) {
		if(Math.abs(n)<=1.0f) {
			return n<0.0f ? -1.0f : 1.0f;
		}
		ds = getResources().getDisplayMetrics().density;
		return n * ds;		
	}
	
	public ColorStateList getTextColorStateList(String flavor) {
		// ColorStateList takes the first state set that matches, so the disabled set is listed
		// first and the empty set catches every other state.
		int[] stateSet1 = {-android.R.attr.state_enabled};
		int[] stateSet2 = {};
		int[][] states = {
			stateSet1, stateSet2
		};
		
		MAFColorPalette cp = MAFColorPalette.getInstance();	
		int colors[] = {
				cp.getCheckBox_FontColor_notenabled(flavor),
				cp.getCheckBox_FontColor(flavor)
			};
		return new ColorStateList(states,colors);
	}
	
	/**
	 * One layer of the check box image. The six colors decide what is visible, and a color of 0 is
	 * fully transparent, so the unchecked layers, which pass 0 for both marks and the shadow, draw
	 * no checkmark. The Shape argument is ignored; all geometry comes from the outer instance's
	 * paths.
	 */
	private class CheckBoxShape extends ShapeDrawable {

		private final int bc,fc,cl,ch,pc,sc;
		
		public CheckBoxShape(   final int borderColor,
				                final int focusColor,	
				                final int pressedColor,		
				                final int checkmarkColorHi, 
				                final int checkmarkColorLo,
				                final int shadowColor ) {
			super( new RectShape() );
			bc = borderColor;
			fc = focusColor;
			ch = checkmarkColorHi;
			cl = checkmarkColorLo;			
			pc = pressedColor;
		    sc = shadowColor;

			
		}

		/**
		 * Draws from back to front: pressed fill, focus frame, border, shadow, then the Lo and Hi
		 * checkmark lines, so later strokes cover earlier ones.
		 */
		@Override 
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			//draw background (might be transparent)
			paint.setAntiAlias(false);
		    paint.setStyle(Paint.Style.FILL);
		    paint.setColor(pc);
		    canvas.drawPath(pathPressed, paint);		    	
			
			paint.setStyle(Paint.Style.STROKE);		    		
			//draw focusframe		
			paint.setStrokeWidth(FRAME_WIDTH);			
		    paint.setColor(fc);
		    canvas.drawPath(pathFocused, paint);
		    
		    paint.setColor(bc);
		    canvas.drawPath(pathCheckBox, paint);
			
			//draw checkmark with its shadow
			paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.SQUARE);
			// The wide anti-aliased shadow with round joins is drawn first, so the narrow
			// checkmark lines sit on top of it.
			paint.setStrokeWidth(SHADOW_WIDTH);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(sc);
			canvas.drawPath(pathShadow, paint);				
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.MITER);
			paint.setAntiAlias(false);
			paint.setStrokeWidth(CHECKMARK_WIDTH);
			paint.setColor(cl);
			canvas.drawPath(pathMarkLo, paint);
			// Hi is drawn after Lo, so it covers Lo where the two lines overlap.
			paint.setColor(ch);
			canvas.drawPath(pathMarkHi, paint);	
								    	
		}
	}
	
	/**
	 * This function creates the drawable object which determines checkbox's image
	 */
	public Drawable getCheckBoxDrawable(String flavor) {
		// Later calls return the cached drawable even when a different flavor is passed.
		if(btDrawable == null) { 
			MAFColorPalette cp = MAFColorPalette.getInstance();
			// The e and d suffixes hold the enabled and not-enabled palette colors, and the h and
			// l suffixes hold the Hi and Lo checkmark colors.
			final int bce = cp.getCheckBox_BorderColor_focused_enabled(flavor);
			final int bcd = cp.getCheckBox_BorderColor_focused_notenabled(flavor);
			final int cmeh = cp.getCheckBox_CheckMarkColor_focused_enabled_hi(flavor);
			final int cmdh = cp.getCheckBox_CheckMarkColor_focused_notenabled_hi(flavor);
			final int cmel = cp.getCheckBox_CheckMarkColor_focused_enabled_lo(flavor);
			final int cmdl = cp.getCheckBox_CheckMarkColor_focused_notenabled_lo(flavor);
			
			final int cmph = cp.getCheckBox_CheckMarkColor_pressed_hi(flavor);
			final int cmpl = cp.getCheckBox_CheckMarkColor_pressed_lo(flavor);
			
			// The pressed base color becomes the fill in both pressed entries, checked and
			// unchecked.
			final int prs = cp.getCheckBox_BaseColor_pressed_checked(flavor);
			
			final int ffe = cp.getCheckBox_FocusColor_focused_enabled(flavor);
			final int ffd = cp.getCheckBox_FocusColor_focused_notenabled(flavor);
			final int ffp = cp.getCheckBox_FocusColor_pressed_enabled(flavor);
			
			final int she = cp.getCheckBox_CheckMarkShadowColor_enabled(flavor);
			final int shd = cp.getCheckBox_CheckMarkShadowColor_notenabled(flavor);
			final int shp = cp.getCheckBox_CheckMarkShadowColor_pressed(flavor);
			
			// StateListDrawable uses the first added state set that matches, so the order matters.
			// A checked, enabled, focused, unpressed view in a focused window skips the two
			// window-not-focused entries and the pressed entry, then takes the fourth entry with
			// focus color ffe. The empty set at the end matches any state.
			btDrawable = new StateListDrawable();
			
			//window not focused, enabled, checked
			btDrawable.addState(new int [] {-android.R.attr.state_window_focused , 
				                             android.R.attr.state_enabled        ,
				                             android.R.attr.state_checked        ,	
				                             },
				                             
				                             new CheckBoxShape(bce,0,0,cmeh,cmel,she));
			//window not focused, not enabled, checked
			btDrawable.addState(new int [] {-android.R.attr.state_window_focused , 
				                             -android.R.attr.state_enabled  ,
				                             android.R.attr.state_checked   ,
				                             },
				                             
				                             new CheckBoxShape(bcd,0,0,cmdh,cmdl,shd));
			
			
			//pressed, checked
			btDrawable.addState(new int [] {android.R.attr.state_pressed , 
				                             android.R.attr.state_checked ,
				                             },
				                             
				                             new CheckBoxShape(bce,0,prs,cmph,cmpl,shp));
			
			//focused, enabled, checked
			btDrawable.addState(new int [] {android.R.attr.state_focused , 
				                             android.R.attr.state_enabled ,
				                             android.R.attr.state_checked ,
				                             },
				                             new CheckBoxShape(bce,ffe,0,cmeh,cmel,she));
			//pressed, focused, enabled, checked
			btDrawable.addState(new int [] {android.R.attr.state_focused , 
				                             android.R.attr.state_enabled ,
				                             android.R.attr.state_pressed, 
				                             android.R.attr.state_checked,
				                             },
				                             new CheckBoxShape(bce,ffp,0,cmeh,cmel,she));
			//focused, not enabled, checked  
			btDrawable.addState(new int [] {android.R.attr.state_focused  , 
				                             -android.R.attr.state_enabled ,
				                             android.R.attr.state_checked ,
				                             },
				                             
				                             new CheckBoxShape(bcd,ffd,0,cmdh,cmdl,shd));		
			//enabled, checked	
			btDrawable.addState(new int [] {android.R.attr.state_enabled ,
				                             android.R.attr.state_checked},                         
				                             
			                                 new CheckBoxShape(bce,0,0,cmeh,cmel,she));
			//not focused, not enabled, checked	
			btDrawable.addState(new int [] {-android.R.attr.state_focused ,
				                             -android.R.attr.state_enabled , 
				                             android.R.attr.state_checked   ,
			                                 },
			                                 new CheckBoxShape(bcd,0,0,cmdh,cmdl,shd));

			//--------------------- NOT CHECKED ---------------------
			//window not focused, enabled, not checked
			btDrawable.addState(new int [] {-android.R.attr.state_window_focused , 
				                             android.R.attr.state_enabled        ,
			     	                         -android.R.attr.state_checked        ,	
			     	                           },			                            
				                            new CheckBoxShape(bce,0,0,0,0,0));
			//window not focused, not enabled, not checked			                         
			btDrawable.addState(new int [] {-android.R.attr.state_window_focused , 
				                             -android.R.attr.state_enabled ,
				                             -android.R.attr.state_checked,
				                             },
				                             
				                             new CheckBoxShape(bcd,0,0,0,0,0));
			

			//pressed, not checked
			btDrawable.addState(new int [] {android.R.attr.state_pressed , 
							                 -android.R.attr.state_checked ,
				                             },
				                             
				                             new CheckBoxShape(bce,0,prs,0,0,0));
	
			//focused, enabled, not checked
			btDrawable.addState(new int [] {android.R.attr.state_focused , 
				                             android.R.attr.state_enabled ,
				                             -android.R.attr.state_checked ,
				                             },
				                             new CheckBoxShape(bce,ffe,0,0,0,0));
			//focused, pressed, enabled, not checked
			btDrawable.addState(new int [] {android.R.attr.state_focused , 
				                             android.R.attr.state_enabled ,
				                             android.R.attr.state_pressed, 
				                             -android.R.attr.state_checked,
				                             },
				                             new CheckBoxShape(bce,ffp,0,0,0,0));
			//focused, not enabled, not checked  
			btDrawable.addState(new int [] {android.R.attr.state_focused  , 
				                             -android.R.attr.state_enabled ,
				                             -android.R.attr.state_checked ,
				                             },
				                             
				                             new CheckBoxShape(bcd,ffd,0,0,0,0));		
			//enabled, not checked	
			btDrawable.addState(new int [] {android.R.attr.state_enabled ,
				                             -android.R.attr.state_checked},			                            
			                                 new CheckBoxShape(bce,0,0,0,0,0));
			//not focused, not enabled, not checked	
			btDrawable.addState(new int [] {-android.R.attr.state_focused ,
				                             -android.R.attr.state_enabled , 
				                             -android.R.attr.state_checked},
			                                 new CheckBoxShape(bcd,0,0,0,0,0));
			
			//default
			btDrawable.addState(new int [] {}, new CheckBoxShape(bce,0,0,0,0,0));
				
		}
		// Returns the same instance on every call after the first.
		return btDrawable;
	}
    
    /**
     * Looks up the palette typeface for a flavor without applying it; this overload is separate
     * from TextView's getTypeface().
     */
    public Typeface getTypeface(String flavor) {
    	return MAFColorPalette.getInstance().getCheckBox_FontType(flavor);
    }
    
    public float getFontSize(String flavor)
    {
     // Palette font size for the flavor, which applyStyle applies in COMPLEX_UNIT_DIP units;
     // nothing is applied here.
     return MAFColorPalette.getInstance().getCheckBox_FontSize(flavor);
    }
}
