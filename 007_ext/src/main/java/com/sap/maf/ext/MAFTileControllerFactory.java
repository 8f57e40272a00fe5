/*
 * Builds the MAFTileController for a tile. An optional application creator can take over creation
 * completely when its beforeCreateTileController returns true; otherwise the default creator made
 * in the constructor builds the controller from the tile context, BO manager, screen manager, UI
 * manager and global context. If an application creator exists, it then receives the controller
 * through afterCreateTileController, and its return value replaces the controller on either path.
 * Each call is wrapped in entry and exit logging.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationTileControllerCreator;
import com.sap.maf.ext.api.MAFCoreScreenManager;
import com.sap.maf.ext.api.MAFGenericBOManager;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.ext.api.MAFTileController;

/**
 * Generates the Java Instance of Tile Controller. This can be an Application Tile Controller if it is defined by
 * the application, otherwise the Default Tile Controller is taken
 * The default decides between the Default UI Element Controller or the Application UI element controller, whereas the
 * Default UI Element Controller decides between different native elements
 *
 */
class MAFTileControllerFactory {
	
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFTileControllerFactory";

    private MAFApplicationErrorListener errorListener;

    private MAFPerformanceAgent performanceAgent;
    
    private final MAFApplicationTileControllerCreator applicationTileControllerCreator;
    
    private final MAFDefaultTileControllerCreator defaultTileControllerCreator;
    
    private final MAFGlobalContext globalContext;

    /**
     * The application creator may be null; every use below checks for that before calling it.
     */
    MAFTileControllerFactory(MAFApplicationTileControllerCreator applicationTileControllerCreator,
                             MAFGlobalContext globalContext,
                             MAFPerformanceAgent performanceAgent,
                             MAFApplicationErrorListener errorListener) {
        this.applicationTileControllerCreator = applicationTileControllerCreator;
        this.globalContext = globalContext;
        this.performanceAgent = performanceAgent;
        this.errorListener = errorListener;
        // Built once and reused for every tile; it gets the same application creator, which may be
        // null, along with the performance agent and error listener.
        this.defaultTileControllerCreator = new MAFDefaultTileControllerCreator(this.applicationTileControllerCreator,
        																		this.performanceAgent,
        																		this.errorListener);
    }
    
    /**
     * Creates the instance of MAFTileController implementation.
     * 
     * @param tileId
     * @param mafTileContext
     * @param uiManager
     * @param mafBoManager
     * @param mafCoreScreenManager
     * @return Object of MAFTileController
     */
    MAFTileController createTileController(String tileId,
    									   MAFTileContext mafTileContext,
                                           MAFUIManager uiManager,
                                           MAFGenericBOManager mafBoManager,
                                           MAFCoreScreenManager mafCoreScreenManager) {

    	MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    	// The returned id pairs this entry log with the exit log written in the finally block.
    	long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFTileControllerFactory.createTileController(tileId, mafTileContext, uiManager, mafBoManager, mafCoreScreenManager)'");
    	try {
    		
	    	MAFTileController tileController;
	    	
	    	// Thanks to short-circuit evaluation, beforeCreateTileController is called only when
	    	// an application creator exists; false, or no creator, leads to the default creator.
	    	if(applicationTileControllerCreator!=null && applicationTileControllerCreator.beforeCreateTileController(tileId, mafTileContext,
                                                                                                                 mafBoManager, globalContext)) {
	    		// TileController creation is completely taken over by the application
	
	    		tileController = applicationTileControllerCreator.createTileController(tileId, mafTileContext,
                                                                                      mafBoManager, globalContext);
	    		logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "TileController creation for Tile with Id '", tileId, "' has been taken over by the application");
	    	}
	    	else {
	    		// TileController is created by the core
		    	tileController = defaultTileControllerCreator.createTileController(mafTileContext,
                                                                                  mafBoManager,
                                                                                  mafCoreScreenManager,
                                                                                  uiManager,
                                                                                  globalContext);
		    	
	    		logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "TileController for Tile with Id '", tileId, "' has been created internally");
	    	}
	    	
	    	// This hook runs on both paths, including after the application created the controller
	    	// itself, and whatever it returns is what the caller gets.
	    	if(applicationTileControllerCreator!=null) {
	    		tileController = applicationTileControllerCreator.afterCreateTileController(tileController, tileId, mafTileContext,
                                                                                           mafBoManager, globalContext);
	    		logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Just created TileController for Tile with Id '", tileId, "' has been given to application for further (optional) changes/decoration");
	    	}
	    	return tileController;
	    	
    	} finally {
    		// Runs even when a creator throws, so every entry log has a matching exit log.
    		logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
    }
}
