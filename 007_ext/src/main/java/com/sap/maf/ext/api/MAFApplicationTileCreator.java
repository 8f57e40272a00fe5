package com.sap.maf.ext.api;

/**
 * Callback interface for customer tile creators, which can be registered by customer implementation at application startup. You
 * can create tiles for each available tile controller of a MAF application And optionally rearrange or reparametrize them for
 * your specific business needs.
 */
public interface MAFApplicationTileCreator {

	/**
	 * Callback method invoked before the tile creation. This method gives the possibility to cancel the tile creation by
	 * returning {@code false} for a specific tile name.
	 * 
	 * @param tileName
	 *            name of the tile as defined in the user interface component descriptor
	 * @param controller
	 *            the tile controller associated with this tile creation request
	 * 
	 * @return {@code true} if {@link #createTile(String, MAFTileController)} should be called afterwards, {@code false}
	 *         otherwise
	 * 
	 */
	public boolean beforeCreateTile(String tileName, MAFTileController controller);

	/**
	 * Callback method invoked during the tile creation. This method gives the possibility to provide a custom implementation for
	 * a specific tile or to override the default implementation.
	 * <p/>
	 * Usually tile creation in this method is required in two cases, if the tile requires some custom initialization or if the
	 * default constructor of the tile is not accessible.
	 * 
	 * @param tileName
	 *            name of the tile as defined in the user interface component descriptor
	 * @param controller
	 *            the tile controller associated with this tile creation request
	 * @return the tile instance for the given tile name, or null if no tile can be associated given the above parameters
	 */
	public MAFTile createTile(String tileName, MAFTileController controller);

	/**
	 * Callback method invoked after the tile creation. This method gives the possibility for modification of the created tile as
	 * well as for validation in order to ensure that the tile will be valid for the current controller.
	 * <p/>
	 * Please note In order to provide a valid tile for the current controller, the returned tile instance must have been
	 * created with the same tile name and controller information as received in the method's arguments.
	 * 
	 * @param tile
	 *            the tile created by the framework in {@link #createTile(String, MAFTileController)}, or the one returned back
	 *            from {@link #createTile(String, MAFTileController)} if it has been overridden
	 * 
	 * @param tileName
	 *            name of the tile as defined in the user interface component descriptor
	 * @param controller
	 *            the tile controller associated with this tile creation request
	 * @return the tile instance for the given tile name, or null if no tile can be associated given the above parameters
	 */
	public MAFTile afterCreateTile(MAFTile tile, String tileName, MAFTileController controller);

}
