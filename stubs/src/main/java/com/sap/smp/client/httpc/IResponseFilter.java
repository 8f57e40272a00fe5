/*
 * Stand-in for the HTTP conversation library's IResponseFilter (an outside library that cannot be had here):
 * a filter that looks at each response before the response listener does.
 */
package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

public interface IResponseFilter {

	/** Returned to have the request sent again. */
	Object RESTART = new Object();

	/**
	 * Returns null to hand the response on, RESTART to send the request again, or any other object
	 * to end the conversation with it as the cancellation result.
	 */
	Object filter(IReceiveEvent event);
}
