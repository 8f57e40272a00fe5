/*
 * Wraps an application-supplied tile controller creator so each of its three hooks is timed,
 * logged and guarded by the application error listener. Every hook starts a performance step and
 * interval when an agent is present, logs entry with a single descriptive string, forwards the
 * call, and in finally logs exit and stops timing. The hooks differ in failure handling:
 * beforeCreateTileController lets the error listener absorb a MAFException and answer false, while
 * createTileController and afterCreateTileController notify the listener and always rethrow.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationTileControllerCreator;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFGenericBOManager;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.ext.api.MAFTileController;

class MAFDelegatingApplicationTileControllerCreator implements MAFApplicationTileControllerCreator {

    /**
     * Tag used for every entry and exit record of this wrapper.
     */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDelegatingApplicationTileControllerCreator";

    /**
     * The creator every hook is forwarded to; it is not null-checked.
     */
    private final MAFApplicationTileControllerCreator tileControllerCreator;

    /**
     * Optional; each start and stop is guarded by a null check.
     */
    private MAFPerformanceAgent performanceAgent;

    /**
     * Optional; consulted only when the wrapped creator throws a MAFException.
     */
    private MAFApplicationErrorListener appErrorListener;

    /**
     * Stores the collaborators as given; the performance agent and error listener may be null.
     */
    public MAFDelegatingApplicationTileControllerCreator(MAFApplicationTileControllerCreator tileControllerCreator,
            MAFPerformanceAgent performanceAgent, MAFApplicationErrorListener appErrorListener) {
        this.tileControllerCreator = tileControllerCreator;
        this.performanceAgent = performanceAgent;
        this.appErrorListener = appErrorListener;
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFApplicationTileControllerCreator#beforeCreateTileController(java.lang.String, com.sap.maf.ext.api.MAFTileContext, com.sap.maf.ext.api.MAFGenericBOManager, com.sap.maf.ext.api.MAFGlobalContext)
     */
    @Override
    public boolean beforeCreateTileController(String tileId,
                                              MAFTileContext mafTileContext,
                                              MAFGenericBOManager mafBoManager,
                                              MAFGlobalContext globalContext) {

        // Starting before the entry log puts logging time inside the measured span; the names must
        // match the stop calls exactly.
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationTileControllerCreator beforeCreateTileController interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationTileControllerCreator beforeCreateTileController", 0);
        }

        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        // Unlike the data source wrapper, the whole call signature is passed as one string, so no
        // separate parameter names are logged.
        long lId =
                logger.logEntering(_MAF_LOGGER_TAG,
                        "'MAFDelegatingApplicationTileControllerCreator.beforeCreateTileController(tileId, mafTileContext, mafBoManager, globalContext)'");

        try {
            return tileControllerCreator.beforeCreateTileController(tileId, mafTileContext, mafBoManager, globalContext);
        } catch (MAFException e) {
            // Short-circuit order matters: onError is called only when a listener exists. If it
            // returns true the exception is absorbed and false is returned; if it returns false,
            // or there is no listener, the exception propagates. Example: the wrapped creator
            // throws, onError returns true, and the caller receives false while finally still logs
            // exit and stops timing.
            if (appErrorListener != null && appErrorListener.onError(e)) {
                return false;
            } else {
                // Rethrows the same instance; MAFException must be unchecked, since there is no
                // throws clause.
                throw e;
            }
        } finally {
            // Runs for both the absorbed and rethrown paths, so every entry record gets its exit.
            logger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationTileControllerCreator beforeCreateTileController interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationTileControllerCreator beforeCreateTileController");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFApplicationTileControllerCreator#createTileController(java.lang.String, com.sap.maf.ext.api.MAFTileContext, com.sap.maf.ext.api.MAFGenericBOManager, com.sap.maf.ext.api.MAFGlobalContext)
     */
    @Override
    public MAFTileController createTileController(String tileId,
                                                  MAFTileContext mafTileContext,
                                                  MAFGenericBOManager mafBoManager,
                                                  MAFGlobalContext globalContext) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationTileControllerCreator createTileController interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationTileControllerCreator createTileController", 0);
        }

        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId =
                logger.logEntering(_MAF_LOGGER_TAG,
                        "'MAFDelegatingApplicationTileControllerCreator.createTileController(tileId, mafTileContext, mafBoManager, globalContext)'");

        try {
            // The created controller is returned unchanged; the wrapper does not inspect or
            // replace it.
            return tileControllerCreator.createTileController(tileId, mafTileContext, mafBoManager, globalContext);
        } catch (MAFException e) {
            // Here the listener's answer is ignored: a MAFException always reaches the caller
            // after notification.
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationTileControllerCreator createTileController interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationTileControllerCreator createTileController");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFApplicationTileControllerCreator#afterCreateTileController(com.sap.maf.ext.api.MAFTileController, java.lang.String, com.sap.maf.ext.api.MAFTileContext, com.sap.maf.ext.api.MAFGenericBOManager, com.sap.maf.ext.api.MAFGlobalContext)
     */
    @Override
    public MAFTileController afterCreateTileController(MAFTileController tileController,
                                                       String tileId,
                                                       MAFTileContext mafTileContext,
                                                       MAFGenericBOManager mafBoManager,
                                                       MAFGlobalContext globalContext) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationTileControllerCreator afterCreateTileController interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationTileControllerCreator afterCreateTileController", 0);
        }

        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId =
                logger.logEntering(_MAF_LOGGER_TAG,
                        "'MAFDelegatingApplicationTileControllerCreator.afterCreateTileController(tileController, tileId, mafTileContext, mafBoManager, globalContext)'");

        try {
            // Passes the controller produced earlier together with the same context objects;
            // whatever the wrapped creator returns, possibly a different controller, is returned
            // as-is.
            return tileControllerCreator.afterCreateTileController(tileController, tileId, mafTileContext, mafBoManager,
                    globalContext);
        } catch (MAFException e) {
            // Same notify-then-rethrow handling as createTileController; returning true from
            // onError does not absorb the error here.
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            // Exit logging precedes the performance stop, matching the order used in the other two
            // hooks.
            logger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationTileControllerCreator afterCreateTileController interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationTileControllerCreator afterCreateTileController");
            }
        }
    }
}
