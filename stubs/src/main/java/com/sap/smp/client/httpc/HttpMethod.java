/*
 * Stand-in for the HTTP conversation library's HttpMethod (an outside library that cannot be had here):
 * the request methods of a conversation.
 */
package com.sap.smp.client.httpc;

public enum HttpMethod {
	GET, POST, PUT, PATCH, DELETE, HEAD
}
