package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.Locale;

/**
 * Customized button for MAF applications.
 * 
 * In addition to conventional button attributes, several new attributes related to look-and-feel and functionality of the MAF are added and discussed in the
 * following list.
 * 
 * <h2>Attributes</h2>
 * 
 * <table border="2" width="85%" align="center" cellpadding="5">
 * <thead>
 * <tr>
 * <th>Tag</th>
 * <th>Description</th>
 * <th>Values</th>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 * <td>ux:flavor</td>
 * <td>Specifies the style of the button</td>
 * <td>Specified in the object definition file (OD).</td>
 * </tr>
 * <tr>
 * <td>ux:subtype</td>
 * <td>Specifies the size of the button in terms of height</td>
 * <td><i>SmallButton, or NormalButton</i></td>
 * </tr>
 * 
 * </tbody>
 * </table>
 * 
 * The value of ux:flavor directs the button on how to draw itself. For example, value <i>Safe</i> means the safe flavor and implies that the corresponding
 * color for the safe flavor will be used to paint the button. The default value <i>Default</i> is applied if the ux:flavor attribute is missing.
 * Similarly, ux:subtype specifies the size of the button which can be <i>SmallButton</i> or <i>NormalButton</i>. If this attributed is absent, the button
 * will switch to the <i>NormalButton</i> size.
 * 
 * An example is given below.
 * 
 * <blockquote>
 * 
 * <pre>
 * &lt;Button ux:flavor=&quot;Safe&quot; ux:subtype=&quot;SmallButton&quot; android:text=&quot;Back&quot; /&gt;
 * </pre>
 * 
 * </blockquote>
 */
public class MAFButton extends Button
{
  
  public static final String TAG = "MAFButton";

  // Subtype tag
  final static public String  LAYOUT_SUBTYPE = "subtype";

  // Util member
  final private float         density        = this.getResources().getDisplayMetrics().density;
  /**
   * The + 0.5f rounds to the nearest pixel: 4 dip at density 1.5 gives (int)6.5 = 6 px, and at
   * density 2 gives 8 px.
   */
  final private int           mBorder_width_outer        = (int)(4.0f*density+0.5f);
  final private int 		  mBorder_width_inner      	 = (int)(2.0f*density+0.5f);
  
  // The default values in dip of a button in normal size.
  final private int           mDefHeight      	 = 48;
  final private int           mDefPaddingX       = 12;
  final private int           mDefPaddingY       = 8;
  // The default values in dip of a button in small size.  
  final private int 		  mDefHeightSmall    = 32;
  final private int 		  mDefPaddingXSmall  = 12;
  final private int 		  mDefPaddingYSmall  = 4;
  
  // The types of the button. 
  public static final int     SMALL_BUTTON      = 0;
  public static final int     NORMAL_BUTTON      = 1;

  // The type of the button.
  private int 				  sType 			 = MAFButton.NORMAL_BUTTON;
  
  // The height, paddingX and paddingY of the button with all pixel metrics. 
  private int height, paddingX, paddingY;
  // The flavor (type) of the button.
  private String 			  flavor 		     = "Default";
  // The font style of the button.
  private String fontStyle;
	
  /**
   * The constructor of the MAFButton which is used from XML layouts.
   * 
   * @param context
   * @param attr
   */
  public MAFButton(Context context, AttributeSet attr)
  {
    super(context, attr);

    // Read the AttributeSet to identify the flavor type and the button type.
    String flavorValue = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
    // Without the attribute, the flavor stays "Default".
    if (flavorValue != null) {
      flavor = flavorValue;
    }
    String typeValue = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", LAYOUT_SUBTYPE);
 	if (typeValue != null) {
 	  // Locale.US keeps the lowercasing independent of the device locale. Any value starting with
 	  // "small" gives the small size, and anything else keeps the normal size.
 	  if ((typeValue.toLowerCase(Locale.US)).startsWith("small")) {
 	    sType = SMALL_BUTTON;
 	  }
 	}
    
    this.applyStyleSettings();
  }

  /**
   * The constructor of the MAFButton which is used from code.
   * 
   * @param context
   * @param type
   */
  public MAFButton(Context context, int type)
  {
    this(context, type, null);
  }

  /**
   * The constructor of the MAFButton which is used from code.
   * 
   * @param context
   * @param type
   * @param flavor
   */
  public MAFButton(Context context, int type, String flavor)
  {
    super(context);
    
    // Initialize the button type and flavor.
    sType = type;
	// Both null and an empty string keep the "Default" flavor.
	if (flavor != null && flavor.length() > 0) {
      this.flavor = flavor;
    }
    this.applyStyleSettings();
  }

  /*
   * The following method is used internally. It is called to set a text style appropriate to this button.
   * This method sets the padding of the button based on the specific button type and the corresponding 
   * default values.
   */
  private void setTextStyle(String flavor)
  {
	// Set the height, paddingX and paddingY based on the button type.
	switch(sType) {
	  case SMALL_BUTTON: {
		// The dip value is converted to pixels and truncated: 32 dip at density 1.5 gives 48 px,
		// and 12 dip at density 1.33 gives 15.96, so 15 px.
		height = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDefHeightSmall, 
		                       getResources().getDisplayMetrics())).intValue();
		paddingX = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDefPaddingXSmall, 
								   getResources().getDisplayMetrics())).intValue();
		paddingY = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDefPaddingYSmall, 
								   getResources().getDisplayMetrics())).intValue();
 	    break;
 	  }
	  default: {
		height = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDefHeight, 
								   getResources().getDisplayMetrics())).intValue();
		paddingX = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDefPaddingX, 
								   getResources().getDisplayMetrics())).intValue();
		paddingY = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDefPaddingY, 
								   getResources().getDisplayMetrics())).intValue();
		break;
	  }
	}

    // Set padding of the button based on the calculated paddingX and paddingY using the same values on all its sides.
    this.setPadding(paddingX, paddingY,paddingX, paddingY);
    // This sets an exact pixel height, which fixes the button's height.
    this.setHeight(height);
    this.setSingleLine(false);
    
    // Set the text size now.
    final MAFColorPalette cp = MAFColorPalette.getInstance();
    // Sizing in sp means the text also follows the user's font scale setting.
    this.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                     cp.getButton_FontSize(flavor));
    this.setTypeface(cp.getButton_FontType(flavor));
  }

  /**
   * Returns the height of the button in pixel metrics which is based on the assigned button style type.
   * 
   * @return
   */
  public int getButtonHeight()
  {
    // The value is in pixels and is set once by the constructor through setTextStyle.
    return height;
  }

  /**
   * Returns the padding along the horizontal axis in the unit of pixel metrics which is based on the assigned button style type.
   * 
   * @return
   */
  public int getPaddingX()
  {
    return paddingX;
  }

  /**
   * Returns the padding along the vertical axis in the unit of pixel metrics which is based on the assigned button style type.
   * 
   * @return
   */
  public int getPaddingY()
  {
    return paddingY;
  }
  
  /**
   * Return the default height of a button in dip based on the normal button type.
   * 
   * @return
   */
  public int getDefaultButtonHeight(){
	  // This returns the normal-size value in dip, whatever this button's size type is.
	  return mDefHeight;
  }

  /**
   * Return the default padding along the horizontal axis in dip based on the normal button type.
   * 
   * @return
   */
  public int getDefaultPaddingX(){
	  return mDefPaddingX;
  }
  
  /**
   * Return the default padding along the vertical axis in dip based on the normal button type.
   * 
   * @return
   */
  public int getDefaultPaddingY(){
	  return mDefPaddingY;
  }
  
  /*
   * The following method is used internally. It is called to set 
   * the background, text color, text style and font style of the button.
   */
  private void applyStyleSettings() {
    setBackgroundDrawableStates();
    MAFLogger.i(TAG,"setBackgroundDrawableStates() DONE.");
    setTextColorStates();
    MAFLogger.i(TAG,"setTextColorStates() DONE.");
    // Height and padding are set here, after the background. Setting a background drawable can
    // replace the view's padding with the drawable's.
    setTextStyle(flavor);
    MAFLogger.i(TAG,"setTextStyle() DONE.");
    // Only text set after this line picks up the span from setText, so the current text is set again.
    fontStyle = MAFColorPalette.getInstance().getButton_FontStyle(flavor);
    setText(getText());
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type)
  {
    // This also runs from the TextView constructor for android:text, before this class's fields
    // are set. At that point fontStyle is still null.
    if (text == null) {
      text = "";
    }
    // toString drops any spans the caller passed in. Only one whole-text style is applied, matched
    // case-insensitively, and any other fontStyle value leaves the text plain.
    SpannableString myText = new SpannableString(text.toString());
    if (fontStyle != null &&
        fontStyle.equalsIgnoreCase("italic")) {
      myText.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                     myText.length(), 0);
    } else {
      if (fontStyle != null &&
          fontStyle.equalsIgnoreCase("bold")) {
        myText.setSpan(new StyleSpan(Typeface.BOLD), 0,
                       myText.length(), 0);
      } else {
        if (fontStyle != null &&
            fontStyle.equalsIgnoreCase("underlined")) {
          myText.setSpan(new UnderlineSpan(), 0,
                         myText.length(), 0);
        }
      }
    }
    super.setText(myText, type);
  }

  /*
   * The following method is used internally. It is called to generate the drawable based on the style 
   */
  private LayerDrawable generateDrawable(int bgColor, int tShColor, int bShColor, int dbShColor, int borderColor, int borderWidth){
	ShapeDrawable sdT1, sdT2, sdT3, sdT4, selTransparent=null;
	GradientDrawable selectionBG=null, tShadow, bShadow, dbShadow, bg;
    int borderDiff=0;
    
	// A border color of 0 is fully transparent and counts as "no border", the same as a width of
	// 0.
	if (borderColor!=0 && borderWidth!=0){  
	    //Create the selection border with transparent inside. 
	    //The border is drawn outside the standard button area.
	    //Therefore we draw a transparent rectangle which is bigger by the border width and properly positioned outside.
		//And then pads on the target.
		borderDiff = mBorder_width_outer - borderWidth;
	    selTransparent = new ShapeDrawable(new RectShape());
	    selTransparent.getPaint().setColor(Color.TRANSPARENT);
	    selTransparent.setPadding(borderDiff, borderDiff, borderDiff, borderDiff);
	    selectionBG = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { borderColor, borderColor });
	    // Make the selection rectangle sligltly rounded
	    float radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                            getResources().getDisplayMetrics());
	    // A 2 dip radius: 4 px at density 2.
	    selectionBG.setCornerRadius(radiusPx);
	}
    
    // Create the top shadow seeing height as mBorder_width_outer.
    // Already substract the difference the border move
    sdT1 = new ShapeDrawable(new RectShape());
    sdT1.getPaint().setColor(Color.TRANSPARENT);
    // Together with selTransparent's padding, this always adds up to mBorder_width_outer before
    // the top shadow. With a 4 px border that is 4 + 4 = 8 px, and with no border it is 0 + 8 = 8
    // px.
    sdT1.setPadding(
    	mBorder_width_outer-borderDiff,  //leftPadding
    	mBorder_width_outer-borderDiff,  //topPadding
    	mBorder_width_outer-borderDiff,  //rightPadding
    	mBorder_width_outer-borderDiff);  //bottomPadding

    // Both gradient stops use the same color, so the fill is solid.
    tShadow = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { tShColor, tShColor });
    // Make the shadow slightly rounded
    float radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
      getResources().getDisplayMetrics());
    tShadow.setCornerRadius(radiusPx);

    // Create simple padding for top shadow background
    sdT2 = new ShapeDrawable(new RectShape());
    sdT2.getPaint().setColor(Color.TRANSPARENT);
    sdT2.setPadding(0, //leftPadding,
                    (int)(2.0f*density+0.5f),  //topPadding
                    0, //rightPadding
                    0);//bottomPadding 

    //Create Bottom Shadow with 2 dip height
    bShadow = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { bShColor, bShColor });
    // Make the shadow slightly rounded
    bShadow.setCornerRadius(radiusPx);

    sdT3 = new ShapeDrawable(new RectShape());
    sdT3.getPaint().setColor(Color.TRANSPARENT);
    // This is truncated, not rounded, unlike the top shadow step. At density 1.5 both give 3 px.
    sdT3.setPadding(0, 0, 0, (int)(2.0f*density));

    //Create Double Bottom Shadow with only 1 dip height
    dbShadow = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { dbShColor, dbShColor });
    // Make the shadow slightly rounded
    dbShadow.setCornerRadius(radiusPx);

    sdT4 = new ShapeDrawable(new RectShape());
    sdT4.getPaint().setColor(Color.TRANSPARENT);
    sdT4.setPadding(0, 0, 0, (int)(1.0f*density));

    // Create the background color
    bg = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { bgColor, bgColor });
    // Make it rounded
    bg.setCornerRadius(radiusPx);

    LayerDrawable ld;
    if(borderColor!=0 && borderWidth!=0){
    	// Layers are painted back to front. Each layer is inset by the padding of the layers
    	// before it, so the transparent shapes are spacers that nest the shadows and background
    	// inside the border.
    	ld = new LayerDrawable(new Drawable[] { selTransparent, selectionBG,  sdT1, tShadow, sdT2, bShadow, sdT3, dbShadow, sdT4, bg });
    } else{
    	ld = new LayerDrawable(new Drawable[] { sdT1, tShadow, sdT2, bShadow, sdT3, dbShadow, sdT4, bg });
    }
    return ld;
  }
  
  /*
   * The following method is used internally. It is called to set 
   * the background drawables of the button for its states.
   */
  // 7 different states (in order) are defined for the button object.
  private void setBackgroundDrawableStates() {
    // StateListDrawable uses the first state set that matches, so order matters. Pressed and
    // focused must come before the plain enabled entry, and the empty set must stay last as the
    // catch-all.
    StateListDrawable ssld = new StateListDrawable();

    MAFColorPalette cp = MAFColorPalette.getInstance();
    
    //not focused & enabled
    ssld.addState(new int[]{-android.R.attr.state_window_focused,android.R.attr.state_enabled},
    		      generateDrawable(cp.getButtonColor_notfocused_enabled_start(flavor),
                  cp.getButtonColor_notfocused_enabled_tShadow(flavor),
                  cp.getButtonColor_notfocused_enabled_bShadow(flavor),
                  cp.getButtonColor_notfocused_enabled_dbShadow(flavor),0,0));
        		  
    //not focused & not enabled
    ssld.addState(new int[]{-android.R.attr.state_window_focused,-android.R.attr.state_enabled}, 
    			  generateDrawable(cp.getButtonColor_notfocused_notenabled_start(flavor),
                  cp.getButtonColor_notfocused_notenabled_tShadow(flavor),
                  cp.getButtonColor_notfocused_notenabled_bShadow(flavor),
                  cp.getButtonColor_notfocused_notenabled_dbShadow(flavor),0,0));

    //pressed
    ssld.addState(new int[]{android.R.attr.state_pressed},  
    			  generateDrawable(cp.getButtonColor_pressed_start(flavor),
                  cp.getButtonColor_pressed_tShadow(flavor),
                  cp.getButtonColor_pressed_bShadow(flavor),
                  cp.getButtonColor_pressed_dbShadow(flavor),
                  cp.getButtonColor_pressed_border(flavor),mBorder_width_outer));

    //focused & enabled
    ssld.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, 
    			  generateDrawable(cp.getButtonColor_focused_enabled_start(flavor),
                  cp.getButtonColor_focused_enabled_tShadow(flavor),
                  cp.getButtonColor_focused_enabled_bShadow(flavor),
                  cp.getButtonColor_focused_enabled_dbShadow(flavor),
                  cp.getButtonColor_focused_enabled_border(flavor), mBorder_width_inner));

    //focused & not enabled
    ssld.addState(new int[]{android.R.attr.state_focused,- android.R.attr.state_enabled}, 
    			  generateDrawable(cp.getButtonColor_focused_notenabled_start(flavor),
                  cp.getButtonColor_focused_notenabled_tShadow(flavor),
                  cp.getButtonColor_focused_notenabled_bShadow(flavor),
                  cp.getButtonColor_focused_notenabled_dbShadow(flavor),
                  cp.getButtonColor_focused_notenabled_border(flavor), mBorder_width_inner));

    //enabled + Any State
    ssld.addState(new int[]{android.R.attr.state_enabled}, 
    			  generateDrawable(cp.getButtonColor_notfocused_enabled_start(flavor),
                  cp.getButtonColor_notfocused_enabled_tShadow(flavor),
                  cp.getButtonColor_notfocused_enabled_bShadow(flavor),
                  cp.getButtonColor_notfocused_enabled_dbShadow(flavor),0,0));

    // "default" state, same as not enabled
    ssld.addState(new int[]{ }, 
    			  generateDrawable(cp.getButtonColor_notfocused_notenabled_start(flavor),
                  cp.getButtonColor_notfocused_notenabled_tShadow(flavor),
                  cp.getButtonColor_notfocused_notenabled_bShadow(flavor),
                  cp.getButtonColor_notfocused_notenabled_dbShadow(flavor),0,0));    

    // Finally apply this state machine
    setBackgroundDrawable(ssld);
  }
  
  /*
   * The following method is used internally. It is called to set 
   * the text colors of the button for its states.
   */
  private void setTextColorStates(){   
    int[] notEnabled = new int[]{-android.R.attr.state_enabled};
    
    int[] notWindowFocused = new int[]{-android.R.attr.state_window_focused};
    
    int[] pressed = new int[]{android.R.attr.state_pressed};
    
    int[] selected = new int[]{android.R.attr.state_selected};
    
    int[] focused = new int[]{android.R.attr.state_focused};
    
    int defColor[] = {};
    
    // ColorStateList also takes the first match. A disabled button therefore gets the disabled
    // color even while pressed or focused. Each entry lines up by index with colorArray below, and
    // the empty set matches every state.
    int[][] stateArray = { notEnabled, notWindowFocused, pressed, selected, focused, defColor};
        
    MAFColorPalette cp = MAFColorPalette.getInstance();
    
    // The selected and focused states both use the focused-enabled color. The window-unfocused
    // entry can only match enabled buttons, because disabled ones are caught first.
    int[] colorArray = new int[] { 
    		cp.getButton_TextColor_notfocused_notenabled(flavor), 
    		cp.getButton_TextColor_notfocused_enabled(flavor), 
    		cp.getButton_TextColor_pressed(flavor), 
    		cp.getButton_TextColor_focused_enabled(flavor), 
    		cp.getButton_TextColor_focused_enabled(flavor), 
    		cp.getButton_TextColor_notfocused_enabled(flavor) 
    };
    
    ColorStateList csl = new ColorStateList(stateArray,colorArray);
    
    this.setTextColor(csl);
  }

}
