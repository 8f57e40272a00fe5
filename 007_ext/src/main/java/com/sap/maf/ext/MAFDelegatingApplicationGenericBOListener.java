/*
 * Wraps another generic business-object listener and forwards each hook call to it. For the list,
 * insert, update and delete hooks it opens a performance interaction step and interval when an
 * agent is present, logs entry, calls the wrapped listener, then in a finally block logs exit and
 * closes the timings. A MAFException goes to the optional application error listener; in the
 * before hooks a true answer turns it into a false result, while the execute and after hooks
 * always rethrow it. The transient-object, single-object and cancel hooks are forwarded unchanged,
 * without timing, logging or error reporting.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationGenericBOListener;
import com.sap.maf.ext.api.MAFBOResult;
import com.sap.maf.ext.api.MAFBusinessCollection;
import com.sap.maf.ext.api.MAFBusinessDetail;
import com.sap.maf.ext.api.MAFBusinessQuery;
import com.sap.maf.ext.api.MAFBusinessRelation;
import com.sap.maf.ext.api.MAFBusinessRequest;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOResultListener;
import com.sap.maf.ext.api.MAFPerformanceAgent;

/**
 * This class is a wrapper for the MAFApplicationGenericBOListener and will do the following additional tasks :
 *  - performance
 *  - logging
 *  - exception handling
 */

class MAFDelegatingApplicationGenericBOListener implements MAFApplicationGenericBOListener {

  /**
   * Tag passed to every logEntering and logExiting call in this class, identifying which wrapper
   * produced the log entries.
   */
  private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDelegatingApplicationGenericBOListener";

  /**
   * The wrapped listener that does the real work; every hook calls it with no null check, so it
   * must be non-null, and being final it cannot be swapped after construction.
   */
  private final MAFApplicationGenericBOListener genericBOListener;
  /**
   * Optional timing sink; when null every hook skips both the start and the stop calls, which
   * keeps starts and stops paired because nothing in this class reassigns the field.
   */
  private MAFPerformanceAgent performanceAgent;
  /**
   * Optional error callback. Its boolean answer matters only in the before hooks, where true means
   * the error is handled; the execute and after hooks call it for notification and ignore what it
   * returns.
   */
  private MAFApplicationErrorListener appErrorListener;
  
  /**
   * MAFDelegatingApplicationGenericBOListener constructor
   * @param genericBOListener Implementation of MAFApplicationGenericBOListener
   */
  public MAFDelegatingApplicationGenericBOListener(MAFApplicationGenericBOListener genericBOListener, MAFPerformanceAgent performanceAgent, MAFApplicationErrorListener appErrorListener) {
    // All three references are stored as given; only the wrapped listener is required, while the
    // agent and error listener may be null because every use of them is guarded.
    this.genericBOListener = genericBOListener;
    this.performanceAgent = performanceAgent;
    this.appErrorListener = appErrorListener;
  }
  
  /**
   * Query-based before hook. The wrapped listener's boolean is returned unchanged unless a
   * MAFException occurs; then the error listener decides between a false result and a rethrow.
   * Example: onError returns true, so the caller gets false; onError returns false, or no error
   * listener is set, so the exception propagates.
   */
  @Override
  public boolean beforeGetGenericBOList(MAFBusinessQuery query, MAFGenericBOResultListener listener, Boolean forceReload) {
    // Timing starts before logging and before the try, so the finally block below closes both the
    // step and the interval on every way out of the try: normal return, handled error or thrown
    // exception.
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList", 0);
    }
    // Passes the method name and the names of its parameters as strings, not the argument values;
    // the id it returns is handed to logExiting in the finally block so entry and exit can be
    // matched.
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"beforeGetGenericBOList", "query", "listener","forceReload");
    try {
      // forceReload is passed on as the boxed Boolean it arrived as, so a null value reaches the
      // wrapped listener unchanged.
      return genericBOListener.beforeGetGenericBOList(query, listener, forceReload);
    } catch (MAFException e) {
      // onError is called only when an error listener exists, and its true answer means the error
      // was dealt with.
      if (appErrorListener != null && appErrorListener.onError(e)) {
        // Converts the handled error into a false result, the same value the wrapped listener
        // could have returned itself; the finally block still runs before the caller sees it.
        return false;
      } else {
        // Rethrows the original exception object, keeping its stack trace, when there is no error
        // listener or it answered false.
        throw e;
      }
    } finally {
      // Exit logging comes first in the finally block and uses the id from logEntering, so it runs
      // whether the hook returned, converted an error to false, or rethrew.
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        // The stop names must match the start names exactly, including the interaction step suffix
        // on the step name, since those strings are the only link between each start and stop
        // call.
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList");
      }
    }
  }

  /**
   * Query-based execute hook; returns the wrapped listener's MAFBOResult as is. Unlike the before
   * hooks it has no fallback value, so a MAFException is reported to the error listener and then
   * always rethrown.
   */
  @Override
  public MAFBOResult executeGetGenericBOList(MAFBusinessQuery query, MAFGenericBOResultListener listener, Boolean forceReload) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"executeGetGenericBOList", "query", "listener", "forceReload");
    try {
      return genericBOListener.executeGetGenericBOList(query, listener, forceReload);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        // The boolean from onError is discarded here; whatever the error listener answers, the
        // exception still propagates.
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList");
      }
    }
  }

  /**
   * Query-based after hook with no return value; passes query, listener and result to the wrapped
   * listener untouched, and errors follow the same notify-then-rethrow path as the execute hooks.
   */
  @Override
  public void afterGetGenericBOList(MAFBusinessQuery query, MAFGenericBOResultListener listener, MAFBOResult result) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"afterGetGenericBOList", "query", "listener", "result");
    try {
      genericBOListener.afterGetGenericBOList(query, listener, result);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList");
      }
    }
  }

  /**
   * Relation-based overload of the before list hook. It times under the same step and interval
   * names as the query and collection overloads, so all three are measured under one name; only
   * the logged parameter names, relation here, tell them apart.
   */
  @Override
  public boolean beforeGetGenericBOList(MAFBusinessRelation relation, MAFGenericBOResultListener listener, Boolean forceReload) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"beforeGetGenericBOList", "relation","listener", "forceReload");
    try {
      return genericBOListener.beforeGetGenericBOList(relation, listener, forceReload);
    } catch (MAFException e) {
      if (appErrorListener != null && appErrorListener.onError(e)) {
        return false;
      } else {
        throw e;
      }
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList");
      }
    }
  }

  /**
   * Relation-based execute hook; same notify-then-rethrow handling and the same timing names as
   * the query version.
   */
  @Override
  public MAFBOResult executeGetGenericBOList(MAFBusinessRelation relation, MAFGenericBOResultListener listener, Boolean forceReload) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"executeGetGenericBOList", "relation", "listener", "forceReload");
    try {
      return genericBOListener.executeGetGenericBOList(relation, listener, forceReload);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList");
      }    }
  }

  /**
   * Relation-based after hook; forwards relation, listener and result, reporting a MAFException to
   * the error listener before rethrowing it.
   */
  @Override
  public void afterGetGenericBOList(MAFBusinessRelation relation, MAFGenericBOResultListener listener, MAFBOResult result) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"afterGetGenericBOList", "relation","listener", "result");
    try {
      genericBOListener.afterGetGenericBOList(relation, listener, result);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList");
      }
    }
  }

  /**
   * Collection-based before hook, the third overload sharing timing names with the query and
   * relation versions. Example: the wrapped listener throws, onError returns true, so the caller
   * receives false while the exit log and timing stops still run.
   */
  @Override
  public boolean beforeGetGenericBOList(MAFBusinessCollection collection, MAFGenericBOResultListener listener, Boolean forceReload) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"beforeGetGenericBOList", "collection", "listener", "forceReload");
    try {
      return genericBOListener.beforeGetGenericBOList(collection, listener, forceReload);
    } catch (MAFException e) {
      if (appErrorListener != null && appErrorListener.onError(e)) {
        return false;
      } else {
        throw e;
      }
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener beforeGetGenericBOList");
      }
    }
  }

  /**
   * Collection-based execute hook; the wrapped listener's result is returned directly, and a
   * MAFException is never turned into a null or default result here.
   */
  @Override
  public MAFBOResult executeGetGenericBOList(MAFBusinessCollection collection, MAFGenericBOResultListener listener, Boolean forceReload) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"executeGetGenericBOList", "collection", "listener", "forceReload");
    try {
      return genericBOListener.executeGetGenericBOList(collection, listener, forceReload);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener executeGetGenericBOList");
      }
    }
  }

  /**
   * Collection-based after hook; logs collection, listener and result as parameter names and
   * otherwise mirrors the other after hooks.
   */
  @Override
  public void afterGetGenericBOList(MAFBusinessCollection collection, MAFGenericBOResultListener listener, MAFBOResult result) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"afterGetGenericBOList", "collection","listener", "result");
    try {
      genericBOListener.afterGetGenericBOList(collection, listener, result);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener afterGetGenericBOList");
      }
    }
  }

  /**
   * Before hook for inserting one generic business object. Like the other before hooks it is the
   * only kind of hook where an error can be absorbed: a MAFException with an error listener that
   * returns true yields false instead of an exception.
   */
  @Override
  public boolean beforeInsertGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener beforeInsertGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener beforeInsertGenericBO", 0);
    }
    // Insert, update and delete hooks log genericBO and listener as parameter names; their after
    // hooks add result.
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"beforeInsertGenericBO", "genericBO", "listener");
    try {
      return genericBOListener.beforeInsertGenericBO(genericBO, listener);
    } catch (MAFException e) {
      if (appErrorListener != null && appErrorListener.onError(e)) {
        return false;
      } else {
        throw e;
      }
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener beforeInsertGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener beforeInsertGenericBO");
      }
    }
  }

  /**
   * Execute hook for inserts; returns the wrapped listener's MAFBOResult and rethrows any
   * MAFException after notifying the error listener, if one is set.
   */
  @Override
  public MAFBOResult executeInsertGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener executeInsertGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener executeInsertGenericBO", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"executeInsertGenericBO", "genericBO", "listener");
    try {
      return genericBOListener.executeInsertGenericBO(genericBO, listener);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener executeInsertGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener executeInsertGenericBO");
      }
    }
  }

  /**
   * After hook for inserts; it has nothing to return, so there is no value to fall back on and a
   * MAFException is always rethrown.
   */
  @Override
  public void afterInsertGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener, MAFBOResult result) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener afterInsertGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener afterInsertGenericBO", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"afterInsertGenericBO", "genericBO","listener", "result");
    try {
      genericBOListener.afterInsertGenericBO(genericBO, listener, result);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener afterInsertGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener afterInsertGenericBO");
      }
    }
  }

  /**
   * Before hook for updates, with the same outcomes as the other before hooks: no error gives the
   * wrapped result, a handled error gives false, and an unhandled error or a missing error
   * listener gives a rethrow.
   */
  @Override
  public boolean beforeUpdateGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener beforeUpdateGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener beforeUpdateGenericBO", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"beforeUpdateGenericBO", "genericBO", "listener");
    try {
      return genericBOListener.beforeUpdateGenericBO(genericBO, listener);
    } catch (MAFException e) {
      if (appErrorListener != null && appErrorListener.onError(e)) {
        return false;
      } else {
        throw e;
      }
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener beforeUpdateGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener beforeUpdateGenericBO");
      }
    }
  }

  /**
   * Execute hook for updates; the timing names carry the method name, so update timings stay
   * separate from insert and delete timings.
   */
  @Override
  public MAFBOResult executeUpdateGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener executeUpdateGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener executeUpdateGenericBO", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"executeUpdateGenericBO", "genericBO", "listener");
    try {
      return genericBOListener.executeUpdateGenericBO(genericBO, listener);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener executeUpdateGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener executeUpdateGenericBO");
      }
    }
  }

  /**
   * After hook for updates, forwarding the object, listener and result unchanged.
   */
  @Override
  public void afterUpdateGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener, MAFBOResult result) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener afterUpdateGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener afterUpdateGenericBO", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"afterUpdateGenericBO", "genericBO", "listener","result");
    try {
      genericBOListener.afterUpdateGenericBO(genericBO, listener, result);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener afterUpdateGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener afterUpdateGenericBO");
      }
    }
  }

  /**
   * Before hook for deletes; the false returned for a handled error looks, to the caller, exactly
   * like a false returned by the wrapped listener itself.
   */
  @Override
  public boolean beforeDeleteGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener beforeDeleteGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener beforeDeleteGenericBO", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"beforeDeleteGenericBO", "genericBO", "listener");
    try {
      return genericBOListener.beforeDeleteGenericBO(genericBO, listener);
    } catch (MAFException e) {
      if (appErrorListener != null && appErrorListener.onError(e)) {
        return false;
      } else {
        throw e;
      }
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener beforeDeleteGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener beforeDeleteGenericBO");
      }
    }
  }

  /**
   * Execute hook for deletes; the same notify-then-rethrow handling applies.
   */
  @Override
  public MAFBOResult executeDeleteGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener executeDeleteGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener executeDeleteGenericBO", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"executeDeleteGenericBO", "genericBO", "listener");
    try {
      return genericBOListener.executeDeleteGenericBO(genericBO, listener);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener executeDeleteGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener executeDeleteGenericBO");
      }
    }
  }

  /**
   * After hook for deletes, the last of the instrumented hooks; the hooks below it forward calls
   * directly.
   */
  @Override
  public void afterDeleteGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener listener, MAFBOResult result) {
    if (performanceAgent != null) {
      performanceAgent.startInteractionStep("MAFDelegatingApplicationGenericBOListener afterDeleteGenericBO interaction step");
      performanceAgent.startInterval("MAFDelegatingApplicationGenericBOListener afterDeleteGenericBO", 0);
    }
    long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,"afterDeleteGenericBO", "genericBO", "listener","result");
    try {
      genericBOListener.afterDeleteGenericBO(genericBO, listener, result);
    } catch (MAFException e) {
      if (appErrorListener != null) {
        appErrorListener.onError(e);
      }
      throw e;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
      if (performanceAgent != null) {
        performanceAgent.stopInteractionStep("MAFDelegatingApplicationGenericBOListener afterDeleteGenericBO interaction step");
        performanceAgent.stopInterval("MAFDelegatingApplicationGenericBOListener afterDeleteGenericBO");
      }
    }
  }

  /**
   * Plain forwarding of the transient-object hooks: no timing, no logging and no error listener,
   * so any exception from the wrapped listener reaches the caller directly and is not reported to
   * the error listener.
   */
  @Override
  public boolean beforeCreateTransientBO(String boType) {
    return genericBOListener.beforeCreateTransientBO(boType);
  }

  @Override
  public MAFGenericBO executeCreateTransientBO(String boType) {
    return genericBOListener.executeCreateTransientBO(boType);
  }

  @Override
  public void afterCreateTransientBO(MAFGenericBO transientBO) {
    genericBOListener.afterCreateTransientBO(transientBO);
  }

  /**
   * The single-object get hooks forward detail, listener and forceReload or result as given,
   * without the instrumentation the list hooks have.
   */
  @Override
  public boolean beforeGetGenericBO(MAFBusinessDetail detail, MAFGenericBOResultListener listener, Boolean forceReload) {
    return genericBOListener.beforeGetGenericBO(detail, listener, forceReload);
  }

  @Override
  public MAFBOResult executeGetGenericBO(MAFBusinessDetail detail, MAFGenericBOResultListener listener, Boolean forceReload) {
    return genericBOListener.executeGetGenericBO(detail, listener, forceReload);
  }

  @Override
  public void afterGetGenericBO(MAFBusinessDetail detail, MAFGenericBOResultListener listener, MAFBOResult result) {
    genericBOListener.afterGetGenericBO(detail, listener, result);
  }

  /**
   * Cancel hooks are forwarded the same way; the boolean from beforeCancelRequest is returned
   * exactly as the wrapped listener gives it.
   */
  @Override
  public boolean beforeCancelRequest(MAFBusinessRequest businessRequest) {
    return genericBOListener.beforeCancelRequest(businessRequest);
  }

  /**
   * cancelRequest and afterCancelRequest return nothing and add no handling of their own.
   */
  @Override
  public void cancelRequest(MAFBusinessRequest businessRequest) {
    genericBOListener.cancelRequest(businessRequest);
  }

  @Override
  public void afterCancelRequest(MAFBusinessRequest businessRequest) {
    genericBOListener.afterCancelRequest(businessRequest);
  }

}
