/*
 * Stand-in for the maker's authentication proxy Cordova plug-in (another plug-in, not in this code
 * base), which takes over the web view's requests once the user is logged on. Here no such plug-in
 * is installed, so there is nothing to start.
 */
package com.sap.mp.cordova.plugins.authProxy;

public class AuthProxy {

	public static void startInterceptingIfNeeded() {
	}
}
