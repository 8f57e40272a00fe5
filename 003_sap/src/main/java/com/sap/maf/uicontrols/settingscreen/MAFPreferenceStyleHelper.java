/*
 * Applies a fixed colour scheme to settings views that the platform has already built.
 * stylePrefScreen sets the screen's background and restyles its direct TextView children as
 * category headers. getView gives a list item a background and text colour that change with its
 * pressed, selected and focused states; getBackgroundDrawables and getTextColorDrawables build
 * those from the "Default" entries of the shared MAFColorPalette. colorize restyles a dialog's
 * header, body and buttons. getView and colorize find their target views by fixed child index,
 * taking a different path on API levels above 10, so a different hierarchy makes a cast or lookup
 * fail.
 */
package com.sap.maf.uicontrols.settingscreen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.version.mafsettingscreen.ComponentVersion;

/**
 * <CODE>MAFPreferenceStyleHelper</CODE> is a class, which apply style for settings frontend, which is grouped
 *  into categories.
 */
abstract class MAFPreferenceStyleHelper {
	/**
	 * Runs once, when the class is first loaded, and logs the component's identification string.
	 */
	static
	{
		Log.i("com.sap.maf.uicontrols.settingscreen", ComponentVersion.getAllInfo());
	}
	private static String mLogTag = "MAFPreferenceStyleHelper";
	
	public static void stylePrefScreen(ViewGroup vg) {
		MAFLogger.i (mLogTag, "Skinnig PreferenceScreen");
		// Only direct children are visited, so TextViews nested deeper keep their own styling.
		int childs = vg.getChildCount();
		vg.setBackgroundColor(MAFColorPalette.getInstance().getBackground_Color());
		for (int i=0; i<childs; i++) {
			View v = ( View) vg.getChildAt(i);
			if (v instanceof TextView) {
				TextView tx = (TextView) v;
				tx.setBackgroundColor (Color.parseColor ("#B2D0E5"));
				tx.setTextColor(Color.parseColor("#00A3D7"));
				tx.setTextSize(12);
				// The 20 px left padding is raw pixels and is not scaled by screen density.
				tx.setPadding (20, 0, 0, 0);
			}
		}
		MAFLogger.d (mLogTag, "Skinnig " +childs + " child view");
	}
	
	public static StateListDrawable getBackgroundDrawables() {
		
		MAFColorPalette cp = MAFColorPalette.getInstance();
		
		// A StateListDrawable uses the first state whose spec matches. An item that is both
		// pressed and focused therefore shows the pressed colour. The empty spec matches every
		// state, so it must stay last as the fallback.
		StateListDrawable sld = new StateListDrawable(); 
		sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(cp.getListView_Color_Pressed("Default")));
		sld.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(cp.getListView_Color_Selected("Default")));
		sld.addState(new int[] { android.R.attr.state_focused}, new ColorDrawable(cp.getListView_Color_Focused("Default")));
		sld.addState(new int[] {}, new ColorDrawable(cp.getListView_Color_Default("Default")));
		return sld;
	}
	
	public static ColorStateList getTextColorDrawables () {
		
		int[] pressedState = { android.R.attr.state_pressed};
		int[] selectedState = { android.R.attr.state_selected };
		int[] focusState={android.R.attr.state_focused};
		
		int[] defaultState = {};
		
		// Row i of stateArray takes colorArray[i]. As with the background, the first matching row
		// wins, so the empty default row must stay last.
		int[][] stateArray = {pressedState,selectedState, focusState, defaultState};
		
		MAFColorPalette cp = MAFColorPalette.getInstance();
		int[] colorArray = {cp.getListView_TextColor_Pressed("Default"), cp.getListView_TextColor_Selected("Default"), cp.getListView_TextColor_Focused("Default"), cp.getListView_TextColor_Default("Default")};
		
		ColorStateList csl = new ColorStateList(stateArray, colorArray);
		
		return csl;
	}
	
	
	public static View getView (ViewGroup v) {
		
		v.setBackgroundDrawable (MAFPreferenceStyleHelper.getBackgroundDrawables());
		TextView tv1 = null;
		// On API levels above 10 the title TextView is the first child of the item's second child.
		// On older levels it is the first child of the first child.
		if (Build.VERSION.SDK_INT > 10) {
			tv1 = (TextView) ((ViewGroup)v.getChildAt(1)).getChildAt(0);
		} else tv1 = (TextView) ((ViewGroup)v.getChildAt(0)).getChildAt(0);
		tv1.setTextColor(MAFPreferenceStyleHelper.getTextColorDrawables());
		
		MAFLogger.d (mLogTag, "Skining of ListView item");
		return v;
		
	}
	
	
	public static void colorize(ViewGroup vg, Context aContext) {
		// Converts dp values to pixels; for example, 3 dp at density 2.0 becomes 6 px.
		float density  = aContext.getResources().getDisplayMetrics().density;   
		ViewGroup weightedLinLay = null;
		if (Build.VERSION.SDK_INT > 10) {
			weightedLinLay = (ViewGroup)((ViewGroup)((ViewGroup) vg.getChildAt(0)).getChildAt(0)).getChildAt(0);
		} else weightedLinLay = (ViewGroup)((ViewGroup) vg.getChildAt(0)).getChildAt(0);
		ViewGroup headerLayout = (ViewGroup)weightedLinLay.getChildAt(0);
		// Removing child 1 shifts the later children down, but only child 0 is read after this.
		headerLayout.removeViewAt(1); // the divider 
		headerLayout.setHorizontalFadingEdgeEnabled(false);
		// The bottom padding is negative: -15 dp, which is -30 px at density 2.0.
		headerLayout.setPadding((int)(3*density), (int)(5*density), (int)(3*density), (int)(-15*density));
		headerLayout.setMinimumHeight(0);
		ViewGroup titleLayout = (ViewGroup)headerLayout.getChildAt(0);
		titleLayout.setBackgroundColor(MAFColorPalette.getInstance().getDialog_BackgroundColor());
		titleLayout.getChildAt(0).setVisibility(View.GONE); //to not display the drawable on the left
		((TextView)titleLayout.getChildAt(1)).setTextColor(MAFColorPalette.getInstance().getDialog_TitleTextColor());
		((TextView)titleLayout.getChildAt(1)).setTextSize(22);
		titleLayout.getChildAt(1).setPadding((int)(20*density), (int)(16*density), (int)(20*density), (int)(16*density));

		
		
		ViewGroup middleLayout = (ViewGroup)((ViewGroup)weightedLinLay.getChildAt(2)).getChildAt(0);
		middleLayout.setPadding(0, (int)(2*density), 0, 0);
		LinearLayout l = new LinearLayout(aContext);
		// The 60 is raw pixels, unlike the density-scaled paddings around it.
		l.setMinimumHeight(60);
		// getWidth returns 0 until the layout has been measured, so the minimum width may be 0
		// here.
		l.setMinimumWidth(middleLayout.getWidth());
		l.setBackgroundColor(MAFColorPalette.getInstance().getDialog_BackgroundColor());
		// The strip goes in at index 0, above the existing content. The 2 dp top padding leaves a
		// line of the separator colour visible above it.
		middleLayout.addView(l,0);
		middleLayout.setBackgroundColor(MAFColorPalette.getInstance().getDialog_SeparatorLineColor());

		
		
		ViewGroup buttonLayout = (ViewGroup)weightedLinLay.getChildAt(3);	
		// Clears only the top padding and keeps the other sides.
		buttonLayout.setPadding(buttonLayout.getPaddingLeft(), 0, buttonLayout.getPaddingRight(), buttonLayout.getPaddingBottom());
		ViewGroup bottomLayout = (ViewGroup)((ViewGroup)weightedLinLay.getChildAt(3)).getChildAt(0);
		
		bottomLayout.setBackgroundColor(MAFColorPalette.getInstance().getDialog_BackgroundColor());
		
		// Child 0 of the bottom layout is skipped. The three buttons sit at indices 1 to 3 and
		// each is styled by customizeButton.
		Button positivB = (Button)bottomLayout.getChildAt(1);
		MAFUIFactory.getInstance().customizeButton(positivB);
		
		Button nautralB = (Button)bottomLayout.getChildAt(2);
		MAFUIFactory.getInstance().customizeButton(nautralB);
		
		Button negativNeg = (Button)bottomLayout.getChildAt(3);
		MAFUIFactory.getInstance().customizeButton(negativNeg);
	}
	

}
