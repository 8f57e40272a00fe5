/*
 * A ListView whose background, scroll cache hint, divider colour and divider height come from
 * MAFColorPalette for a named flavor. The constructors apply "Default", and setFlavor re-applies
 * everything for the new flavor. A separate fade colour, opaque black by default, is returned from
 * getSolidColor.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sap.maf.uicontrols.MAFColorPalette;

/**
 * This is the multi-flavor complaint LisView. This view doesn't handle much of events other than applying the color settings.
 */
public class MAFListView extends ListView {
	
	private String flavor = "Default";
	
    //for fading
    private int mFadeColor = 0xFF000000;
	
	public MAFListView(Context context) {
		super(context);
		applyStyleSetting(flavor);
	}
	
	public MAFListView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		applyStyleSetting(flavor);
	}
	
	public MAFListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyleSetting(flavor);
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
		applyStyleSetting(flavor);
	}

	private void applyStyleSetting(String flavor) {
		this.setBackgroundColor(MAFColorPalette.getInstance().getListView_Color_Default(flavor));
		// The cache hint is set to the background colour so scrolling draws with the same colour
		// as the list behind it.
		this.setCacheColorHint(MAFColorPalette.getInstance().getListView_Color_Default(flavor));
		this.setDivider(new ColorDrawable(MAFColorPalette.getInstance().getListView_DividerColor(flavor)));
		this.setDividerHeight(MAFColorPalette.getInstance().getListView_DividerHeight(flavor));	
	}
	/**
	 * View draws fading edges with a non-zero solid colour, so this makes the fades blend to
	 * mFadeColor.
	 */
	public int getSolidColor() {
        return mFadeColor;
    }
	public void setFadeColor(int fadeColor) {
        mFadeColor = fadeColor;
    }
	public int getFadeColor() {
		return mFadeColor;
	}

}
