package com.sap.maf.ext.api;

/**
 * The event listener for evaluating an event. The event listener is used to return a 'consumed' flag back to the eventing allowing an advanced chain of responsibility, implementing a filter
 * or any other pattern.
 */
public interface MAFEventListener {

	/**
	 * Event called when any event occurred.
	 * 
	 * @param eventName
	 *            the event name
	 * @return true if the event is consumed and no further event handling should occur
	 */
	public boolean onEvent(String eventName);
}
