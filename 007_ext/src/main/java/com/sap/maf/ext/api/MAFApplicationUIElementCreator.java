package com.sap.maf.ext.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Callback interface for customer UI element creators, which can be registered by customer implementation at application
 * startup. You can create UI elements for a specific type (referenced by a unique identifier) and optionally rearrange or
 * reparametrize them for your specific business needs.
 */
public interface MAFApplicationUIElementCreator {

	/**
	 * Callback method invoked before the UI element creation. This method gives the possibility to cancel the UI element
	 * creation by returning {@code false}.
	 * 
	 * @param activityState
	 *            the UI state related to this operation
	 * @param componentName
	 *            the name of component as defined in the user interface component descriptor
	 * @param uiElementID
	 *            the identifier of the UI element to be created
	 * @param parent
	 *            parent view group of the UI element
	 * @param elementIndex
	 *            the index of the newly created UI element inside the parent view group
	 * @param elementCount
	 *            the length of the parent view group, which is its number of children
	 * @param parameters
	 *            extra parameters related to the UI element
	 * @param tile
	 *            the tile related to the displayed panel
	 * @return {@code true} if
	 *         {@link #createUIElement(MAFActivityState, String, String, ViewGroup, int, int, List, MAFTile)} should be called
	 *         afterwards, {@code false} otherwise
	 */
	public boolean beforeCreateUIElement(final MAFActivityState activityState, final String componentName,
			final String uiElementID, ViewGroup parent, final int elementIndex, final int elementCount,
			final List<MAFParameter> parameters, final MAFTile tile);

	/**
	 * Callback method invoked during the UI element creation. This method gives the possibility to provide a custom
	 * implementation for a UI element or to override the default implementation.
	 * <p/>
	 * Usually UI element creation is required in this method in two cases, if you want to create a custom UI element or if you
	 * want to override the default implementation for a specific uiElementID.
	 * 
	 * @param activityState
	 *            the UI state related to this operation
	 * @param componentName
	 *            the name of component as defined in the user interface component descriptor
	 * @param uiElementID
	 *            the identifier of the UI element to be created
	 * @param parent
	 *            parent view group of the UI element
	 * @param elementIndex
	 *            the index of the newly created UI element inside the parent view group
	 * @param elementCount
	 *            the length of the parent view group, which is its number of children
	 * @param parameters
	 *            extra parameters related to the UI element
	 * @param tile
	 *            the tile related to the displayed panel
	 * 
	 * @return the UI element instance for the given UI element identifier, or {@code null} if no UI element can be associated
	 *         given the above parameters
	 */
	public View createUIElement(final MAFActivityState activityState, final String componentName, final String uiElementID,
			final ViewGroup parent, final int elementIndex, final int elementCount, final List<MAFParameter> parameters,
			final MAFTile tile);

	/**
	 * Callback method invoked after the UI element creation. This method gives the possibility for modification of the created
	 * UI element before it is returned to the framework and inserted into the UI tree.
	 * <p/>
	 * Please note In order to provide a valid UI element associated with the created element, the returned UI element instance
	 * must have been created with the same uiElementID, parent view group, index inside the parent view group, count of elements
	 * inside the parent view group, extra parameters information and tile information as received in the method's arguments.
	 * 
	 * @param view
	 *            the UI element created by the framework in
	 *            {@link #createUIElement(MAFActivityState, String, String, ViewGroup, int, int, List, MAFTile)}, or the one
	 *            returned back from
	 *            {@link #createUIElement(MAFActivityState, String, String, ViewGroup, int, int, List, MAFTile)} if it has been
	 *            overwritten
	 * @param activityState
	 *            the UI state related to this operation
	 * @param componentName
	 *            the name of component as defined in the user interface component descriptor
	 * @param uiElementID
	 *            the identifier of the UI element to be created
	 * @param parent
	 *            parent view group of the UI element
	 * @param elementIndex
	 *            the index of the newly created UI element inside the parent view group
	 * @param elementCount
	 *            the length of the parent view group, which is its number of children
	 * @param parameters
	 *            extra parameters related to the UI element
	 * @param tile
	 *            the tile related to the displayed panel
	 * 
	 * @return the UI element instance for the given UI element identifier, or {@code null} if no UI element can be associated
	 *         given the above parameters
	 */
	public View afterCreateUIElement(final View view, final MAFActivityState activityState, final String componentName,
			final String uiElementID, final ViewGroup parent, final int elementIndex, final int elementCount,
			final List<MAFParameter> parameters, final MAFTile tile);

	/**
	 * Callback method invoked before the UI element refresh. This method gives the possibility to cancel the UI element refresh
	 * by returning {@code false}.
	 * 
	 * @param uiElement
	 *            the uiElement to be refreshed
	 * @param activityState
	 *            the UI state related to this operation
	 * @param componentName
	 *            the name of component as defined in the user interface component descriptor
	 * @param uiElementID
	 *            the identifier of the UI element to be refreshed
	 * @param parent
	 *            parent view group of the UI element
	 * @param elementIndex
	 *            the index of the newly created UI element inside the parent view group
	 * @param elementCount
	 *            the length of the parent view group, which is its number of children
	 * @param parameters
	 *            extra parameters related to the UI element
	 * @param tile
	 *            the tile related to the displayed panel
	 * @return {@code true} if
	 *         {@link #refreshUIElement(View, MAFActivityState, String, String, ViewGroup, int, int, List, MAFTile)} should be
	 *         called afterwards, {@code false} otherwise
	 */
	public boolean beforeRefreshUIElement(final View uiElement, final MAFActivityState activityState,
			final String componentName, final String uiElementID, final ViewGroup parent, final int elementIndex,
			final int elementCount, final List<MAFParameter> parameters, final MAFTile tile);

	/**
	 * Callback method invoked during the UI element refresh. This method gives the possibility to provide a custom
	 * implementation for a UI element or to override the default implementation.
	 * <p/>
	 * Usually UI element refresh is required in this method in two cases, if you want to refresh a custom UI element or if you
	 * want to override the default refresh implementation for a specific uiElementID.
	 * 
	 * @param uiElement
	 *            the uiElement to be refreshed
	 * @param activityState
	 *            the UI state related to this operation
	 * @param componentName
	 *            the name of component as defined in the user interface component descriptor
	 * @param uiElementID
	 *            the identifier of the UI element to be refreshed
	 * @param parent
	 *            parent view group of the UI element
	 * @param elementIndex
	 *            the index of the newly created UI element inside the parent view group
	 * @param elementCount
	 *            the length of the parent view group, which is its number of children
	 * @param parameters
	 *            extra parameters related to the UI element
	 * @param tile
	 *            the tile related to the displayed panel
	 */
	public void refreshUIElement(final View uiElement, final MAFActivityState activityState, final String componentName,
			final String uiElementID, final ViewGroup parent, final int elementIndex, final int elementCount,
			final List<MAFParameter> parameters, final MAFTile tile);

	/**
	 * Callback method invoked after the UI element refresh. This method gives the possibility for modification of the refreshed
	 * UI element.
	 * 
	 * @param uiElement
	 *            the uiElement to be refreshed
	 * @param activityState
	 *            the UI state related to this operation
	 * @param componentName
	 *            the name of component as defined in the user interface component descriptor
	 * @param uiElementID
	 *            the identifier of the UI element to be refreshed
	 * @param parent
	 *            parent view group of the UI element
	 * @param elementIndex
	 *            the index of the newly created UI element inside the parent view group
	 * @param elementCount
	 *            the length of the parent view group, which is its number of children
	 * @param parameters
	 *            extra parameters related to the UI element
	 * @param tile
	 *            the tile related to the displayed panel
	 */
	public void afterRefreshUIElement(final View uiElement, final MAFActivityState activityState, final String componentName,
			final String uiElementID, final ViewGroup parent, final int elementIndex, final int elementCount,
			final List<MAFParameter> parameters, final MAFTile tile);
}
