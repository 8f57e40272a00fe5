package com.sap.maf.ext.api;

import android.content.Context;

/**
 * This interface contains the tile factory methods.
 */
public interface MAFCoreTileFactory {

	/**
	 * Creates a tile.
	 * 
	 * @param context
	 *            the activity context
	 * @return the new MAF tile
	 */
	public MAFTile createTile(Context context);

	/**
	 * Creates a tile.
	 * 
	 * @param context
	 *            the activity context
	 * @param alias
	 *            the alias
	 * @return the new MAF tile
	 */
	public MAFTile createTile(Context context, String alias);

	/**
	 * Creates a tile.
	 * 
	 * @param context
	 *            the activity context
	 * @param alias
	 *            the alias
	 * @param controller
	 *            the controller
	 * @return the new MAF tile
	 */
	public MAFTile createTile(Context context, String alias, MAFTileController controller);

	/**
	 * Creates a tile with given context.
	 * 
	 * @param context
	 *            the activity context
	 * @param alias
	 *            the alias
	 * @param tileContext
	 *            the context to assign to the tile
	 * @return the new MAF tile
	 */
	public MAFTile createTile(Context context, String alias, MAFTileContext tileContext);

}
