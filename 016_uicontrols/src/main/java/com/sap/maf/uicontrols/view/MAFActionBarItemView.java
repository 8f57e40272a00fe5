/*
 * Builds a horizontal, vertically centred row for one MAFActionBarItem. The row has a transparent
 * background that takes the palette's pressed colour while touched, an optional icon, and the text
 * when the long format is asked for or there is no icon. While it adds children it sums the pixels
 * they take into expWidth, which getExpWidth reports without a measure pass. A tap calls the
 * item's performAction.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

/**
 * The view of one MAFActionBarItem: its icon, followed by its text in the long format (the text alone when
 * there is no icon). It carries the item's id and runs the item's action when tapped.
 */
public class MAFActionBarItemView extends LinearLayout {

	private static final int PADDING = 8; /* 8dp */

	private final MAFActionBarItem item;

	private int expWidth;

	public MAFActionBarItemView(Context context, MAFActionBarItem item, String flavor, boolean longFormat) {
		super(context);
		this.item = item;
		setId(item.getId());
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Rounds dp to pixels: at density 2.0, 8 * 2 + 0.5 gives 16 px on each side.
		int padding = (int) (PADDING * context.getResources().getDisplayMetrics().density + 0.5f);
		setPadding(padding, 0, padding, 0);
		expWidth = 2 * padding;

		MAFColorPalette cp = MAFColorPalette.getInstance();
		StateListDrawable background = new StateListDrawable();
		// The pressed entry must come before the empty state set, because a StateListDrawable uses
		// the first match and the empty set matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(cp.getActionBar_BackgroundColor_Pressed(flavor)));
		background.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		setBackgroundDrawable(background);

		Drawable icon = item.getIcon(context);
		if (icon != null) {
			ImageView iconView = new ImageView(context);
			iconView.setImageDrawable(icon);
			addView(iconView);
			expWidth += icon.getIntrinsicWidth();
		}
		if (item.hasText() && (longFormat || icon == null)) {
			TextView textView = new TextView(context);
			textView.setText(item.getText(context));
			textView.setTypeface(cp.getActionBar_FontType(flavor));
			textView.setTextSize(cp.getActionBar_FontSize(flavor));
			textView.setTextColor(cp.getActionBar_TextColor(flavor));
			if (icon != null) {
				textView.setPadding(padding, 0, 0, 0);
				expWidth += padding;
			}
			addView(textView);
			// The text is measured after its typeface and size are set, so the paint reflects
			// them. Example at density 2.0: a 48 px icon and 100 px of text give 32 + 48 + 16 +
			// 100 = 196.
			expWidth += (int) textView.getPaint().measureText(textView.getText().toString());
		}
		if (item.getContDescId() > 0) {
			setContentDescription(context.getString(item.getContDescId()));
		}

		setClickable(true);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MAFActionBarItemView.this.item.performAction();
			}
		});
	}

	/**
	 * The width in pixels the view takes in its bar: padding, icon and (long format) text.
	 */
	public int getExpWidth() {
		return expWidth;
	}
}
