/*
 * Wraps an application-supplied data source adapter so that each business-object call is timed,
 * logged and, on failure, reported before reaching the caller. Each delegating method follows the
 * same fixed sequence: start a performance interaction step and interval when an agent is present,
 * log entry through the shared MAFExtensibilityLogger singleton, forward the call unchanged, and
 * in a finally block log exit and stop the measurements. A MAFException from the wrapped adapter
 * is passed to the error listener and then rethrown, so the caller still sees the failure. The
 * listener and performance agent are optional; the wrapped adapter is not.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFBOResult;
import com.sap.maf.ext.api.MAFBusinessCollection;
import com.sap.maf.ext.api.MAFBusinessDetail;
import com.sap.maf.ext.api.MAFBusinessQuery;
import com.sap.maf.ext.api.MAFBusinessRelation;
import com.sap.maf.ext.api.MAFBusinessRequest;
import com.sap.maf.ext.api.MAFDataSourceAdapter;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOResultListener;
import com.sap.maf.ext.api.MAFPerformanceAgent;

import java.io.File;

/**
 * This class is a decorator for the {@link MAFDataSourceAdapter} application extension point.
 *
 */
class MAFDelegatingApplicationDataSourceAdapter implements MAFDataSourceAdapter {

    /**
     * Tag attached to every entry and exit record written by this class, so all its log lines can
     * be filtered together.
     */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDelegatingApplicationDataSourceAdapter";

    /**
     * The adapter every call is forwarded to; it is never null-checked, so a null here makes each
     * delegating call throw a NullPointerException, which the MAFException handlers do not catch,
     * while the finally blocks still log exit and stop timing.
     */
    private MAFDataSourceAdapter appDataSourceAdapter;

    /**
     * Optional; every start and stop call is guarded by a null check, so with no agent the methods
     * only log and delegate.
     */
    private MAFPerformanceAgent performanceAgent;

    /**
     * Optional; notified of a MAFException in every delegating method except cancelRequest and
     * addOfflineData, which have no catch block.
     */
    private MAFApplicationErrorListener appErrorListener;

    /**
     * Stores the three references exactly as given, without checks, so which collaborators may be
     * null is decided here by the caller.
     */
    public MAFDelegatingApplicationDataSourceAdapter(MAFDataSourceAdapter appDataSourceAdapter,
            MAFPerformanceAgent performanceAgent, MAFApplicationErrorListener appErrorListener) {
        this.appDataSourceAdapter = appDataSourceAdapter;
        this.performanceAgent = performanceAgent;
        this.appErrorListener = appErrorListener;
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#release()
     */
    @Override
    public void release() {
        // Nothing to do.
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#getGenericBO(com.sap.maf.ext.api.MAFBusinessDetail, com.sap.maf.ext.api.MAFGenericBOResultListener, java.lang.Boolean)
     */
    @Override
    public MAFBOResult getGenericBO(MAFBusinessDetail detail, MAFGenericBOResultListener listener, Boolean forceReload) {

        // Measurement starts before the entry log, so logging time is inside the measured span;
        // the step and interval names must match the stop calls exactly, which is why the same
        // literals are repeated in the finally block.
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter getGenericBO interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter getGenericBO", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        // The id returned here is the only link between this entry record and the exit record
        // written in finally; the trailing strings are the parameter names, not their values, so
        // no argument content reaches the log.
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getGenericBO", //$NON-NLS-1$
                        "detail", "listener", "forceReload");

        // Everything from delegation onward sits in this try so the finally block runs on a normal
        // return, on a MAFException and on any other runtime exception alike.
        try {
            // The result is evaluated before finally runs and the finally block does not return,
            // so the wrapped adapter's result reaches the caller unchanged.
            return appDataSourceAdapter.getGenericBO(detail, listener, forceReload);
        } catch (MAFException e) {
            // The listener's boolean result is ignored here: even if it reports the error as
            // handled, the exception is still rethrown.
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            // Rethrows the same instance; this compiles without a throws clause only because
            // MAFException is an unchecked exception.
            throw e;
        } finally {
            // Closes the log record opened with lId; it runs before the performance stops, so exit
            // logging also falls inside the measured interval.
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            // The agent is checked again rather than assumed from the start block, keeping start
            // and stop symmetric: either both run or neither does.
            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter getGenericBO interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter getGenericBO");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#retrieveGenericBOList(com.sap.maf.ext.api.MAFBusinessQuery, com.sap.maf.ext.api.MAFGenericBOResultListener, java.lang.Boolean)
     */
    @Override
    public MAFBOResult retrieveGenericBOList(MAFBusinessQuery query, MAFGenericBOResultListener listener,
            Boolean forceReload) {

        // All three retrieveGenericBOList overloads use the same step and interval names, so their
        // timings are recorded under one label and cannot be told apart by name.
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        // The logged method name is the same for every overload; only the first parameter name,
        // query here, distinguishes this overload in the log.
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "retrieveGenericBOList", //$NON-NLS-1$
                        "query", "listener", "forceReload");

        try {
            // Forwards to the query-based overload of the wrapped adapter; overload resolution
            // follows the static type of query.
            return appDataSourceAdapter.retrieveGenericBOList(query, listener, forceReload);
        } catch (MAFException e) {
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#retrieveGenericBOList(com.sap.maf.ext.api.MAFBusinessRelation, com.sap.maf.ext.api.MAFGenericBOResultListener, java.lang.Boolean)
     */
    @Override
    public MAFBOResult retrieveGenericBOList(MAFBusinessRelation relation, MAFGenericBOResultListener listener,
            Boolean forceReload) {

        // Same labels as the other two overloads; a maintainer wanting separate timings must
        // rename them in both the start and stop calls.
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        // Logged with relation as the first parameter name, the only difference from the other
        // overload entries.
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "retrieveGenericBOList", //$NON-NLS-1$
                        "relation", "listener", "forceReload");

        try {
            // Forwards to the relation-based overload of the wrapped adapter.
            return appDataSourceAdapter.retrieveGenericBOList(relation, listener, forceReload);
        } catch (MAFException e) {
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#retrieveGenericBOList(com.sap.maf.ext.api.MAFBusinessCollection, com.sap.maf.ext.api.MAFGenericBOResultListener, java.lang.Boolean)
     */
    @Override
    public MAFBOResult retrieveGenericBOList(MAFBusinessCollection collection, MAFGenericBOResultListener listener,
            Boolean forceReload) {

        // Shares the retrieveGenericBOList labels with the query and relation overloads.
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        // Logged with collection as the first parameter name.
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "retrieveGenericBOList", //$NON-NLS-1$
                        "collection", "listener", "forceReload");

        try {
            // Forwards to the collection-based overload of the wrapped adapter.
            return appDataSourceAdapter.retrieveGenericBOList(collection, listener, forceReload);
        } catch (MAFException e) {
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter retrieveGenericBOList");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#createTransientBusinessObject(java.lang.String, com.sap.maf.ext.api.MAFGenericBOResultListener)
     */
    @Override
    public MAFBOResult createTransientBusinessObject(String boType, MAFGenericBOResultListener listener) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter createTransientBusinessObject interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter createTransientBusinessObject", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        // Lists two parameter names because this operation takes no forceReload flag.
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "createTransientBusinessObject", //$NON-NLS-1$
                        "boType", "listener");

        try {
            // Forwards the type name and listener unchanged; the wrapper adds no checks on boType.
            return appDataSourceAdapter.createTransientBusinessObject(boType, listener);
        } catch (MAFException e) {
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter createTransientBusinessObject interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter createTransientBusinessObject");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#insertGenericBO(com.sap.maf.ext.api.MAFGenericBO, com.sap.maf.ext.api.MAFGenericBOResultListener)
     */
    @Override
    public MAFBOResult insertGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter insertGenericBO interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter insertGenericBO", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "insertGenericBO", //$NON-NLS-1$
                        "genericBO", "listener");

        try {
            // Forwards the business object to insert with its listener; any MAFException is
            // reported and rethrown exactly as in the read methods.
            return appDataSourceAdapter.insertGenericBO(genericBO, listener);
        } catch (MAFException e) {
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter insertGenericBO interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter insertGenericBO");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#deleteGenericBO(com.sap.maf.ext.api.MAFGenericBO, com.sap.maf.ext.api.MAFGenericBOResultListener)
     */
    @Override
    public MAFBOResult deleteGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter deleteGenericBO interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter deleteGenericBO", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "deleteGenericBO", //$NON-NLS-1$
                        "genericBO", "listener");

        try {
            // Forwards the delete unchanged, with the same report-then-rethrow handling.
            return appDataSourceAdapter.deleteGenericBO(genericBO, listener);
        } catch (MAFException e) {
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter deleteGenericBO interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter deleteGenericBO");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#updateGenericBO(com.sap.maf.ext.api.MAFGenericBO, com.sap.maf.ext.api.MAFGenericBOResultListener)
     */
    @Override
    public MAFBOResult updateGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter updateGenericBO interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter updateGenericBO", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "updateGenericBO", //$NON-NLS-1$
                        "genericBO", "listener");

        try {
            // Forwards the update unchanged, with the same report-then-rethrow handling.
            return appDataSourceAdapter.updateGenericBO(genericBO, listener);
        } catch (MAFException e) {
            if (appErrorListener != null) {
                appErrorListener.onError(e);
            }
            throw e;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter updateGenericBO interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter updateGenericBO");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#cancelRequest(com.sap.maf.ext.api.MAFBusinessRequest)
     */
    @Override
    public void cancelRequest(MAFBusinessRequest businessRequest) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter cancelRequest interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter cancelRequest", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "cancelRequest", //$NON-NLS-1$
                        "businessRequest");

        // This try has no catch, so a MAFException from cancelRequest reaches the caller without
        // the error listener being told; only logging and timing are guaranteed.
        try {
            // A void call, so there is no result to pass back; only its side effects on the
            // wrapped adapter matter.
            appDataSourceAdapter.cancelRequest(businessRequest);
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter cancelRequest interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter cancelRequest");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFDataSourceAdapter#addOfflineData(java.io.File[])
     */
    @Override
    public void addOfflineData(File[] offlineData) {
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDelegatingApplicationDataSourceAdapter addOfflineData interaction step");
            performanceAgent.startInterval("MAFDelegatingApplicationDataSourceAdapter addOfflineData", 0);
        }

        //Log entering the call:
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId =
                mafExtLogger.logEntering(_MAF_LOGGER_TAG, "addOfflineData", //$NON-NLS-1$
                        "offlineData");

        // Also finally-only: failures from addOfflineData propagate without listener notification.
        try {
            // The file array is handed over as the same reference, so the wrapped adapter sees any
            // later changes the caller makes to it.
            appDataSourceAdapter.addOfflineData(offlineData);
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDelegatingApplicationDataSourceAdapter addOfflineData interaction step");
                performanceAgent.stopInterval("MAFDelegatingApplicationDataSourceAdapter addOfflineData");
            }
        }
    }
}
