/*
 * Handles the "delete" action by taking a generic business object from the action's "target"
 * parameter and asking the tile controller's BO manager to delete it. A missing or ill-typed
 * target raises MAFLogicException before any delete starts. If the manager reports the result as
 * pending, the calling thread blocks on a one-shot latch until the nested listener receives a
 * success or failure callback. A recorded failure is then rethrown wrapped in MAFLogicException,
 * and entry and exit are logged around the whole call.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAbstractGenericBOResultListener;
import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFBOResult;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

import java.util.concurrent.CountDownLatch;

/**
 * A single-constant enum, so inst is the one shared handler; it holds no per-call state because
 * each call creates its own ResultListener.
 */
enum MAFDeleteActionHandler implements MAFActionExecutionHandler {
	inst;
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDeleteActionHandler";

	@Override
	public String[] getActionIds() {
		return new String[] {"delete"};
	}

	@Override
    public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId,
            String sourceElementId, Object sourceElement, MAFTile tile) {
		MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
	    long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,"'MAFDeleteActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
	    
	    try {
			// A null parameter and a value that is not a MAFGenericBO both raise
			// MAFLogicException; a null value also fails the instanceof test below.
			MAFParameter targetParam = action.getParameter("target");
			if(targetParam == null){
			    throw new MAFLogicException("Parameter target is mandatory for action " + action.getId());
			}
			
			Object objTarget = targetParam.getValue();
			if(!(objTarget instanceof MAFGenericBO)){
                throw new MAFLogicException("Parameter target must be a MAFGenericBO for action " + action.getId());
            }
            MAFGenericBO bo = (MAFGenericBO)objTarget;

            // A fresh listener per call keeps concurrent deletes from sharing a latch or a failure
            // field.
            ResultListener resultListener = new ResultListener();
            MAFBOResult dataResult = tileController.mafBoManager.deleteGenericBO(bo, resultListener);
            // If the result is not pending, the listener is neither awaited nor read and the
            // method returns normally.
            if (dataResult.isDataPending()) {
            	try {
					// Waits with no timeout; it returns only once a callback counts the latch
					// down, or throws if the thread is interrupted.
					resultListener.waitForResult();
				} catch (InterruptedException e) {
					throw new MAFLogicException("Failed to obtain results of save", e);
				}
            	// Null here means onDeleteSucceed released the latch; a non-null value came from
            	// onDeleteFailed and becomes the cause of the thrown exception.
            	if (resultListener.failure != null) {
            		throw new MAFLogicException("Failed to delete target for action " + action.getId(), resultListener.failure);
            	}
            }
        } finally {
            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

	@Override
	public boolean isLongRunning() {
		return true;
	}

	@Override
	public boolean isDelegated() {
		return true;
	}
	
	private static class ResultListener extends MAFAbstractGenericBOResultListener {
		
		/**
		 * The count is 1, so either callback alone releases the waiting thread. onDeleteFailed
		 * records its exception in failure before releasing it.
		 */
		private final CountDownLatch doneSignal = new CountDownLatch(1);
		/**
		 * volatile because it is written on the callback's thread and read by the thread waiting
		 * in executeAction.
		 */
		private volatile MAFException failure;
		
		public void waitForResult() throws InterruptedException{
            doneSignal.await();
		}

		@Override
		public void onDeleteSucceed(MAFGenericBO genericBO) {
	        MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
	        long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,"'MAFDeleteActionHandler.ResultListener.onDeleteSucceed(genericBO)'");
	        try {
				doneSignal.countDown();
			} finally {
	            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
			}
		}

		@Override
		public void onDeleteFailed(MAFException exception, MAFGenericBO genericBO) {
	        MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
	        long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,"'MAFDeleteActionHandler.ResultListener.onDeleteFailed(exception, genericBO)'");
	        try {
				// Assigned before countDown so that the waiting thread, once released, sees the
				// exception; reversing the two could let it read null and treat the failure as
				// success.
				failure = exception;
				doneSignal.countDown();
			} finally {
	            _mafLogger.logExiting(_MAF_LOGGER_TAG, lId);
			}
		}
		
	}

}
