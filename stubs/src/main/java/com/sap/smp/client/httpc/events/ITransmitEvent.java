/*
 * Stand-in for the HTTP conversation library's ITransmitEvent (an outside library that cannot be had here):
 * the request body being written.
 */
package com.sap.smp.client.httpc.events;

import java.io.OutputStream;
import java.io.Writer;

public interface ITransmitEvent {

	/** A UTF-8 writer onto the body; the same one on each call. */
	Writer getWriter();

	OutputStream getStream();
}
