/*
 * Stand-in for the HTTP conversation library's IHttpConversation (an outside library that cannot be had here):
 * one HTTP exchange, started asynchronously; its callbacks come on a worker thread.
 */
package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;

public interface IHttpConversation {

	void setMethod(HttpMethod method);

	void setMaximumRestarts(int maximumRestarts);

	void setContentLength(int contentLength);

	void setRequestListener(IRequestListener listener);

	void setResponseListener(IResponseListener listener);

	void setFlowListener(IConversationFlowListener listener);

	void start();
}
