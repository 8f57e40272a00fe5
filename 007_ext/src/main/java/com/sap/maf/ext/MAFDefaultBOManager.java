/*
 * Routes generic business-object requests (detail reads, list reads by query, relation or
 * collection, transient creation, insert, update, delete and cancel) either to the optional
 * application listener or to the data source adapter. Each operation first asks the listener's
 * before-hook; if that returns true, the listener's execute method runs, otherwise the adapter
 * handles it, and with neither a MAFDataException is thrown. The listener's after-hook then runs,
 * and a result that is not pending has each of its BOs marked persistent by a start-save /
 * save-succeed pair. Results that arrive later go through the inner ResultListener, which updates
 * the saved BO's state, marks retrieved BOs persistent and forwards to the caller's listener and
 * the application listener. The two fields are the only shared state, and the adapter can be
 * swapped at any time through its setter.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFApplicationGenericBOListener;
import com.sap.maf.ext.api.MAFBOResult;
import com.sap.maf.ext.api.MAFBusinessCollection;
import com.sap.maf.ext.api.MAFBusinessDetail;
import com.sap.maf.ext.api.MAFBusinessQuery;
import com.sap.maf.ext.api.MAFBusinessRelation;
import com.sap.maf.ext.api.MAFBusinessRequest;
import com.sap.maf.ext.api.MAFDataException;
import com.sap.maf.ext.api.MAFDataSourceAdapter;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.ext.api.MAFGenericBOManager;
import com.sap.maf.ext.api.MAFGenericBOResultListener;

/**
 * Default implementation for the Generic Business Object Manager.
 *
 */
class MAFDefaultBOManager  implements MAFGenericBOManager {
    /**
     * Log tag for the manager's own methods; the inner ResultListener declares its own tag that
     * hides this one inside that class.
     */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultBOManager";
    
    /**
     * Fallback handler for every operation the application listener does not claim; when it is
     * null and the listener declines, the operation throws MAFDataException instead of returning.
     */
    private MAFDataSourceAdapter dataSourceAdapter;
    /**
     * Optional hook object whose before-methods decide who executes a request and whose
     * after-methods are told of each outcome; null means the adapter handles everything.
     */
    private MAFApplicationGenericBOListener applicationGenericBOListener;
    
    /**
     * Constructor. Application Listener is optional. Data Source Adapter is not optional.
     * @param applicationGenericBOListener Application Generic BO Listener (optional)
     * @param appDataSourceAdapter Data Source Adapter (not optional)
     */
    public MAFDefaultBOManager(MAFApplicationGenericBOListener applicationGenericBOListener, 
                               MAFDataSourceAdapter appDataSourceAdapter) {
        // Neither argument is checked here, so a null adapter is only noticed when an operation
        // reaches the adapter branch.
        this.dataSourceAdapter = appDataSourceAdapter;
        this.applicationGenericBOListener = applicationGenericBOListener;
        
    }
    
    /**
     * Fetches the details of one BO; the returned result may be pending, in which case the data
     * reaches the caller's listener through the ResultListener wrapper instead.
     */
    @Override
    public MAFBOResult getGenericBODetails(MAFBusinessDetail businessDetail, 
                                           MAFGenericBOResultListener listener, Boolean forceReload) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        // The id from logEntering is handed to logExiting in the finally block, so the exit is
        // logged even when a MAFDataException or a callee exception escapes.
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getGenericBODetails", 
                                            "businessDetail", "listener", "forceReload");
        try {
            MAFBOResult result;
            
            // The before-hook is only consulted when a listener exists and it receives the
            // caller's own listener; for example, with a listener whose hook returns false and a
            // non-null adapter, the adapter branch runs and the after-hook below still fires.
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeGetGenericBO(businessDetail, listener, forceReload)) {
                // Reads are wrapped with a null BO, because the retrieval callbacks of
                // ResultListener never touch its tracked BO.
                result = 
                    this.applicationGenericBOListener.executeGetGenericBO(businessDetail, new ResultListener(null, listener), 
                                                                          forceReload);
            } else if (this.dataSourceAdapter != null) {
                result = this.dataSourceAdapter.getGenericBO(businessDetail, new ResultListener(null, listener), forceReload);
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            // Runs whichever branch executed, with the caller's original listener rather than the
            // wrapper and with a result that may still be pending.
            if (this.applicationGenericBOListener != null) {
                this.applicationGenericBOListener.afterGetGenericBO(businessDetail, listener, result);
            }
            
            // If data is not pending, then make data persistent
            this.setDataPersistent(result);
            
            // Logging reads result.isDataPending(), so this line expects every execute or adapter
            // call to return a result object.
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "BO Detail request (", Long.toString(businessDetail.getRequestInitializationTime()), 
                             ") has been executed for BO with type '", businessDetail.getBOType(), "'. Result is ", 
                             result.isDataPending() ? "pending" : "NOT pending");
            // A pending result is returned unchanged; its BOs are marked persistent later in
            // ResultListener.onRetrieveSucceed once the data arrives.
            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    
    /**
     * Creates a new BO of the given type without any listener, so the whole creation happens
     * within this call.
     */
    @Override
    public MAFGenericBO createTransientBO(String boType) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "createTransientBO", "boType");
        try {
            MAFGenericBO result;
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeCreateTransientBO(boType)) {
                result = this.applicationGenericBOListener.executeCreateTransientBO(boType);
            } else if (this.dataSourceAdapter != null) {
                // The adapter is given a null listener, so no ResultListener wrapper takes part
                // and the created BO must already be in the returned result.
                MAFBOResult createResult = this.dataSourceAdapter.createTransientBusinessObject(boType, null);
                // The BO to return is the selected BO of the result's data list, not the list
                // itself.
                result = createResult.getResultData().getSelectedBO();
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            if (this.applicationGenericBOListener != null) {
                // The after-hook sees the created BO before it is marked persistent below.
                this.applicationGenericBOListener.afterCreateTransientBO(result);
            }
            
            // Make data persistent
            this.setDataPersistent(result);
            
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "Transient BO has been created with type '", boType, "'");
            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    
    /**
     * List read driven by a query; follows the same before / execute-or-adapter / after / persist
     * sequence as the detail read.
     */
    @Override
    public MAFBOResult getGenericBOList(MAFBusinessQuery query, 
                                        MAFGenericBOResultListener listener, Boolean forceReload) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getGenericBOList", "query", "listener", "forceReload");
        try {
            MAFBOResult result;
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeGetGenericBOList(query, listener, forceReload)) {
                result = 
                    this.applicationGenericBOListener.executeGetGenericBOList(query, new ResultListener(null, listener), forceReload);
            } else if (this.dataSourceAdapter != null) {
                // The adapter overload is picked by the static type of the request, here
                // MAFBusinessQuery.
                result = this.dataSourceAdapter.retrieveGenericBOList(query, new ResultListener(null, listener), forceReload);
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            
            if (this.applicationGenericBOListener != null) {
                this.applicationGenericBOListener.afterGetGenericBOList(query, listener, result);
            }
            
            // If data is not pending, then make data persistent
            this.setDataPersistent(result);
            
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "BO list query request (", Long.toString(query.getRequestInitializationTime()), 
                             ") has been executed for BOs with type '", query.getBOType(), "'. Result is ", 
                             result.isDataPending() ? "pending" : "NOT pending");
            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    
    /**
     * List read that follows a relation from another BO; identical flow to the query overload
     * apart from the request type.
     */
    @Override
    public MAFBOResult getGenericBOList(MAFBusinessRelation relation, 
                                        MAFGenericBOResultListener listener, Boolean forceReload) {
        
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getGenericBOList", "relation", "listener", "forceReload");
        try {
            MAFBOResult result;
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeGetGenericBOList(relation, listener, forceReload)) {
                result = 
                    this.applicationGenericBOListener.executeGetGenericBOList(relation, new ResultListener(null, listener), forceReload);
            } else if (this.dataSourceAdapter != null) {
                result = 
                    this.dataSourceAdapter.retrieveGenericBOList(relation, new ResultListener(null, listener), forceReload);
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            if (this.applicationGenericBOListener != null) {
                this.applicationGenericBOListener.afterGetGenericBOList(relation, listener, result);
            }

            // If data is not pending, then make data persistent
            this.setDataPersistent(result);

            // Relations are logged by relation id rather than BO type.
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "BO business relation request (", Long.toString(relation.getRequestInitializationTime()), 
                             ") has been executed for relation '", relation.getRelationId(), "'. Result is ", 
                             result.isDataPending() ? "pending" : "NOT pending");
            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
        
    }
    
    /**
     * List read for a business collection; identical flow to the other list overloads.
     */
    @Override
    public MAFBOResult getGenericBOList(MAFBusinessCollection collection, 
                                        MAFGenericBOResultListener listener, Boolean forceReload) {
        
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getGenericBOList", "collection", "listener", "forceReload");
        try {
        
            MAFBOResult result;
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeGetGenericBOList(collection, listener, forceReload)) {
                result = 
                    this.applicationGenericBOListener.executeGetGenericBOList(collection, new ResultListener(null, listener), 
                                                                              forceReload);
            } else if (this.dataSourceAdapter != null) {
                result = 
                    this.dataSourceAdapter.retrieveGenericBOList(collection, new ResultListener(null, listener), forceReload);
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            if (this.applicationGenericBOListener != null) {
                this.applicationGenericBOListener.afterGetGenericBOList(collection, listener, result);
            }

            // If data is not pending, then make data persistent
            this.setDataPersistent(result);
            
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "BO collection request (", Long.toString(collection.getRequestInitializationTime()), 
                             ") has been executed for BOs with type '", collection.getBOType(), 
                             "'. Result is ", result.isDataPending() ? "pending" : "NOT pending");
            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    
    /**
     * Inserts a BO; the ResultListener is given the BO so that the later success or failure
     * callback can finish or roll back its save state.
     */
    @Override
    public MAFBOResult insertGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "insertGenericBO", "genericBO", "listener");
        try {
            MAFBOResult result;
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeInsertGenericBO(genericBO, listener)) {
                // onStartSave is called before handing the BO off, so the save is already open
                // when onSaveSucceed or onSaveFailed arrives, even if the callback fires
                // synchronously inside the execute call.
                genericBO.onStartSave();
                result = this.applicationGenericBOListener.executeInsertGenericBO(genericBO, new ResultListener(genericBO, listener));
            } else if (this.dataSourceAdapter != null) {
                genericBO.onStartSave();
                result = this.dataSourceAdapter.insertGenericBO(genericBO, new ResultListener(genericBO, listener));
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            if (this.applicationGenericBOListener != null) {
                // On a successful insert the after-hook may fire twice: here with the returned
                // result, and again from ResultListener.onInsertSucceed with a null result.
                this.applicationGenericBOListener.afterInsertGenericBO(genericBO, listener, result);
            }

            // Make data persistent
            this.setDataPersistent(result);
            
            // Only the BO type is logged; unlike reads, writes carry no request initialization
            // time.
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "BO insertion request has been executed for BO with type '", genericBO.getBOType(), 
                             "'. Result is ", 
                             result.isDataPending() ? "pending" : "NOT pending");
            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }

    }
    
    /**
     * Updates an existing BO; follows the insert flow, with onStartSave before the hand-off and
     * the BO tracked by the ResultListener.
     */
    @Override
    public MAFBOResult updateGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "updateGenericBO", "genericBO", "listener");
        try {
            MAFBOResult result;
            
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeUpdateGenericBO(genericBO, listener)) {
                // As for an insert, the save is started before the request is handed off.
                genericBO.onStartSave();
                result = this.applicationGenericBOListener.executeUpdateGenericBO(genericBO, new ResultListener(genericBO, listener));
            } else if (this.dataSourceAdapter != null) {
                genericBO.onStartSave();
                // The adapter branch opens the save the same way as the listener branch, so save
                // state is consistent whichever handler runs.
                result = this.dataSourceAdapter.updateGenericBO(genericBO, new ResultListener(genericBO, listener));
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            if (this.applicationGenericBOListener != null) {
                this.applicationGenericBOListener.afterUpdateGenericBO(genericBO, listener, result);
            }

            // Make data persistent
            this.setDataPersistent(result);
            
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "BO update request has been executed for BO with type '", genericBO.getBOType(), 
                             "'. Result is ", result.isDataPending() ? "pending" : "NOT pending");
            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }

    }
    
    /**
     * Deletes a BO; unlike insert and update no save is started, and a successful delete instead
     * clears the BO's id in the callback.
     */
    @Override
    public MAFBOResult deleteGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "deleteGenericBO", "genericBO", "listener");
        try {
            MAFBOResult result;
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeDeleteGenericBO(genericBO, listener)) {
                result = 
                this.applicationGenericBOListener.executeDeleteGenericBO(genericBO, new ResultListener(genericBO, listener));
            } else if (this.dataSourceAdapter != null) {
                result = this.dataSourceAdapter.deleteGenericBO(genericBO, new ResultListener(genericBO, listener));
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            if (this.applicationGenericBOListener != null) {
                // As for inserts, the after-hook is also called from onDeleteSucceed with a null
                // result when the deletion is reported.
                this.applicationGenericBOListener.afterDeleteGenericBO(genericBO, listener, result);
            }

            // Make data persistent
            this.setDataPersistent(result);
            
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "BO delete request has been executed for BO with type '", genericBO.getBOType(), 
                             "'. Result is ", result.isDataPending() ? "pending" : "NOT pending");
            return result;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }

    }
    
    /**
     * Cancels an outstanding request; there is no result, so nothing is marked persistent and the
     * log only shows the request time.
     */
    @Override
    public void cancelRequest(MAFBusinessRequest businessRequest) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "cancelRequest", "businessRequest");
        try {
            if (this.applicationGenericBOListener != null && 
                this.applicationGenericBOListener.beforeCancelRequest(businessRequest)) {
                // The listener's cancelRequest is used when its before-hook claims the cancel;
                // otherwise the adapter cancels.
                this.applicationGenericBOListener.cancelRequest(businessRequest);
            } else if (this.dataSourceAdapter != null) {
                this.dataSourceAdapter.cancelRequest(businessRequest);
            } else {
                throw new MAFDataException("No valid Data Source Adapter has been found");
            }
            if (this.applicationGenericBOListener != null) {
                this.applicationGenericBOListener.afterCancelRequest(businessRequest);
            }
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                             "Request (", Long.toString(businessRequest.getRequestInitializationTime()), 
                             ") has been requested to be cancelled");
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    
    /**
     * Internal implementation of the results listener. Updates the state of the saved BO and
     * forwards the results to the given listener and the application listener.
     */
    class ResultListener implements MAFGenericBOResultListener {
        
        /**
         * Tag for the callback methods; every callback logs under it, although several pass a
         * method name to logEntering that differs from the callback's own.
         */
        private static final String _MAF_LOGGER_TAG = 
            "MAFExt.MAFGenericBOResultListener.ResultListener";
        
        /**
         * The BO whose save or delete this wrapper finishes; it is null for read requests, whose
         * callbacks never use it.
         */
        private final MAFGenericBO bo;
        /**
         * Caller's listener, which may be null; every forward checks it first.
         */
        private final MAFGenericBOResultListener listener;
                
        /**
         * Both values are fixed for the wrapper's lifetime, and one wrapper is created per
         * request.
         */
        public ResultListener(MAFGenericBO bo, MAFGenericBOResultListener listener) {
            this.bo = bo;
            this.listener = listener;
        }
                
        /**
         * Success of a delete: clears the tracked BO's id, forwards to the caller, then tells the
         * application listener.
         */
        @Override
        public void onDeleteSucceed(MAFGenericBO genericBO) {
            MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
            long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onDeleteSucceed", "genericBO");
            try {
                // The id is cleared on the BO captured at request time, which need not be the same
                // object as the reported genericBO.
                bo.setBOId(null);
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                                 "Delete request has been Succeeded for BO with type '", 
                                 genericBO.getBOType(), "'");
                if (listener != null) {
                    listener.onDeleteSucceed(genericBO);
                }
                // The after-hook receives a null result here because the callback carries no
                // MAFBOResult.
                if (applicationGenericBOListener != null) {
                    applicationGenericBOListener.afterDeleteGenericBO(genericBO, listener, null);
                }
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                                 "Delet request has been Succeeded for Bo with type '", 
                                 genericBO.getBOType(), "'");
            } finally {
                mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Failure of a delete leaves the tracked BO untouched, since no save was started for it;
         * only the caller's listener is told and the application listener is not.
         */
        @Override
        public void onDeleteFailed(MAFException exception, MAFGenericBO genericBO) {
            MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
            long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onDeleteFailed", "genericBO");
            try {
                mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, 
                                 exception, 11L, 
                                 "Delete request has been FAILED for BO with type '", 
                                 genericBO.getBOType(), "'");
                if (listener != null) {
                    listener.onDeleteFailed(exception, genericBO);
                }
            } finally {
                mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Success of an insert: closes the save on the tracked BO with the BO reported by the data
         * source, then notifies the caller and the application listener.
         */
        @Override
        public void onInsertSucceed(MAFGenericBO genericBO) {
            MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
            long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onDeleteSucceed", "genericBO");
            try {
                // Unlike the update callback, the reported BO is always passed, even when it is
                // the very object that was saved.
                bo.onSaveSucceed(genericBO);
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                                 "Insert request has been Succeeded for BO with type '", 
                                 genericBO.getBOType(), "'");
                if (listener != null) {
                  listener.onInsertSucceed(genericBO);
                }
                if (applicationGenericBOListener != null) {
                    applicationGenericBOListener.afterInsertGenericBO(genericBO, listener, null);
                }
            } finally {
                mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Failure of an insert: rolls back the save opened before the hand-off, then forwards the
         * exception to the caller only.
         */
        @Override
        public void onInsertFailed(MAFException exception, MAFGenericBO genericBO) {
            MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
            long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onDeleteSucceed", "genericBO");
            try {
                // Must follow the onStartSave done in insertGenericBO; the application listener is
                // not called on failure.
                bo.onSaveFailed();
                mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, 
                                 exception, 11L, 
                                 "Insert request has been FAILED for BO with type '", 
                                 genericBO.getBOType(), "'");
                if (listener != null) {
                  listener.onInsertFailed(exception, genericBO);
                }
            } finally {
                mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Success of an update: closes the save on the tracked BO and notifies both listeners.
         */
        @Override
        public void onUpdateSucceed(MAFGenericBO genericBO) {
            MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
            long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onDeleteSucceed", "genericBO");
            try {
                // A source that reports the saved BO itself has no other data to give, so the
                // saved values become the persistent ones.
                bo.onSaveSucceed(genericBO != bo ? genericBO : null);
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                                 "Update request has been Succeeded for BO with type '", 
                                 genericBO.getBOType(), "'");
                if (listener != null) {
                  listener.onUpdateSucceed(genericBO);
                }
                if (applicationGenericBOListener != null) {
                    // As with inserts, the after-hook gets a null result since none exists at
                    // callback time.
                    applicationGenericBOListener.afterUpdateGenericBO(genericBO, listener, null);
                }
            } finally {
                mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Failure of an update: rolls back the open save on the tracked BO and forwards only to
         * the caller.
         */
        @Override
        public void onUpdateFailed(MAFException exception, MAFGenericBO genericBO) {
            MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
            long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onDeleteSucceed", "genericBO");
            try {
                bo.onSaveFailed();
                mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, 
                                 exception, 11L, 
                                 "Update request has been FAILED for BO with type '", 
                                 genericBO.getBOType(), "'");
                if (listener != null) {
                  listener.onUpdateFailed(exception, genericBO);
                }
            } finally {
                mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Delivery of a pending read: the BOs are marked persistent first, so the caller's
         * listener already sees them in that state.
         */
        @Override
        public void onRetrieveSucceed(MAFGenericBOList resultFeed, MAFBusinessRequest request) {
            MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
            long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onDeleteSucceed", "genericBO");
            try {
                // This finishes the persistence step that the synchronous path skipped because the
                // result was still pending.
                setDataPersistent(resultFeed);
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, 
                                 "Business Request (", 
                                 Long.toString(request.getRequestInitializationTime()),
                                 ") has been Succeeded");
                if (listener != null) {
                  listener.onRetrieveSucceed(resultFeed, request);
                }
                if (applicationGenericBOListener != null) {
                    // Only query requests reach the application after-hook here, wrapped in a new
                    // MAFBOResult; relation and collection requests reach the caller's listener
                    // alone.
                    if (request instanceof MAFBusinessQuery) {
                      applicationGenericBOListener.afterGetGenericBOList((MAFBusinessQuery) request, 
                                                                                               listener,
                                                                                               new MAFBOResult(resultFeed));
                    }
                }
            } finally {
                mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Failure of a read: nothing is persisted, the warning logs the request time, and only the
         * caller's listener is told.
         */
        @Override
        public void onRetrieveFailed(MAFException exception, MAFBusinessRequest request) {
            MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
            long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onDeleteSucceed", "genericBO");
            try {
                mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, 
                                 exception, 11L, 
                                 "Business Request (", 
                                 Long.toString(request.getRequestInitializationTime()),
                                 ") has been FAILED");
                if (listener != null) {
                  listener.onRetrieveFailed(exception, request);
                }
            } finally {
                mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }
    }
    
    /**
     * Set BO as persistent, if result is not pending
     * @param boResult BO Result which contains BO to set as persistent
     */
    private void setDataPersistent(final MAFBOResult boResult) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setDataPersistent", "boResult");
        try {
            // A pending result holds no final data yet; its BOs are marked persistent in
            // onRetrieveSucceed instead.
            if (!boResult.isDataPending()) {
                setDataPersistent(boResult.getResultData());
            }
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    
    /**
     * Sets all BOs of the collection as persistent
     * @param data BO collection to set as persistent
     */
    private void setDataPersistent(final MAFGenericBOList data) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setDataPersistent", "data");
        try {
            // Each BO in the list is marked in turn; an empty list does nothing.
            for (MAFGenericBO bo : data) {
                setDataPersistent(bo);
            }
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    
    /**
     * Sets single BO as persistent
     * @param bo BO to set as persistent
     */
    private void setDataPersistent(final MAFGenericBO bo) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setDataPersistent", "bo");
        try {
            // Opens a save only so it can be closed at once, which gives already stored BOs the
            // same state as a finished save.
            bo.onStartSave();
            // A null argument carries no new data, so the BO's current values become the
            // persistent ones, as the comment in onUpdateSucceed explains.
            bo.onSaveSucceed(null);
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    
    /**
     * Replaces the fallback handler for every later operation; wrappers already handed out are not
     * affected, since they never use the adapter.
     */
    public void setDataSourceAdapter(MAFDataSourceAdapter dataSourceAdapter) {
        this.dataSourceAdapter = dataSourceAdapter;
    }
}
