package com.sap.maf.ext.api;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

/**
 * The UI Tile. Tiles have following behavior: - Tiles can have multiple fragments which can be arranged differently depending on the screen size and resolution. More details about this are
 * defined by using a specific {@link MAFTileController}. - Tiles are responsible to manage themselves and control their content. - Tiles are always used in the context of an Activity. Tiles
 * provide support for menus in case of using the menu concept for the Fragments in the Activity. - Tiles act like views in the UI. There is direct communication to the Fragment in the UI to
 * update themself when their content is changed. - Tiles are per default singleton, i. e. there is only one instance of a Tile. Nevertheless, it is possible to create multiple instances and
 * allocate the context to get several Tiles for several contents. - The lifecycle of a Tile is determined by its context. Tiles for a specific context are created and destroyed whenever their
 * context is updated. - Tiles support returning {@link MAFGenericBO}s or a List of {@link MAFGenericBO}s. Any method which can execute a search or any other operation which can return several
 * {@link MAFGenericBO}s has to return a {@link MAFGenericBOIter}. - Tiles use {@link MAFGenericBOIter}s if they change the {@link MAFGenericBO} in their context to manage navigation between
 * {@link MAFGenericBO}s. The {@link MAFGenericBOIter} considers the scope definition of the Tile and pushes all modifications into the context through onChangeContext events. An
 * onChangeContext method of the Tile is called on any modification so that the Tile instance can pick up the changed content. An often used mechanism which can be implemented like this is the
 * advance and return concept where a user goes in a list view to the detail of an item and returns back. All changes in this detail pages are supposed to be saved back to the server. -Tiles can
 * have sub-Tiles which are automatically registered when created from within the Fragment's onCreateView method. Please refer to {@link AbstractMAFFragment}. The Root Tile is the Tile which has
 * no parent Tile.
 */
public interface MAFTile extends MAFEventListener {

	/**
	 * Values returned by getSupportedOrientations.
	 */
	public enum PhoneOrientation {
		All, Landscape, Portrait, Landscape_left, Landscape_right, Portrait_up, Portrait_down;
	}

	/**
	 * Refresh the view associated with the given view id without reloading the complete view.
	 * <p>
	 * This method can be called to refresh the view in case of changed view data.
	 * <p>
	 * The tile itself is responsible for refreshing the data and update the view. This consists of calling the servers or getting new data and updating all views which are affected by this
	 * change. The view-id is flexible and based on the calculation OR (|). So indicate an view id like follows: A.1 | A.1.1 A.1 will be updated, the same with A.1.1 (sub tree). One start is to
	 * analyze the startview for the tile and update all top views. On deeper interaction sub updates are needed to refresh/update the rest of the views. Additional layers have the same
	 * seperator in between. So defining A.1 | A.1.1 causes a change of the value in the child view A.1.1 and a change of the top view cause A.2 | A.2.1 for the content can be caluculated. <br>
	 * By defining levels (or views) updates to lower levels (views) will be performed. This is the case when the value is changed. All lower levels will be updated implicitly. Avoid to change
	 * the value of one sub view and for other fields only the direct level (view) should be updated. It might be that the values will be out of sync.
	 * 
	 * @param viewId
	 *            the view id. Supported is a list based description using identifiers of subviews, seperated by the <code>|</code> (pipe).
	 */
	public void refresh(String viewId);

	/**
	 * Refresh the whole view without reloading the complete view.
	 * <p>
	 * This method is automatically called whenever an action is responsible for refreshing the view. It should be used to update the view itself but also to inform sub tiles by calling the
	 * refresh on them.
	 * <p>
	 * For performance reason the fragment can be shown only in the onResume() call. Rendering is done when showing.
	 */
	public void refresh();

	/**
	 * Sets the main tile.
	 * 
	 * @param mainTile
	 *            the main tile
	 */
	public void setMainTile(MAFTile mainTile);

	/**
	 * Gets the main tile.
	 * 
	 * @return the main tile. The main tile is the parent in the tile hierarchy or <code>null</code> if this is the root tile
	 */
	public MAFTile getMainTile();

	/**
	 * Gets a child tile of the given alias.
	 * 
	 * @param alias
	 *            the alias
	 * 
	 * @return the child tile or <code>null</code> if the child tile could not be found
	 */
	public MAFTile getChildTile(String alias);

	/**
	 * Gets all sub tiles.
	 * 
	 * @return all sub tiles or an empty list if no sub tiles exist
	 */
	public List<MAFTile> getChildrenTiles();

	/**
	 * Finds a view.
	 * 
	 * @param viewId
	 *            the view id
	 * 
	 * @return the view or NULL if the view id is unknown or not available in the UI.
	 */
	public View findViewById(String viewId);

	/**
	 * Finds a view.
	 * 
	 * @param viewId
	 *            the view id
	 * @param parentView
	 *            the perent view to start searching
	 * 
	 * @return the view or NULL if the view id is unknown or not available in the UI.
	 */
	public View findViewById(String viewId, View parentView);

	/**
	 * Finds all views for a given viewId.
	 * 
	 * @param viewId
	 *            the view id as dot separated list. In case of searching a sub view it is enough to pass on the id of the direct sub view (layered), e.g. A.1 | A.1.1 in case of searching for
	 *            filterbar childs. This is transformed to check for A.1*|A.1.1+ (including the dot as separator. So the lookup is very strict.)
	 * 
	 * @return the list of views. The list is empty if no views are mapped to the given viewId
	 */
	public List<View> findViewsById(String viewId);

	/**
	 * Finds all views for a given viewId.
	 * 
	 * @param viewId
	 *            the view id
	 * @param parentView
	 *            the perent view to start searching
	 * 
	 * @return the list of views. The list is empty if no views are mapped to the given viewId
	 */
	public List<View> findViewsById(String viewId, View parentView);

	/**
	 * Gets a list of views for a given tile path (aggregation of all views up to the leaf node). The path is in fact a regular expression build like <viewPath>(.*).
	 * <p>
	 * The reason of this method is the existence of composite bindings with more then one UI elements contained in a panel. Next to the view itself, Text indicator views and label views can
	 * exist an must be returned.
	 * <p>
	 * The method is good for getting views for a defined base.
	 * 
	 * @param path
	 *            the tile path
	 */
	public List<View> getChildViews(String path);

	/**
	 * Gets the UI element Id for a given view. The view Id is used for atatching data binding to the view.
	 * 
	 * @param view
	 *            the UI element where the UI Element Id shall be determined.
	 * @return
	 */
	public String getUIElementId(View view);

	/**
	 * Gets the id of the view of the tile.
	 * 
	 * @return the id of the view of the tile
	 */
	public String getId();

	/**
	 * Gets the view of the tile. If the view could not be created at any timbe by the tile itself the tile can return <code>null</code>.
	 * 
	 * @param forceCreation
	 *            if set to <code>true</code> the view must be existing after that call and must not return <code>null</code>.
	 * 
	 * @return the view of the tile
	 */
	public View getView(boolean forceCreation);

	/**
	 * Gets the view of the tile. If the view could not be created at any timbe by the tile itself the tile can return <code>null</code>.
	 * 
	 * @param forceCreation
	 *            if set to <code>true</code> the view must be existing after that call and must not return <code>null</code>.
	 * @param widthDp
	 *            the requested width for the tile
	 * @param heightDp
	 *            the requested height for the tile
	 * 
	 * @return the view of the tile
	 */
	public View getView(boolean forceCreation, int widthDp, int heightDp);

	/**
	 * Gets the title of the tile which can be used for title fragments in the UI of the activity.
	 * 
	 * @return the title of the tile. In case of multiple fragments this is the title of a fragment.
	 */
	public String getTitle();

	/**
	 * Gets the defined menu items for the tile.
	 * 
	 * @return the defined menu items for the tile
	 */
	public List<MAFMenuItemDescriptor> getMenuItems();

	/**
	 * Handle menu item selection.
	 * 
	 * @param menuItem
	 *            the menu item selected
	 * @param menuItems
	 *            all available menu items of this menu
	 * @return true if the menu item was handled
	 */
	public boolean selectedMenuItem(MenuItem menuItem, List<MAFMenuItemDescriptor> menuItems);

	/**
	 * Gets the MAF tile controller of the tile
	 * 
	 * @return the tile controller
	 */
	public MAFTileController getController();

	/**
	 * Sets the activity state for the tile controller
	 * 
	 * @param activityState
	 */
	public void setActivityState(MAFActivityState activityState);

	/**
	 * Gets the activity state
	 * 
	 * @return MAFActivityState
	 */
	public MAFActivityState getActivityState();

	/**
	 * Gets the icon of the tile.
	 * 
	 * @return the icon of the tile
	 */
	public Drawable getIcon();

	/**
	 * If the Tile is designed to provide multi-oriented views, this function allows to retrieve the specific orientations supported
	 * 
	 */
	public List<PhoneOrientation> getSupportedOrientations();

	/**
	 * Utility class for the {@link MAFTile} interface.
	 */
	public static class Util {
		/**
		 * Private constructor: this class holds static helpers only.
		 */
		private Util() {
		}

		/**
		 * Find the tile with the given alias. The tile is search recursively through all sub tiles of the given <code>tile</code>
		 * 
		 * @param tile
		 *            the parent tile
		 * @param alias
		 *            the alias of the sub tile
		 */
		public static MAFTile findChildTile(MAFTile tile, String alias) {
			// Direct children are checked first, so a match at this level wins over a deeper tile
			// with the same alias. A null tile throws NullPointerException.
			MAFTile childTile = tile.getChildTile(alias);
			if (childTile != null) {
				return childTile;
			}

			// Depth-first: the first child's whole subtree is searched before the next child.
			// Recursion depth follows the depth of the tile hierarchy, and an empty child list
			// ends it.
			for (MAFTile currentTile : tile.getChildrenTiles()) {
				// Reassigning the loop variable changes only the local reference; the child list
				// is untouched.
				currentTile = Util.findChildTile(currentTile, alias);
				if (currentTile != null) {
					return currentTile;
				}
			}

			// Null when no tile below has the alias; the given tile's own alias is never compared.
			return null;
		}
	}

}
