/*
 * Stand-in for the HTTP conversation library's IRequestFilter (an outside library that cannot be had here):
 * a filter that may add request headers before each sending.
 */
package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.ISendEvent;

public interface IRequestFilter {

	void filter(ISendEvent event);
}
