/*
 * Public face of MAFDefaultActionBar. The constructors take either a flavor or XML attributes,
 * addDefaultAction and removeDefaultAction forward to the superclass's addAction and removeAction,
 * and the overrides only call the superclass.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The public action bar: the application icon (with a back arrow when navigation is allowed), a label and
 * the default actions aligned to the right, plus the overflow menu of MAFDefaultActionBar.
 */
public class MAFActionBar extends MAFDefaultActionBar {

	public MAFActionBar(Context context) {
		// The cast binds null to the flavor constructor; an untyped null would be ambiguous with
		// the AttributeSet constructor.
		this(context, (String) null);
	}

	public MAFActionBar(Context context, String flavor) {
		super(context, flavor, null, null, null, -1);
	}

	public MAFActionBar(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void addDefaultAction(MAFActionBarItem item) {
		addAction(item);
	}

	public void removeDefaultAction(MAFActionBarItem item) {
		removeAction(item);
	}

	@Override
	public void allowNavigation(boolean allow) {
		super.allowNavigation(allow);
	}

	@Override
	public void setaLabel(String label) {
		super.setaLabel(label);
	}

	@Override
	public void setCustomBMP(Bitmap bitmap) {
		super.setCustomBMP(bitmap);
	}
}
