package com.sap.maf.ext.api;

/**
 * Listener interface for receiving progress notification events while actions are performed by the framework. The action is
 * able to inform the progress tracking if the action is successfully finished or whether an exception occurred.
 */
public interface MAFActionProgressListener {

	/**
	 * Notification if the related action finished successfully without exception.
	 */
	public void onSuccess();

	/**
	 * Notification if an exception during the execution of the action occurred.
	 * 
	 * @param e
	 *            exception which occurred
	 */
	public void onFailure(MAFException e);
}
