/*
 * Stand-in for the HTTP conversation library's BasicAuthCancellation (an outside library that cannot be had here):
 * the result of a conversation cancelled because no credentials were given for a Basic-auth challenge.
 */
package com.sap.smp.client.httpc.authflows;

public class BasicAuthCancellation {
}
