/*
 * Stand-in for the HTTP conversation library's ISendEvent (an outside library that cannot be had here):
 * the request about to be sent: its headers can still be changed.
 */
package com.sap.smp.client.httpc.events;

import com.sap.smp.client.httpc.ConversationContext;

import java.util.Map;

public interface ISendEvent {

	Map<String, String> getRequestHeaders();

	ConversationContext getConversationContext();
}
