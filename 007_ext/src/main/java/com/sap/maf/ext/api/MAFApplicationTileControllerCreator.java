package com.sap.maf.ext.api;

/**
 * Callback interface for customer tile controller creators, which can be registered by customer implementation at application
 * startup. You can create controllers for each available tile of a MAF application And optionally rearrange or reparametrize
 * them for your specific business needs.
 */
public interface MAFApplicationTileControllerCreator {

	/**
	 * Callback method invoked before the tile controller creation. This method gives the possibility to cancel the tile
	 * controller creation by returning {@code false} for a specific tile name.
	 * 
	 * @param tileControllerName
	 *            name of the controller as defined in the user interface component descriptor
	 * @param tileContext
	 *            usable context information related to the current navigation request
	 * @param boManager
	 *            business object manger related to the current navigation request
	 * @param globalContext
	 *            context information related to the current global application state
	 * @return {@code true} if
	 *         {@link #createTileController(String, MAFTileContext, MAFGenericBOManager, MAFGlobalContext)} should be called
	 *         afterwards, {@code false} otherwise
	 * 
	 */
	public boolean beforeCreateTileController(String tileControllerName, MAFTileContext tileContext,
			MAFGenericBOManager boManager, MAFGlobalContext globalContext);

	/**
	 * Callback method invoked during the view creation. This method gives the possibility to provide a custom implementation for
	 * a specific tile controller or to override the default implementation.
	 * <p/>
	 * Usually tile controller creation in this method is required in two cases, if the controller requires some custom
	 * initialization or if the default constructor of the controller is not accessible.
	 * 
	 * @param tileControllerName
	 *            name of the controller as defined in the user interface component descriptor
	 * @param tileContext
	 *            usable context information related to the current navigation request
	 * @param boManager
	 *            business object manger related to the current navigation request
	 * @param globalContext
	 *            context information related to the current global application state
	 * @return the tile controller instance for the given controller name, or null if no controller can be associated given the
	 *         above parameters
	 */
	public MAFTileController createTileController(String tileControllerName, MAFTileContext tileContext,
			MAFGenericBOManager boManager, MAFGlobalContext globalContext);

	/**
	 * Callback method invoked after the tile controller creation. This method gives the possibility for modification of the
	 * created tile controller as well as for validation in order to ensure that the controller will be valid for the current
	 * tile instance.
	 * <p/>
	 * Please note In order to provide a valid tile associated with the controller for the current navigation request, the
	 * returned controller instance must have been created with the same controller name, tile context, business object manger
	 * and global context information as received in the method's arguments.
	 * 
	 * @param controller
	 *            the tile controller created by the framework in
	 *            {@link #createTileController(String, MAFTileContext, MAFGenericBOManager, MAFGlobalContext)}, or the one
	 *            returned back from {@link #createTileController(String, MAFTileContext, MAFGenericBOManager, MAFGlobalContext)}
	 *            if it has been overridden
	 * 
	 * @param tileControllerName
	 *            name of the controller as defined in the user interface component descriptor
	 * @param tileContext
	 *            usable context information related to the current navigation request
	 * @param boManager
	 *            business object manger related to the current navigation request
	 * @param globalContext
	 *            context information related to the current global application state
	 * @return the tile controller instance for the given controller name, or null if no controller can be associated given the
	 *         above parameters
	 */
	public MAFTileController afterCreateTileController(MAFTileController controller, String tileControllerName,
			MAFTileContext tileContext, MAFGenericBOManager boManager, MAFGlobalContext globalContext);

}
