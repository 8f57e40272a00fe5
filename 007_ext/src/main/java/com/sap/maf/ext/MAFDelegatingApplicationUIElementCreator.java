/*
 * Decorates an application UI element creator, forwarding its six creation and refresh hooks with
 * the same arguments and handing back the delegate's result. Around each call it starts a named
 * interaction step and interval on the optional performance agent and logs entry and exit. The
 * finally blocks undo both on every path. A MAFException from the delegate is passed to the
 * optional error listener. In beforeCreateUIElement and beforeRefreshUIElement, a listener
 * returning true suppresses the exception and the method returns false; in the other four hooks
 * the exception is always rethrown after the listener is notified.
 */
package com.sap.maf.ext;

import android.view.View;
import android.view.ViewGroup;

import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationUIElementCreator;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTile;

import java.util.List;

class MAFDelegatingApplicationUIElementCreator implements MAFApplicationUIElementCreator {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDelegatingApplicationUIElementCreator";
    /**
     * Target of every forwarded call; dereferenced without a null check in each hook.
     */
    private final MAFApplicationUIElementCreator uiElementCreator;
    /**
     * May be null, in which case the start and stop calls in every hook are skipped together,
     * keeping them balanced.
     */
    private MAFPerformanceAgent performanceAgent;
	/**
	 * May be null; with no listener, every MAFException from the delegate propagates unchanged.
	 */
	private MAFApplicationErrorListener appErrorListener;

    public MAFDelegatingApplicationUIElementCreator(MAFApplicationUIElementCreator uiElementCreator, MAFPerformanceAgent performanceAgent, MAFApplicationErrorListener appErrorListener) {
    	this.uiElementCreator = uiElementCreator;
    	this.performanceAgent = performanceAgent;
    	this.appErrorListener = appErrorListener;
    }

    @Override
    public boolean beforeCreateUIElement(MAFActivityState activityState, String uiElementId, String uiElementType,
            ViewGroup parentView, int availableWidth, int availableHeight, List<MAFParameter> parameters, MAFTile tile) {
    	// Each hook's start strings are matched by identical strings in its finally block; the two
    	// must be edited together.
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationUIElementCreator beforeCreateUIElement interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationUIElementCreator beforeCreateUIElement", 0);
    	}
        MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
        // Unlike the tile creator wrapper, the whole call signature goes into one descriptive
        // string instead of separate parameter names.
        long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDelegatingApplicationUIElementCreator.beforeCreateUIElement(activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight, parameters, tile)'");

        try {
        	return uiElementCreator.beforeCreateUIElement(activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight, parameters, tile);
        } catch(MAFException mex) {
        	// Swallowing requires both a listener and a true result from onError; otherwise mex is
        	// rethrown. After a swallow, finally still logs exit and stops timing before the false
        	// return.
        	if (appErrorListener == null || !appErrorListener.onError(mex)) {
        		
        		throw mex;
        	}
		} finally {
            // Executes on success, on the rethrow and on the swallowed path alike, so the log
            // entry opened above is always closed.
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
        
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationUIElementCreator beforeCreateUIElement interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationUIElementCreator beforeCreateUIElement");
        	}
        }

        // the error listener handled the exception
        return false;
    }

    /**
     * Returns the delegate's View as is; this wrapper neither checks nor replaces a null view.
     */
    @Override
    public View createUIElement(MAFActivityState activityState, String uiElementId, String uiElementType,
            ViewGroup parentView, int availableWidth, int availableHeight, List<MAFParameter> parameters, MAFTile tile) {
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationUIElementCreator createUIElement interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationUIElementCreator createUIElement", 0);
    	}
        MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
        long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDelegatingApplicationUIElementCreator.createUIElement(activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight, parameters, tile)'");

        try {
        	return uiElementCreator.createUIElement(activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight, parameters, tile);
        } catch(MAFException mex) {
        	// onError is called only for its side effect; its boolean is discarded and the
        	// exception is always rethrown.
        	if (appErrorListener != null ) {
				appErrorListener.onError(mex);
			}
		
			throw mex;
		} finally {
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
        
            // Stopping happens after logExiting, so logging cost falls inside the measured
            // interval.
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationUIElementCreator createUIElement interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationUIElementCreator createUIElement");
        	}
        }
    }

    /**
     * Passes the view produced earlier back to the delegate together with the same layout
     * arguments and returns whatever View the delegate gives back.
     */
    @Override
    public View afterCreateUIElement(View view, MAFActivityState activityState, String uiElementId,
            String uiElementType, ViewGroup parentView, int availableWidth, int availableHeight, List<MAFParameter> parameters,
            MAFTile tile) {
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationUIElementCreator afterCreateUIElement interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationUIElementCreator afterCreateUIElement", 0);
    	}
        MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
        long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDelegatingApplicationUIElementCreator.afterCreateUIElement(view, activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight, parameters, tile)'");

        try {
        	return uiElementCreator.afterCreateUIElement(view, activityState, uiElementId, uiElementType, parentView,
                    availableWidth, availableHeight, parameters, tile);
        } catch(MAFException mex) {
        	// Same handling as createUIElement: notify if a listener exists, then rethrow.
        	if (appErrorListener != null ) {
				appErrorListener.onError(mex);
			}
			throw mex;
        } finally {
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
        
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationUIElementCreator afterCreateUIElement interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationUIElementCreator afterCreateUIElement");
        	}
        }
    }

    /**
     * Mirrors beforeCreateUIElement for the refresh path, including the option for the listener to
     * turn a failure into false.
     */
    @Override
    public boolean beforeRefreshUIElement(View view, MAFActivityState activityState, String uiElementId,
            String uiElementType, ViewGroup parentView, int availableWidth, int availableHeight, List<MAFParameter> parameters,
            MAFTile tile) {
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationUIElementCreator beforeRefreshUIElement interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationUIElementCreator beforeRefreshUIElement", 0);
    	}
        MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
        long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDelegatingApplicationUIElementCreator.beforeRefreshUIElement(view, activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight, parameters, tile)'");

        try {
        	return uiElementCreator.beforeRefreshUIElement(view, activityState, uiElementId, uiElementType, parentView, availableWidth,
                    availableHeight, parameters, tile);
        } catch(MAFException mex) {
        	// A true from onError means the exception is dropped and the false return after the
        	// finally block becomes the result.
        	if (appErrorListener == null || !appErrorListener.onError(mex)) {
        		
        		throw mex;
        	}
		} finally {
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
        
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationUIElementCreator beforeRefreshUIElement interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationUIElementCreator beforeRefreshUIElement");
        	}
        }

        // the error listener handled the exception
        return false;
    }

    /**
     * Being void, this hook has no value to substitute, and a MAFException always reaches the
     * caller.
     */
    @Override
    public void refreshUIElement(View view, MAFActivityState activityState, String uiElementId, String uiElementType,
            ViewGroup parentView, int availableWidth, int availableHeight, List<MAFParameter> parameters, MAFTile tile) {
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationUIElementCreator refreshUIElement interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationUIElementCreator refreshUIElement", 0);
    	}
        MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
        long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDelegatingApplicationUIElementCreator.refreshUIElement(view, activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight, parameters, tile)'");

        try {
        	uiElementCreator.refreshUIElement(view, activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight,
                    parameters, tile);
        } catch(MAFException mex) {
        	// Listener notification is informational here; control continues to the rethrow either
        	// way.
        	if (appErrorListener != null ) {
				appErrorListener.onError(mex);
			}
        	
			throw mex;
		} finally {
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
        
            // Runs even when the rethrow above is in flight, so the step and interval never stay
            // open after an exception.
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationUIElementCreator refreshUIElement interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationUIElementCreator refreshUIElement");
        	}
        }
    }

    /**
     * Same wrapping as refreshUIElement: forward, log, time and rethrow any MAFException after
     * notifying the listener.
     */
    @Override
    public void afterRefreshUIElement(View view, MAFActivityState activityState, String uiElementId, String uiElementType,
            ViewGroup parentView, int availableWidth, int availableHeight, List<MAFParameter> parameters, MAFTile tile) {
    	if(performanceAgent!=null){
    		performanceAgent.startInteractionStep("MAFDelegatingApplicationUIElementCreator afterRefreshUIElement interaction step");
    		performanceAgent.startInterval("MAFDelegatingApplicationUIElementCreator afterRefreshUIElement", 0);
    	}
        MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
        long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDelegatingApplicationUIElementCreator.afterRefreshUIElement(view, activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight, parameters, tile)'");

        try {
        	uiElementCreator.afterRefreshUIElement(view, activityState, uiElementId, uiElementType, parentView, availableWidth, availableHeight,
                    parameters, tile);
        } catch(MAFException mex) {
        	// The exception is rethrown regardless of onError's result.
        	if (appErrorListener != null ) {
				appErrorListener.onError(mex);
			}
        	
			throw mex;
		} finally {
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
        
            if(performanceAgent!=null){
        		performanceAgent.stopInteractionStep("MAFDelegatingApplicationUIElementCreator afterRefreshUIElement interaction step");
        		performanceAgent.stopInterval("MAFDelegatingApplicationUIElementCreator afterRefreshUIElement");
        	}
        }
    }

}
