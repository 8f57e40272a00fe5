/*
 * Holds one action's id, its icon and text, and an optional content description id; icon and text
 * come either as resource ids or as a ready Bitmap and String. The text and icon getters prefer
 * the direct values and fall back to the resource ids, so MAFActionBarItemView only has to ask for
 * them. performAction is left to subclasses.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * One action of an action bar (or of a section header, tree view or calendar header): an icon and/or a
 * text, shown by a MAFActionBarItemView, that runs performAction() when tapped. Resource ids of -1 or 0
 * mean "none".
 */
public abstract class MAFActionBarItem {

	private int id;
	private final int iconResId;
	private final int textResId;
	private int contDescId;
	private final Bitmap icon;
	private final String text;

	public MAFActionBarItem(int id, int iconResId, int textResId) {
		// -1 means no content description; MAFActionBarItemView sets one only for ids above 0.
		this(id, iconResId, textResId, -1);
	}

	public MAFActionBarItem(int id, int iconResId, int textResId, int contDescId) {
		this.id = id;
		this.iconResId = iconResId;
		this.textResId = textResId;
		this.contDescId = contDescId;
		this.icon = null;
		this.text = null;
	}

	public MAFActionBarItem(int id, Bitmap icon, String text) {
		this.id = id;
		this.iconResId = -1;
		this.textResId = -1;
		this.contDescId = -1;
		this.icon = icon;
		this.text = text;
	}

	/** Runs when the item's view is tapped. */
	public abstract void performAction();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean hasText() {
		// A direct text counts even when it is empty; a resource id counts only when it is above
		// 0.
		return text != null || textResId > 0;
	}

	public String getText(Context context) {
		if (text != null) {
			return text;
		}
		return textResId > 0 ? context.getString(textResId) : null;
	}

	public void setContDescId(int contDescId) {
		this.contDescId = contDescId;
	}

	int getContDescId() {
		return contDescId;
	}

	Drawable getIcon(Context context) {
		if (icon != null) {
			// A new BitmapDrawable wraps the bitmap on every call, so each view gets its own
			// drawable.
			return new BitmapDrawable(context.getResources(), icon);
		}
		return iconResId > 0 ? context.getResources().getDrawable(iconResId) : null;
	}
}
