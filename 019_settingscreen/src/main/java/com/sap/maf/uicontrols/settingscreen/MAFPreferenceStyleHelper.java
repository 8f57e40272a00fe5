/*
 * Skins the preference screen, its rows and the dialogs opened from them by recoloring views of
 * the platform layouts, using MAFColorPalette colors and a few fixed ones. Preference classes call
 * stylePrefScreen on the list and getView on each row from their own getView, and colorize on the
 * dialog's decor view once the dialog is shown. The row and dialog code reach views by fixed child
 * positions, choosing a different nesting for API levels above 10, so those positions must match
 * the platform layouts. getBackgroundDrawables and getTextColorDrawables supply the
 * state-dependent colors that the row code assigns.
 */
package com.sap.maf.uicontrols.settingscreen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.utilities.logger.MAFLogger;

/**
 * Helper class for skinning Preferences
 */

abstract class MAFPreferenceStyleHelper {
	
	private static String mLogTag = "MAFPreferenceStyleHelper";
	
	/**
	 * Only direct children are visited; TextViews among them get fixed hex colors, 12sp text and
	 * 20px left padding, while other views keep their look.
	 */
	public static void stylePrefScreen(ViewGroup vg){
		MAFLogger.i(mLogTag, "Skinnig PreferenceScreen");
		int childs = vg.getChildCount();
		vg.setBackgroundColor(MAFColorPalette.getInstance().getBackground_Color());
		for(int i=0; i<childs;i++){
			View v = vg.getChildAt(i);
			if(v instanceof TextView) {
				TextView tx = (TextView) v;
				tx.setBackgroundColor(Color.parseColor("#B2D0E5"));
				tx.setTextColor(Color.parseColor("#00A3D7"));
				tx.setTextSize(12);
				tx.setPadding(20, 0, 0, 0);
			}
		}
		
		MAFLogger.d(mLogTag, "Skinnig "+ childs + " child view");
	}
	public static StateListDrawable getBackgroundDrawables(){
		MAFColorPalette cp = MAFColorPalette.getInstance();
		// A StateListDrawable uses the first state set that matches, so the order pressed,
		// selected, focused decides which wins, e.g. a pressed and focused row shows the pressed
		// color; the empty set matches any state and so must come last.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(cp.getListView_Color_Pressed("Default")));
		sld.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(cp.getListView_Color_Selected("Default")));
		sld.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(cp.getListView_Color_Focused("Default")));
		sld.addState(new int[] {}, new ColorDrawable(cp.getListView_Color_Default("Default")));
		return sld;
	}
	
	public static ColorStateList getTextColorDrawables(){
		// Each state row pairs with the color at the same index in colorArray; as with the
		// drawable, the first matching row wins and the empty row is the fallback.
		int[] pressed = {android.R.attr.state_pressed};
		int[] selected = {android.R.attr.state_selected};
		int[] focused = {android.R.attr.state_focused};
		int[] defColor = {};
		int[][] stateArray = {pressed, selected, focused, defColor};
		MAFColorPalette cp = MAFColorPalette.getInstance(); 
		int[] colorArray = {
				cp.getListView_TextColor_Pressed("Default"), 
				cp.getListView_TextColor_Selected("Default"), 
				cp.getListView_TextColor_Focused("Default"),
				cp.getListView_TextColor_Default("Default")
				};
		return new ColorStateList(stateArray, colorArray);
	}
	
	/**
	 * Gives the row a fresh state drawable on each call and colors its title, taken as the first
	 * child of the row's second child on API levels above 10 and of its first child below.
	 */
	public static View getView(ViewGroup v){
		
		TextView tv1 = null;
		
		v.setBackgroundDrawable(getBackgroundDrawables());
		
		if(Build.VERSION.SDK_INT>10){
			tv1 = (TextView) ((ViewGroup)(v.getChildAt(1))).getChildAt(0);
		}else{
			tv1 = (TextView) ((ViewGroup)(v.getChildAt(0))).getChildAt(0);
		}
		tv1.setTextColor(getTextColorDrawables());
		MAFLogger.d(mLogTag, "Skining of ListView item");
		return v;
	}
	
	public static void colorize(ViewGroup vg, Context aContext){
		
		// Converts dp to pixels: at density 2.0, 3 becomes 6 px and -15 becomes -30 px; the int
		// cast truncates, so 3 at density 1.5 gives 4.
		float density = aContext.getResources().getDisplayMetrics().density;
		
		ViewGroup weightedLinLay = null;
		
		// Above API 10 the content sits one ViewGroup deeper, so one more getChildAt(0) is taken.
		if(Build.VERSION.SDK_INT>10){
		 weightedLinLay = (ViewGroup) ((ViewGroup) (vg.getChildAt(0))).getChildAt(0);
		 weightedLinLay = (ViewGroup) weightedLinLay.getChildAt(0);
		}else{
		 weightedLinLay = (ViewGroup) ((ViewGroup) vg.getChildAt(0)).getChildAt(0);
		}

		
		// Header customization
		ViewGroup headerLayout = (ViewGroup) weightedLinLay.getChildAt(0);
		// Drops the header's second child; after this the title layout must still be the header's
		// first child.
		headerLayout.removeViewAt(1);
		headerLayout.setHorizontalFadingEdgeEnabled(false);
		headerLayout.setPadding((int)(3*density), (int)(5*density), (int)(3*density), (int)(-15*density)); //padding on header view 3 left, 5 up, 3 right, -15 bottom
		headerLayout.setMinimumHeight(0);
	
		
		// Title layout under header customization
		ViewGroup titleLayout = (ViewGroup) headerLayout.getChildAt(0);
		titleLayout.setBackgroundColor(MAFColorPalette.getInstance().getDialog_BackgroundColor()); //set the backgroundcolor of title view under header
		// The title layout's first child is hidden and its second child is cast to TextView for
		// color, 22sp size and padding, so that layout needs at least two children in this order.
		titleLayout.getChildAt(0).setVisibility(ViewGroup.GONE); //hide icon		
		((TextView)titleLayout.getChildAt(1)).setTextColor(MAFColorPalette.getInstance().getDialog_TitleTextColor()); //set the color of title
		((TextView)titleLayout.getChildAt(1)).setTextSize(22);
		titleLayout.getChildAt(1).setPadding(
				(int)(20*density), (int)(16*density), (int)(20*density), (int)(16*density)); //set the padding

		
		// Middle content layout customization
		ViewGroup middleLayout = (ViewGroup) ((ViewGroup) weightedLinLay.getChildAt(2)).getChildAt(0);
		// The 2dp top padding leaves a strip of middleLayout's own background, the separator color
		// set below, above the inserted view, which carries the dialog background at a minimum
		// height of 60 px that is not density scaled.
		middleLayout.setPadding(0, (int)(2*density), 0, 0);
		LinearLayout l = new LinearLayout(aContext);
		l.setMinimumHeight(60);
		l.setMinimumWidth(middleLayout.getWidth());
		
		l.setBackgroundColor(MAFColorPalette.getInstance().getDialog_BackgroundColor());
		middleLayout.addView(l, 0);
		middleLayout.setBackgroundColor(MAFColorPalette.getInstance().getDialog_SeparatorLineColor()); //set the background color of the inner content layout
		
		
		// bottom layout customization
		ViewGroup buttonLayout = (ViewGroup) weightedLinLay.getChildAt(3);
		// Only the top padding is cleared; left, right and bottom keep the values from the
		// platform layout.
		buttonLayout.setPadding(buttonLayout.getPaddingLeft(), 0, buttonLayout.getPaddingRight(), buttonLayout.getPaddingBottom()); // set padding on button (Ok. cancel, and neutral) layout
		ViewGroup bottomLayout = (ViewGroup) ((ViewGroup) weightedLinLay.getChildAt(3)).getChildAt(0);
		bottomLayout.setBackgroundColor(MAFColorPalette.getInstance().getDialog_BackgroundColor());  // set the backgroundcolor of ok and cancel button region
		// Buttons are taken by their platform ids, as their order in the button bar differs
		// between platform versions.
		Button positivB = (Button) bottomLayout.findViewById(android.R.id.button1);
		MAFUIFactory.getInstance().customizeButton(positivB);
		Button nautralB = (Button) bottomLayout.findViewById(android.R.id.button3);
		MAFUIFactory.getInstance().customizeButton(nautralB);
		Button negativNeg = (Button) bottomLayout.findViewById(android.R.id.button2);
		MAFUIFactory.getInstance().customizeButton(negativNeg);

	}
	
}
