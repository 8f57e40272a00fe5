package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFPerformanceAgent;

/**
 * Decorator around the application's error listener. It logs and times each notification and keeps
 * failures of the listener from reaching the caller.
 */
class MAFDelegatingApplicationErrorListener implements MAFApplicationErrorListener {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDelegatingErrorListener";
    private final MAFApplicationErrorListener errorListener;

    private MAFPerformanceAgent performanceAgent;

    MAFDelegatingApplicationErrorListener(MAFApplicationErrorListener errorListener,
            MAFPerformanceAgent performanceAgent) {
        this.errorListener = errorListener;
        this.performanceAgent = performanceAgent;
    }

    /**
     * A callback for errors that occur in any MAF. This callback is used to notify an application
     * about an MAF issue encountered at runtime.
     * In case application decides to take care of this error itself, application is required to
     * return 'true' value. This override MAF management of the error.
     *
     * @param error the MAF error to delegate
     * @return the application listener's result, or false if it failed to handle the error
     */
    @Override
    public boolean onError(MAFException error) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationErrorListener onError interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationErrorListener onError", 0);
        }

        //Log start and end of the call
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onError", "error");

        try {
            //Log delegation of the error
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                    "MAF error has been delegated to application error listener", error.toString());

            // A true result means the application takes over the error. Any exception, including a
            // NullPointerException from a null error or listener, is caught below and answered
            // with false, which leaves the error to MAF. Errors are not caught.
            return errorListener.onError(error);
        } catch (Exception e) {
            //Application shouldn't fail on MAF control flow.
            mafExtLogger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L,
                    "MAF error listener was unable to handle error");
            return false;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationErrorListener onError interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationErrorListener onError");
            }
        }
    }
}
