/*
 * Stand-in for the HTTP conversation library's IConversationFlowListener (an outside library that cannot be had here):
 * how a conversation ended; onCompletion comes last on every path.
 */
package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ICancellationEvent;

import java.io.IOException;

public interface IConversationFlowListener {

	void onCompletion();

	void onCommunicationError(IOException exception);

	void onMaximumRestartsReached(ICancellationEvent event);

	void onCancellationByResponseFilter(ICancellationEvent event);
}
