package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFPerformResult;
import com.sap.maf.ext.api.MAFResultStateEnum;

import java.util.HashMap;
import java.util.Map;

class MAFDefaultPerformResult implements MAFPerformResult {
	private final Map<String, MAFResultStateEnum> actionStates = new HashMap<String,MAFResultStateEnum>();
	private MAFException error;
	private boolean running;

	/**
	 * Creates an empty result
	 */
	MAFDefaultPerformResult() {
		super();
		this.error = null;
		this.running = false;
	}
	
	/**
	 * Creates a (possibly) partial result from another result
	 * 
	 * @param previous Previous result, already partially determined
	 */
	MAFDefaultPerformResult(MAFPerformResult previous) {
		super();
		// Entries are copied into this result's own map, so marking actions here leaves the
		// previous result's map untouched.
		actionStates.putAll(previous.getActionStates());
		this.error = previous.getError();
		this.running = previous.isRunning();
	}

	/**
	 * Adds a finished action and an error (if case) to the result
	 * 
	 * @param actionId Finished action
	 * @param error Action error, if any
	 */
	void addCompletedAction(String actionId, MAFException error) {
		// The error always reflects the last completed action, so a later success sets it back to
		// null.
		this.error = error;
		actionStates.put(actionId, (error == null)?MAFResultStateEnum.SUCCEEDED:MAFResultStateEnum.FAILED);
	}

	/**
	 * Marks an action as running
	 * 
	 * @param actionId Running action
	 */
	void markRunningAction(String actionId) {
		// Overwrites any earlier state recorded for the same action id.
		actionStates.put(actionId, MAFResultStateEnum.RUNNING);
	}
	
	/**
	 * Marks the result as running or not
	 * 
	 * @param running Total running state
	 */
	void setRunning(boolean running) {
		this.running = running;
	}
	
    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFPerformResult#isRunning()
     */
	@Override
	public boolean isRunning() {
		return running;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.api.MAFPerformResult#getActionStates()
	 */
	@Override
	public Map<String, MAFResultStateEnum> getActionStates() {
		// Returns the live map, not a copy.
		return actionStates;
	}
	
    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFPerformResult#getError()
     */
	@Override
	public MAFException getError() {
		return error;
	}

}
