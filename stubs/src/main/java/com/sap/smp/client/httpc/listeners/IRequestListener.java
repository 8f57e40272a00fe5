/*
 * Stand-in for the HTTP conversation library's IRequestListener (an outside library that cannot be had here):
 * called while a request is sent.
 */
package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;

import java.io.IOException;

public interface IRequestListener {

	Object onRequestHeaderSending(ISendEvent event);

	Object onRequestBodySending(ITransmitEvent event) throws IOException;
}
