/*
 * Creates the MAFTile for a tile id, using the same hook pattern as the controller factory: an
 * optional application creator may take over through beforeCreateTile, otherwise the default
 * creator made in the constructor builds the tile from the context, configuration and controller.
 * An existing application creator then gets afterCreateTile and may replace the tile. The result
 * gets the activity state when the context is an Activity, and it is always registered as a change
 * listener on the global context before being returned.
 */
package com.sap.maf.ext;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationTileCreator;
import com.sap.maf.ext.api.MAFApplicationUIElementCreator;
import com.sap.maf.ext.api.MAFCoreTileFactory;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileController;

/**
 * The MAF Tile Factory creates the MAFTile Object, either by the application's tile creator or internally
 * 
 *
 */
class MAFTileFactory {
	
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFTileFactory";
    private final MAFDefaultTileCreator defaultTileCreator;
    private final MAFGlobalContext globalContext;
    private final MAFApplicationTileCreator appTileCreator;

    MAFTileFactory(MAFCoreTileFactory coreTileFactory,
                   MAFGlobalContext globalContext,
                   MAFApplicationTileCreator appTileCreator,
                   MAFApplicationUIElementCreator appUIElementCreator,
                   MAFDynamicValueResolver mafDynamicValueResolver,
                   MAFPerformanceAgent performanceAgent,
                   MAFApplicationErrorListener errorListener) {
    	
    	MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    	long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFTileFactory.MAFTileFactory(coreTileFactory, globalContext, appTileCreator, appUIElementCreator, mafDynamicValueResolver, performanceAgent, errorListener)'");
    	try {
	        // The default creator gets its own MAFUIElementFactory, built from the application UI
	        // element creator, value resolver, performance agent and error listener.
	        defaultTileCreator = new MAFDefaultTileCreator(coreTileFactory,
	                                                       new MAFUIElementFactory(appUIElementCreator, mafDynamicValueResolver, performanceAgent, errorListener),
                                                           mafDynamicValueResolver,
                                                           performanceAgent,
                                                           errorListener);
	        this.globalContext = globalContext;
	        this.appTileCreator = appTileCreator;
    	} finally {
    		logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
    }
    MAFTile createTile(Context context, String tileId, MAFTileConfiguration mafTileConfiguration, MAFTileController mafTileController) {

    	MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    	long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFTileFactory.createTile(context, tileId, mafTileConfiguration, mafTileController)'");
    	try {
    		
	    	MAFTile tile;
	    	
	    	// The application creator sees only the tile id and controller; the context and tile
	    	// configuration are used only by the default creator.
	    	if(appTileCreator!=null && appTileCreator.beforeCreateTile(tileId, mafTileController)) {
	    		// Tile creation is completely taken over by the application
	    		tile = appTileCreator.createTile(tileId, mafTileController);
	    		logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Tile creation for Tile with Id '", tileId, "' has been taken over by the application");
	    	}
	    	else {
	    		// Tile is created by the core
	    		tile = defaultTileCreator.createTile(context, mafTileConfiguration, mafTileController);
	    		logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Tile with Id '", tileId, "' has been taken created internally");
	    	}

	    	if(appTileCreator != null) {
	    		// Runs for tiles created by either path, and its return value becomes the tile
	    		// that is set up and registered below.
	    		tile = appTileCreator.afterCreateTile(tile, tileId, mafTileController);
	    		logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Just created Tile with Id '", tileId, "' has been given to application for further (optional) changes/decoration");
	    	}

            // A non-Activity context, such as an application context, leaves the activity state
            // unset, so the caller has to call setActivityState itself.
            if(context instanceof Activity) {
                tile.setActivityState(MAFActivityManager.provideActivityState((Activity)context));
            }
            else {
            	logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Tile creation triggered with a context object that is not an Activity. Method 'setActivityState' is expected to be called explicitly on the created Tile");
            }

	        // Registration happens for every tile this method returns, including tiles supplied by
	        // the application.
	        globalContext.registerChangeListener(tile);
	        
	    	return tile;
    	} finally {
    		// Runs even when creation throws, so every entry log has a matching exit log.
    		logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
    }
}
