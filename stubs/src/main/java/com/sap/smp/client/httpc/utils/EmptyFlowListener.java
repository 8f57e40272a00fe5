/*
 * Stand-in for the HTTP conversation library's EmptyFlowListener (an outside library that cannot be had here):
 * a flow listener that does nothing, to override in part.
 */
package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;

import java.io.IOException;

public class EmptyFlowListener implements IConversationFlowListener {

	@Override
	public void onCompletion() {
	}

	@Override
	public void onCommunicationError(IOException exception) {
	}

	@Override
	public void onMaximumRestartsReached(ICancellationEvent event) {
	}

	@Override
	public void onCancellationByResponseFilter(ICancellationEvent event) {
	}
}
