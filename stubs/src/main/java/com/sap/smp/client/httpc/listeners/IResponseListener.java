/*
 * Stand-in for the HTTP conversation library's IResponseListener (an outside library that cannot be had here):
 * called with the response that passed the filters.
 */
package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;

public interface IResponseListener {

	void onResponseReceived(IReceiveEvent event) throws IOException;
}
