/*
 * Runs a list of actions for a tile controller, finishing short actions on the calling thread and
 * moving the rest to a shared worker pool once a long-running action is reached. performActions
 * either hands the whole list to the parent controller, when every action is delegated, or walks
 * one ListIterator through executeActions. That walk happens first on the caller and then, from
 * the first long-running action on, on a pool thread that reuses the same iterator. A per-thread
 * marker tells executeActions which thread it is on. Delegated single actions go to the parent,
 * and a latch-based listener turns the parent's callbacks into a blocking result.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActionExecutor;
import com.sap.maf.ext.api.MAFActionInfo;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFPerformProgressListener;
import com.sap.maf.ext.api.MAFPerformResult;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileController;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Default action executor implementation.
 */
public final class MAFDefaultActionExecutor implements MAFActionExecutor {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultActionExecutor";

    /**
     * One cached pool serves every executor instance; it starts threads on demand and reuses idle
     * ones, so several deferred runs can proceed at once.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Holds three states per thread and per executor. Null means no performActions call of this
     * executor is active on the thread, false marks the calling thread inside an entry call, and
     * true marks a pool thread running the deferred part. executeActions unboxes it, so it must be
     * set before that method runs.
     */
    private final ThreadLocal<Boolean> workerThreadMarker = new ThreadLocal<Boolean>();

    /**
     * Source of action metadata, of local action execution and of the parent controller used for
     * delegation.
     */
    private final MAFTileController tileController;

    /**
     * Null when built with the first constructor; each use checks for null first, and the run
     * still stops on the error either way.
     */
    private final MAFApplicationErrorListener errorListener;

    /**
     * Creates a new instance of a default action executor without application error listener.
     *
     * @param tileController
     *            The corresponding tile controller instance.
     */
    public MAFDefaultActionExecutor(MAFTileController tileController) {
        this.tileController = tileController;
        this.errorListener = null;
    }

    /**
     * Creates a new instance of a default action executor.
     *
     * @param tileController
     *            The corresponding tile controller instance.
     * @param errorListener
     *            The application error listener instance.
     */
    public MAFDefaultActionExecutor(MAFTileController tileController, MAFApplicationErrorListener errorListener) {
        this.tileController = tileController;
        this.errorListener = errorListener;
    }

    /**
     * Returns at once with the result of the actions run on the calling thread. If a long-running
     * action remains, the result is marked running and the listener later receives
     * onPerformSuccess or onPerformFailed from the pool thread. When nothing is deferred, this
     * executor does not call the listener itself.
     */
    public MAFPerformResult performActions(final MAFActivityState activityState, final List<MAFAction> actions,
                                           final String eventId, final String sourceElementId, final Object sourceElement, final MAFTile tile,
                                           final MAFPerformProgressListener listener) {

        // ensure logger tracing activated
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
            "MAFDefaultActionExecutor.performActions(activityState, actions, eventId, sourceElementId, sourceElement, tile, listener)'");
        try {
    
            // Check if all actions are delegated to parent controller.
    
            MAFTileController parentController = this.tileController.getParentController();
            // Whole-list delegation is tried only with a parent and a non-empty list; an empty
            // list falls through to executeActions, which finds nothing to run and returns true.
            if (parentController != null && !actions.isEmpty()) {
                boolean delegateAll = true;
                for (MAFAction action : actions) {
                    final MAFActionInfo actionInfo = getActionInfo(action, activityState, eventId, sourceElementId, sourceElement, tile);
                    // One unknown or non-delegated action is enough to keep the whole list local;
                    // delegated actions in it are then forwarded one by one inside executeActions.
                    if (actionInfo == null || !actionInfo.delegated) {
                        delegateAll = false;
                        break;
                    }
                }
    
                // Delegate execution of all actions to parent controller, if all actions are delegated to parent
                if (delegateAll) {
                    // The parent's result and its listener callbacks replace this executor's own,
                    // and no marker is set on this path.
                    return parentController.performActions(activityState, actions, eventId, sourceElementId, sourceElement, tile, listener);
                }
            }
    
            // The single iterator carries progress across threads: the caller's pass leaves it
            // positioned at the first long-running action, and the pool thread continues from
            // there.
            final ListIterator<MAFAction> itActions = actions.listIterator();
            // An entry call is the first performActions of this executor on the current thread; a
            // nested call on the same thread sees the marker already set and does not own it.
            final boolean entryInvocation = this.workerThreadMarker.get() == null;
            if (entryInvocation) {
                this.workerThreadMarker.set(false);
            }
            final MAFDefaultPerformResult performResult = new MAFDefaultPerformResult();
            try {
                // Returns false as soon as an action is unknown, fails, or its delegation is
                // interrupted. True means either every action ran or the run stopped before a
                // long-running action.
                final boolean success = executeActions(entryInvocation, activityState, eventId, sourceElementId, sourceElement, tile, listener, itActions,
                                                       performResult);
    
                // Both conditions are needed: a failure ends the run without a pool thread, and
                // true with an exhausted iterator means every action already finished here.
                if (success && itActions.hasNext()) {
    
                    // Set before the task is submitted, so the result returned below already shows
                    // the run as ongoing.
                    performResult.setRunning(true);
    
                    // The task captures the iterator, the listener and the caller's result; after
                    // submitting, the caller only returns and does not move the iterator again.
                    threadPool.execute(new Runnable() {
    
                        public void run() {
                            // ensure logger tracing activated
                            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
                            final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                                "'MAFDefaultActionExecutor.performActions(...).new Runnable() {...}.run()'");
                            try {
                                // Marks the pool thread so executeActions runs long-running
                                // actions inline instead of deferring them again.
                                MAFDefaultActionExecutor.this.workerThreadMarker.set(true);

                                // The worker result is built from the caller's result, and the
                                // rest of the run records into it, not into the result already
                                // returned to the caller.
                                MAFDefaultPerformResult workerResult = new MAFDefaultPerformResult(performResult);

                                // entryInvocation is the caller's value, so per-action listener
                                // updates are sent only when the deferral came from an entry call.
                                boolean success = executeActions(entryInvocation, activityState, eventId, sourceElementId, sourceElement, tile, listener,
                                                                 itActions,
                                                                 workerResult);
    
                                if (listener != null) {
                                    // plug off developer's code
                                    logger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                                        "----X) Possible exiting MAF Extensibility at 'void MAFDefaultActionExecutor.performActions(...).new Runnable() {...}.run()'");
                                    try {
                                        // One final callback, chosen by whether the remaining
                                        // actions all succeeded.
                                        if (success) {
                                            listener.onPerformSuccess(workerResult);
                                        } else {
                                            listener.onPerformFailed(workerResult);
                                        }

                                    // plug in again
                                    } finally {
                                        logger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                                            "X----) Possible returning to MAF Extensibility at 'void MAFDefaultActionExecutor.performActions(...).new Runnable() {...}.run()'");
                                    }
                                }
                            } finally {
                                // ensure logger tracing completed
                                logger.logExiting(_MAF_LOGGER_TAG, lId);
                            }
                        }
    
                    });
                }
    
                // Returned before the pool thread finishes; when it is marked running, the final
                // state arrives only through the listener.
                return performResult;

            } finally {
                // Only the entry call clears the marker, returning the thread to the no-call-active
                // state, also when an action throws; nested calls leave it for the outer call.
                if (entryInvocation) {
                    this.workerThreadMarker.set(null);
                }
            }

        } finally {
            // ensure logger tracing completed
            logger.logExiting(_MAF_LOGGER_TAG , lId);
        }
    }

    /**
     * Runs actions from the iterator until it is exhausted, an action fails, or, off the pool
     * thread, a long-running action is reached. Returns false on failure and true otherwise,
     * recording each finished action with its error, or null, in the given result.
     */
    private boolean executeActions(final boolean entryInvocation, final MAFActivityState activityState, final String eventId,
                                   final String sourceElementId, final Object sourceElement, final MAFTile tile,
                                   final MAFPerformProgressListener listener,
                                   final ListIterator<MAFAction> itActions, final MAFDefaultPerformResult performResult) {

        // ensure logger tracing activated
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
            "MAFDefaultActionExecutor.executeActions(entryInvocation, activityState, eventId, sourceElementId, sourceElement, tile, listener, itActions, performResult)'");
        try {
            // Unboxes the marker, so this method may only run on a thread where performActions or
            // the pool task has set it.
            final boolean isWorkerThread = this.workerThreadMarker.get().booleanValue();

            // remember whether the last processed action was long running
            boolean previousLongRunning = false;

            // process all remaining actions
            while (itActions.hasNext()) {
                final MAFAction action = itActions.next();
                final String actionId = action.getId();

                final MAFActionInfo actionInfo = getActionInfo(action, activityState, eventId, sourceElementId, sourceElement, tile);
                // An unknown action stops the run. It is not recorded in the result, the iterator
                // has already moved past it, and the caller only sees false.
                if (actionInfo == null) {
                    if (this.errorListener != null) {
                        this.errorListener.onError(new MAFLogicException("Unknown action: " + actionId));
                    }
                    return false;
                }

                final boolean longRunning = actionInfo.longRunning;

                // On the caller thread a long-running action is not run here; it is marked running
                // and left for the pool thread.
                if (!isWorkerThread && longRunning) {
                    // push long running action execution to worker thread

                    performResult.markRunningAction(actionId);
                    // Stepping back makes the pool thread start with this action. Example with
                    // short A, long B, short C: the caller runs and records A, marks B running,
                    // steps back before B and returns true. The pool thread then runs B, sends an
                    // update for it, runs C and reports success.
                    itActions.previous();
                    return true;
                }

                // On the pool thread every action is marked running before it starts, including
                // short ones.
                if (isWorkerThread) {
                    // mark action as 'running'

                    performResult.markRunningAction(actionId);
                }

                // previousLongRunning holds the previous action's longRunning value, so this
                // fires before the second and later of consecutive long-running actions; it starts
                // false in every call, so never for the first action a call runs.
                if (entryInvocation && previousLongRunning && longRunning && listener != null) {
                    // invoke listener when we switch worker thread

                    // plug off developer's code
                    logger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                        "----X) Possible exiting MAF Extensibility at 'boolean MAFDefaultActionExecutor.executeActions(entryInvocation, activity, eventId, sourceElementId, sourceElement, tile, listener, itActions, performResult)'");
                    try {
                        listener.onPerformUpdate(action, new MAFDefaultPerformResult(performResult));

                    // plug in again
                    } finally {
                        logger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                            "X----) Possible returning to MAF Extensibility at 'boolean MAFDefaultActionExecutor.executeActions(entryInvocation, activity, eventId, sourceElementId, sourceElement, tile, listener, itActions, performResult)'");
                    }
                }

                MAFException error = null;
                try {
                    // perform the action
                    final MAFTileController parentController = this.tileController.getParentController();

                    // check if the current action is delegated to parent controller
                    if (parentController != null && actionInfo.delegated) {
                        // Bridges the parent's listener callbacks to a blocking wait for this one
                        // action.
                        final DelegatedActionExecutionListener delegatedListener = new DelegatedActionExecutionListener();
                        // The action is sent alone, so the parent decides delegation for it
                        // separately; the caller's own listener is not passed to the parent.
                        MAFPerformResult delegationResult = parentController.performActions(activityState,
                                                                                            Arrays.asList(action),
                                                                                            eventId, sourceElementId, sourceElement, tile,
                                                                                            delegatedListener);
                        // A running result means the parent deferred work, so this thread blocks
                        // until the parent reports success or failure. A result that is not
                        // running is used directly.
                        if (delegationResult.isRunning()) {
                            try {
                                delegationResult = delegatedListener.get();
                            } catch (InterruptedException e) {
                                if (this.errorListener != null) {
                                    this.errorListener.onError(new MAFLogicException("Unexpected exception occured during delegating action execution to parent! Action ID: " + actionId,
                                                                                     e));
                                }
                                // An interrupted or failed wait ends the run without recording the
                                // action in the result.
                                return false;
                            } catch (ExecutionException e) {
                                if (this.errorListener != null) {
                                    this.errorListener.onError(new MAFLogicException("Unexpected exception occured during delegating action execution to parent! Action ID: " + actionId,
                                                                                     e));
                                }
                                return false;
                            }
                        }

                        // An error reported by the parent counts like a local failure below.
                        error = delegationResult.getError();

                    } else {
                        performAction(action, activityState, eventId, sourceElementId, sourceElement, tile);
                    }
                } catch (MAFException e) {
                    // Only MAFException is captured as the action's error; other exceptions leave
                    // the method before this action is recorded.
                    error = e;
                }
                // Each action that ran is recorded here, with or without error, before the error
                // check, so a failed action still appears as completed.
                performResult.addCompletedAction(actionId, error);

                if (entryInvocation && isWorkerThread) {
                    // Only the deferred run of an entry call updates the running flag; it turns
                    // false once the iterator is exhausted.
                    performResult.setRunning(itActions.hasNext());

                    // Long-running actions are followed by an update carrying a new result built
                    // from the current one; short actions on the pool thread send none.
                    if (longRunning && listener != null) {
                        // invoke listener at the end of worker thread

                        // plug off developer's code
                        logger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                            "----X) Possible exiting MAF Extensibility at 'boolean MAFDefaultActionExecutor.executeActions(entryInvocation, activityState, eventId, sourceElementId, sourceElement, tile, listener, itActions, performResult)'");
                        try {
                            listener.onPerformUpdate(action, new MAFDefaultPerformResult(performResult));

                        // plug in again
                        } finally {
                            logger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                                "X----) Possible returning to MAF Extensibility at 'boolean MAFDefaultActionExecutor.executeActions(entryInvocation, activityState, eventId, sourceElementId, sourceElement, tile, listener, itActions, performResult)'");
                        }
                    }
                }

                // A failure stops the loop, and the remaining actions are neither run nor
                // recorded.
                if (error != null) {
                    return false;
                }

                // Updated only after a successful action, which is the only way to reach the next
                // iteration.
                previousLongRunning = longRunning;
            }

            // Reached only when the iterator is exhausted and every action ran without error.
            return true;

        } finally {
            // ensure logger tracing completed
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Traced wrapper: the tile controller alone decides whether an action is known, long running
     * or delegated, and a null return means unknown.
     */
    public MAFActionInfo getActionInfo(MAFAction action, MAFActivityState activityState, String eventId, String sourceElementId,
                                       Object sourceElement, MAFTile tile) {

        // ensure logger tracing activated
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
            "MAFDefaultActionExecutor.getActionInfo(action, activityState, eventId, sourceElementId, sourceElement, tile)'");
        try {
            return this.tileController.getActionInfo(action, activityState, eventId, sourceElementId, sourceElement, tile);

        } finally {
            // ensure logger tracing completed
            logger.logExiting(_MAF_LOGGER_TAG , lId);
        }
    }

    /**
     * Runs one action locally through the tile controller; a MAFException from there is caught by
     * executeActions as the action's error.
     */
    public void performAction(MAFAction action, MAFActivityState activityState, String eventId, String sourceElementId,
                              Object sourceElement, MAFTile tile) {

        // ensure logger tracing activated
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
            "'MAFDefaultActionExecutor.performAction(action, activityState, eventId, sourceElementId, sourceElement, tile)'");
        try {
            this.tileController.performAction(action, activityState, eventId, sourceElementId, sourceElement, tile);

        } finally {
            // ensure logger tracing completed
            logger.logExiting(_MAF_LOGGER_TAG , lId);
        }
    }

    /**
     * Adapts the progress listener callbacks to a Future. Success and failure both store the
     * result and release waiters, updates are ignored, and cancellation is refused. Each instance
     * serves one delegated action, since its latch opens only once.
     */
    private static class DelegatedActionExecutionListener implements MAFPerformProgressListener, Future<MAFPerformResult> {

        private final CountDownLatch doneSignal = new CountDownLatch(1);

        /**
         * Volatile so a result written on the parent's thread is visible to the waiting thread,
         * also on the path in get that skips the latch.
         */
        private volatile MAFPerformResult performResult;

        private void saveResult(MAFPerformResult result) {

            // ensure logger tracing activated
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDefaultActionExecutor.DelegatedActionExecutionListener.saveResult(result)'");
            try {
                this.performResult = result;
                // The result is stored before the count-down, so a thread released from await
                // reads it.
                this.doneSignal.countDown();

            } finally {
                // ensure logger tracing completed
                logger.logExiting(_MAF_LOGGER_TAG , lId);
            }
        }

        /*** {@inheritDoc} */
        public void onPerformSuccess(MAFPerformResult result) {

            // ensure logger tracing activated
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDefaultActionExecutor.DelegatedActionExecutionListener.onPerformSuccess(result)'");
            try {
                saveResult(result);

            } finally {
                // ensure logger tracing completed
                logger.logExiting(_MAF_LOGGER_TAG , lId);
            }
        }

        /*** {@inheritDoc} */
        public void onPerformUpdate(MAFAction action, MAFPerformResult result) {
            // nothing to do
        }

        /*** {@inheritDoc} */
        public void onPerformFailed(MAFPerformResult result) {

            // ensure logger tracing activated
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDefaultActionExecutor.DelegatedActionExecutionListener.onPerformFailed(result)'");
            try {
                saveResult(result);

            } finally {
                // ensure logger tracing completed
                logger.logExiting(_MAF_LOGGER_TAG , lId);
            }
        }

        /*** {@inheritDoc} */
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancellation is refused, and the delegated action runs to its end.
            return false;
        }

        /*** {@inheritDoc} */
        public boolean isCancelled() {
            return false;
        }

        /*** {@inheritDoc} */
        public boolean isDone() {
            // Done as soon as a non-null result is stored.
            return this.performResult != null;
        }

        /*** {@inheritDoc} */
        public MAFPerformResult get() throws InterruptedException, ExecutionException {

            // ensure logger tracing activated
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDefaultActionExecutor.DelegatedActionExecutionListener.get()'");
            try {
                // A stored result skips waiting on the latch.
                if (this.performResult == null) {
                    this.doneSignal.await();
                }

                return this.performResult;

            } finally {
                // ensure logger tracing completed
                logger.logExiting(_MAF_LOGGER_TAG , lId);
            }
        }

        /*** {@inheritDoc} */
        public MAFPerformResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {

            // ensure logger tracing activated
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDefaultActionExecutor.DelegatedActionExecutionListener.get(paramLong, paramTimeUnit)'");
            try {
                if (this.performResult == null) {
                    final boolean reachedZero = this.doneSignal.await(timeout, unit);
                    // A timeout does not throw TimeoutException; the result is checked again in
                    // case it was stored just as the wait ended.
                    if (!reachedZero && this.performResult == null) {
                        // On timeout an empty result marked running is returned, which reads like
                        // a parent that is still working.
                        MAFDefaultPerformResult ret = new MAFDefaultPerformResult();
                        ret.setRunning(true);
                        return ret;
                    }
                }
                return this.performResult;

            } finally {
                // ensure logger tracing completed
                logger.logExiting(_MAF_LOGGER_TAG , lId);
            }
        }

    }

}
