package com.sap.maf.ext.api;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The descriptor for a menu item. The tile contribute to the menu of an activity. The tile creates UI menu items by using this interface. The event for the menu is either routed to a defined
 * {@link MAFAction} by the {@link MAFTileController} or the menu item is processed by the Tile itself.
 */
public interface MAFMenuItemDescriptor {

	/**
	 * Gets the group id of the menu item.
	 * 
	 * @return the group id of the menu item
	 */
	public int getGroupId();

	/**
	 * Gets the order of the menu item. The ordering of the menu items is defined by using this order.
	 * 
	 * @return the order of the menu item
	 */
	public int getOrder();

	/**
	 * Gets the title of the menu item.
	 * 
	 * @return the title of the menu item
	 */
	public CharSequence getTitle();

	/**
	 * Gets the icon of the menu item.
	 * 
	 * @return the icon of the menu item
	 */
	public Drawable getIcon();

	/**
	 * Gets the defined actions of the menu item.
	 * 
	 * @return the defined actions of the menu item
	 */
	public List<MAFAction> getActions();
}
