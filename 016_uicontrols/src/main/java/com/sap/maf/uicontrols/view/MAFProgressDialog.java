/*
 * Restyles the platform progress dialog. The constructors borrow the indeterminate drawable from a
 * progress bar made by the UI factory. Once the base class has built its views, onCreate walks the
 * decor view by fixed child indices, using the fixed flavor Default. It recolours text and
 * backgrounds, removes the header separator, inserts coloured strips and sets padding in
 * density-scaled pixels.
 */
package com.sap.maf.uicontrols.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.MAFUIFactory;

@SuppressWarnings("deprecation")
@Deprecated
public class MAFProgressDialog extends ProgressDialog {

	/**
	 * Screen density used by scale; it is assigned after applyStyle, which does not call scale.
	 */
	private final float density;

	/**
	 * @param context
	 */
	public MAFProgressDialog(Context context) {
		super(context);
		applyStyle();

		density = context.getResources().getDisplayMetrics().density;

	}

	/**
	 * @param context
	 * @param attr not used
	 */
	public MAFProgressDialog(Context context, AttributeSet attr) {
		super(context);
		
		applyStyle();

		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @param context
	 * @param attr not used
	 * @param themeResId
	 */
	public MAFProgressDialog(Context context, AttributeSet attr, int themeResId) {
		super(context, themeResId);
		applyStyle();
		
		density = context.getResources().getDisplayMetrics().density;
	}

	private void applyStyle() {
		MAFProgressBar spb = MAFUIFactory.getInstance().getProgressBar(getContext(),  android.R.attr.progressBarStyle);
		setIndeterminateDrawable(spb.getIndeterminateDrawable());
	}

	private int scale(float val) {
		// Converts dp to px by adding 0.5 and truncating: 1.8 at density 1.5 gives 3.2, so 3.
		// Negative values truncate toward zero, so -12 gives -17.5, which becomes -17.
		return (int) (val * density + 0.5f);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String flavor = "Default";
		// The base onCreate builds the view tree, so every lookup below must come after it.
		super.onCreate(savedInstanceState);

		MAFColorPalette cp = MAFColorPalette.getInstance();

		TextView tv = (TextView) this.findViewById(android.R.id.message);

		tv.setTextColor(cp.getDialog_ContentTextColor(flavor));

		ViewGroup vg = (ViewGroup) this.getWindow().getDecorView();
		ViewGroup weightedLinLay = null;
		// The index path depends on the platform dialog layout. A different tree makes these casts
		// throw ClassCastException, and a missing child makes the next call throw
		// NullPointerException.
		if(Build.VERSION.SDK_INT > 10) {
			// looks for LinearLayout with weight above all
			weightedLinLay = (ViewGroup) ((ViewGroup) ((ViewGroup) vg.getChildAt(0)).getChildAt(0)).getChildAt(0);
		} else {
			weightedLinLay = (ViewGroup) ((ViewGroup) vg.getChildAt(0)).getChildAt(0);
		}

		ViewGroup headerLayout = (ViewGroup) weightedLinLay.getChildAt(0);

		// delete Horizontal separate line, which has native color
		headerLayout.removeViewAt(1);

		headerLayout.setHorizontalFadingEdgeEnabled(false);

		headerLayout.setPadding(scale(1.8f), scale(3.2f), scale(1.8f), scale(-12));
		headerLayout.setMinimumHeight(0);

		// style is titlelayout
		ViewGroup titleLayout = (ViewGroup) headerLayout.getChildAt(0);
		titleLayout.setBackgroundColor(cp.getDialog_BackgroundColor(flavor));

		// hide icon child
		titleLayout.getChildAt(0).setVisibility(View.GONE);

		TextView dialogTitle = (TextView) titleLayout.getChildAt(1);
		dialogTitle.setTextColor(cp.getDialog_TitleTextColor(flavor));
		// The size is already scaled to pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
		// second time.
		dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(22));
		titleLayout.getChildAt(1).setPadding(scale(30), scale(16), scale(20), scale(16));

		ViewGroup contentLayer = (ViewGroup) weightedLinLay.getChildAt(1);

		contentLayer.setPadding(scale(18), 0, scale(18), 0);
		
		// This strip takes the separator colour and gets its height from the 2 dp top padding.
		// Index 0 places it above the message.
		LinearLayout l = new LinearLayout(this.getContext());
		l.setMinimumWidth(contentLayer.getWidth());
		l.setBackgroundColor(cp.getDialog_SeparatorLineColor(flavor));
		l.setPadding(0, scale(2), 0, 0);
		contentLayer.addView(l, 0);

		ViewGroup middleLayout = (ViewGroup) ((ViewGroup) weightedLinLay.getChildAt(2)).getChildAt(0);

		// Runs only when this layout has children. An empty title gives it the dialog background;
		// a non-empty title gives it the separator colour.
		if (middleLayout.getChildCount() > 0) {

			middleLayout.setPadding(0, scale(2), 0, 0);
			
			l = new LinearLayout(this.getContext());

			l.setMinimumHeight(scale(70));
			l.setMinimumWidth(scale(middleLayout.getWidth()));
			l.setBackgroundColor(cp.getDialog_BackgroundColor(flavor));

			middleLayout.addView(l, 0);

			if (dialogTitle.getText().length() == 0) {
				middleLayout.setBackgroundColor(cp.getDialog_BackgroundColor(flavor));
			} else {
				middleLayout.setBackgroundColor(cp.getDialog_SeparatorLineColor(flavor));
			}
		}
	}
}
