/*
 * Saves the business object held by an action's "target" parameter through the tile controller's
 * BO manager, and keeps the calling thread waiting until the manager reports the outcome.
 * executeAction checks the parameter and starts an insert or an update. When the manager's answer
 * says data is pending, it blocks on a ResultListener. The listener's callbacks open a one-shot
 * latch, and a failure callback first stores its exception. That exception is thrown from
 * executeAction once the wait is over.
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
 * This is a single enum instance that handles the "save" action. A business object without an id
 * is inserted, one with an id is updated. executeAction blocks until the save completes, which
 * matches isLongRunning returning true. A failed save fails the action, so the tile shows the
 * action's alertTitle and alertMessage.
 */
enum MAFSaveActionHandler implements MAFActionExecutionHandler {
	inst;
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFSaveActionHandler";

	@Override
	public String[] getActionIds() {
		// A new array on each call, so a caller that changes it doesn't change the ids of this
		// handler.
		return new String[] {"save"};
	}

	@Override
    public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId,
            String sourceElementId, Object sourceElement, MAFTile tile) {
		MAFExtensibilityLogger _mafLogger = MAFExtensibilityLogger.getInstance();
	    // lId ties this entry record to the logExiting call in the finally block, which runs
	    // whether the save succeeds or throws.
	    long lId = _mafLogger.logEntering(_MAF_LOGGER_TAG,"'MAFSaveActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
	    
	    try {
			// A missing "target" is rejected before anything is saved, and the message names the
			// action's id.
			MAFParameter targetParam = action.getParameter("target");
			if(targetParam == null){
			    throw new MAFLogicException("Parameter target is mandatory for action " + action.getId());
			}
			
			Object objTarget = targetParam.getValue();
			// instanceof is false for null too, so a target whose value is null fails here with
			// the same message.
			if(!(objTarget instanceof MAFGenericBO)){
                throw new MAFLogicException("Parameter target must be a MAFGenericBO for action " + action.getId());
            }
            MAFGenericBO bo = (MAFGenericBO)objTarget;

            // A new listener for each call, so its latch and error belong to this save alone.
            ResultListener resultListener = new ResultListener();
            MAFBOResult dataResult;
            // A null id means the object is inserted; any non-null id leads to an update of the
            // stored object.
            if (bo.getBOId() == null) {
                dataResult = tileController.mafBoManager.insertGenericBO(bo, resultListener);
            } else {
                dataResult = tileController.mafBoManager.updateGenericBO(bo, resultListener);
            }
            // Without pending data the wait is skipped, but the listener's error is still checked
            // below, so a failure reported before this point is thrown as well.
            if (dataResult.isDataPending()) {
            	try {
					// Blocks this thread with no timeout until one of the four callbacks counts
					// the latch down.
					resultListener.waitForResult();
				} catch (InterruptedException e) {
					// An interrupt ends the wait and fails the action, with the
					// InterruptedException as cause.
					throw new MAFLogicException("Failed to obtain results of save", e);
				}
            }
            // error is volatile and written before countDown, so after the wait this thread sees
            // the exception the callback stored.
            if (resultListener.error != null) {
                throw resultListener.error;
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
	
	/**
	 * Turns the manager's callbacks into one signal for executeAction: every success or failure
	 * callback opens the latch, and a failure stores its exception first.
	 */
	private static class ResultListener extends MAFAbstractGenericBOResultListener {
		
		/**
		 * Count of one: the first callback releases waitForResult, and later countDown calls
		 * change nothing.
		 */
		private final CountDownLatch doneSignal = new CountDownLatch(1);

		/**
		 * Set by a failure callback before the latch opens.
		 */
		private volatile MAFException error;
		
		public void waitForResult() throws InterruptedException{
            doneSignal.await();
		}

		@Override
		public void onInsertSucceed(MAFGenericBO genericBO) {
			doneSignal.countDown();
		}

		@Override
		public void onInsertFailed(MAFException exception, MAFGenericBO genericBO) {
			error = exception;
			doneSignal.countDown();
		}

		@Override
		public void onUpdateSucceed(MAFGenericBO genericBO) {
			doneSignal.countDown();
		}

		@Override
		public void onUpdateFailed(MAFException exception, MAFGenericBO genericBO) {
			error = exception;
			doneSignal.countDown();
		}
	}

}
