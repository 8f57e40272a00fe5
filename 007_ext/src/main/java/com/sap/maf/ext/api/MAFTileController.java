package com.sap.maf.ext.api;

import java.util.List;

/**
 * Controller for business logic interaction. Each controller has its own parameter context and data bindings, and may have a
 * parent controller.
 */
public interface MAFTileController extends MAFActionExecutor {

    /**
     * Get the data for the given bindings.
     * @param bindings the bindings to get
     * @param cacheOnly <b>true</b> to only fetch cached data
     * @param childBindings <b>true</b> to load bindings for child controllers also
     * @param progressListener the optional progress listener
     * @return the result
     */
    MAFDataResult getData(List<MAFBinding> bindings, boolean cacheOnly, boolean childBindings, MAFDataProgressListener progressListener);

    /**
     * Cancels the data load prior to completion.
     */
    void cancelDataLoad();

    /**
     * Set the parent controller
     * @param parent for this controller
     */
    void setParentController(MAFTileController parent);

    /**
     * Gets the parent controller
     * @return current parent or null if this is the root
     */
    MAFTileController getParentController();

    /**
     * Gets this controller's own context, which holds its parameters and data bindings. It is
     * separate from the global context returned by getGlobalContext, so the context and global
     * parameter methods act on different sets. Use MAFTileContext.Util to merge such contexts or
     * to look up a business object in one of its bindings.
     */
    MAFTileContext getTileContext();

    /**
     * Set a parameter value
     * @param param the parameter
     */
    void setContextParameter(MAFParameter param);

    /**
     * Remove a parameter value
     * @param paramName the name of the parameter to remove
     * @return the parameter which was removed, or null
     */
    MAFParameter removeContextParameter(String paramName);

    /**
     * Clear the context parameter values
     */
    void clearContextParameters();

    /**
     * Get the global context that this tile is the controller for.
     * @return the global context
     */
    MAFGlobalContext getGlobalContext();

    /**
     * Get the global context update time
     * @return the result
     */
    long getGlobalContextUpdateTime();

    /**
     * Set the global context parameter value
     * @param param the parameter to set
     */
    void setGlobalParameter(MAFParameter param);

    /**
     * Remove a global context parameter value
     * @param paramName the name of the parameter to remove
     * @return the parameter which was removed, or null
     */
    MAFParameter removeGlobalParameter(String paramName);

    /**
     * Clear the global context parameter values
     */
    void clearGlobalContextParameters();
}
