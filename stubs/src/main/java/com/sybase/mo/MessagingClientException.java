/*
 * Stand-in for the legacy messaging server client's MessagingClientException (that client and its
 * server are not available here).
 */
package com.sybase.mo;

public class MessagingClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessagingClientException(String message) {
		super(message);
	}
}
