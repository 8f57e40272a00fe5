/*
 * Wraps an application-supplied tile creator so that each of its three hooks is forwarded
 * unchanged. Each call is bracketed by entry and exit logging and, when a performance agent is
 * present, by a named interaction step and interval. A MAFException from the wrapped creator is
 * first offered to the error listener, if one is set. Only beforeCreateTile lets the listener
 * absorb the failure, which then yields false. createTile and afterCreateTile rethrow after
 * notifying it, and every finally block closes the log entry and stops the step and interval
 * whether the call returned or threw.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationTileCreator;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileController;

class MAFDelegatingApplicationTileCreator implements MAFApplicationTileCreator {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDelegatingApplicationTileCreator";
    /**
     * Receives every forwarded call; it is used with no null check, so construction with null
     * would fail on the first hook.
     */
    private final MAFApplicationTileCreator applicationTileCreator;
    /**
     * This field and the next are optional: every use is guarded by a null check, so null turns
     * off profiling or error reporting respectively.
     */
    private MAFPerformanceAgent performanceAgent;
	private MAFApplicationErrorListener appErrorListener;

    public MAFDelegatingApplicationTileCreator(MAFApplicationTileCreator applicationTileCreator, MAFPerformanceAgent performanceAgent, MAFApplicationErrorListener appErrorListener) {
    	  this.applicationTileCreator = applicationTileCreator;
	      this.performanceAgent = performanceAgent;
	      this.appErrorListener = appErrorListener;
    }

    @Override
    public boolean beforeCreateTile(String tileId, MAFTileController mafTileController){
    	// The finally block stops the step and interval using these exact strings, so renaming one
    	// side requires the same change on the other.
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationTileCreator beforeCreateTile interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationTileCreator beforeCreateTile", 0);
    	}
    	MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
    	// The id returned here is handed to logExiting in the finally block, pairing the exit
    	// record with this entry.
    	long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG, "beforeCreateTile", "tileId", "mafTileController");

    	try {
    		return applicationTileCreator.beforeCreateTile(tileId, mafTileController);
    	} catch(MAFException mex) {
    		// The exception is swallowed only when a listener exists and onError returns true;
    		// then the catch ends, the finally block still runs, and control reaches the return
    		// false below. If the listener returns false, mex propagates to the caller.
    		if (appErrorListener == null || !appErrorListener.onError(mex)) {
    			throw mex;
    		}
		} finally {
            // Runs on a normal return and on any exception, including runtime exceptions that are
            // not MAFException and so bypass the catch.
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationTileCreator beforeCreateTile interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationTileCreator beforeCreateTile");
        	}
        }
		
		// the error listener handled the exception
		return false;
    }

    @Override
    public MAFTile createTile(String tileId, MAFTileController mafTileController){
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationTileCreator createTile interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationTileCreator createTile", 0);
    	}
    	MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
    	long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG, "createTile", "tileId", "mafTileController");
    	
        try {
        	return applicationTileCreator.createTile(tileId, mafTileController);
		} catch(MAFException mex) {
			// The return value of onError is ignored here, so the exception is rethrown whatever
			// the listener decides and the caller never gets a substitute tile.
			if (appErrorListener != null ) {
				appErrorListener.onError(mex);
			}
			throw mex;
		} finally {
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationTileCreator createTile interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationTileCreator createTile");
        	}
        }
    }

    @Override
    public MAFTile afterCreateTile(MAFTile tile, String tileId, MAFTileController mafTileController){
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationTileCreator afterCreateTile interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationTileCreator afterCreateTile", 0);
    	}
    	MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
    	long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG, "afterCreateTile", "tile", "tileId", "mafTileController");

    	try{
    		return applicationTileCreator.afterCreateTile(tile, tileId, mafTileController);
    	} catch(MAFException mex) {
        	// As in createTile, the listener is only informed; the exception always continues to
        	// the caller.
        	if (appErrorListener != null ) {
				appErrorListener.onError(mex);
			}
			throw mex;
        } finally {
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
        
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationTileCreator afterCreateTile interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationTileCreator afterCreateTile");
        	}
        }
    }

}
