package com.sap.maf.ext.api;

/**
 * This is an enum reflecting the states of a result. This is for reflecting a still progressing data update and the result of a completed update.
 */
public enum MAFResultStateEnum {
	/**
	 * update was successful.
	 */
	SUCCEEDED,

	/**
	 * update is still running.
	 */
	RUNNING,

	/**
	 * update failed with a handable exception for the author.
	 */
	FAILED
}
