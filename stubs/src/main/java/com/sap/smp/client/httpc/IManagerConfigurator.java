/*
 * Stand-in for the HTTP conversation library's IManagerConfigurator (an outside library that cannot be had here):
 * something that sets a conversation manager up (filters, key managers).
 */
package com.sap.smp.client.httpc;

public interface IManagerConfigurator {

	HttpConversationManager configure(HttpConversationManager manager);
}
