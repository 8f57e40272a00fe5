/*
 * Holds one menu item's group id, order, title, icon and action list, all set once by the
 * constructor, and hands each back unchanged through the MAFMenuItemDescriptor getters.
 */
package com.sap.maf.ext;

import android.graphics.drawable.Drawable;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFMenuItemDescriptor;

import java.util.List;

class MAFDefaultMenuItemDescriptor implements MAFMenuItemDescriptor {
	
	private int groupId;
	private int orderId;
	private String title;
	private Drawable icon;
	/**
	 * The list is kept as the same reference the caller passed in, so later changes to that list
	 * show through getActions.
	 */
	private List<MAFAction> actions;
	
	/**
	 * Constructor
	 * @param groupId
	 * @param orderId
	 * @param title
	 * @param icon
	 * @param actions List of MAFAction
	 */
	public MAFDefaultMenuItemDescriptor(int groupId, int orderId, String title, Drawable icon, List<MAFAction> actions) {
		this.groupId = groupId;
		this.orderId = orderId;
		this.title = title;
		this.icon = icon;
		this.actions = actions;
	}

	@Override
	public int getGroupId() {
		return groupId;
	}

	@Override
	public int getOrder() {
		// getOrder reports the value stored as orderId, so the two names stand for the same
		// number.
		return orderId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public List<MAFAction> getActions() {
		return actions;
	}
}
