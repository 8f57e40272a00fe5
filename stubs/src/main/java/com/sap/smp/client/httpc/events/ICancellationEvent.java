/*
 * Stand-in for the HTTP conversation library's ICancellationEvent (an outside library that cannot be had here):
 * a conversation ended by a response filter or the restart limit.
 */
package com.sap.smp.client.httpc.events;

public interface ICancellationEvent {

	/** What ended the conversation, e.g. a BasicAuthCancellation. */
	Object getResult();
}
