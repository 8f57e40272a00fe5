/*
 * Stand-in for the HTTP conversation library's SAPCookieManager (an outside library that cannot be had here):
 * the process-wide cookie manager (all cookies accepted, kept in memory) that conversations use unless the app set another default CookieHandler.
 */
package com.sap.smp.client.httpc;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class SAPCookieManager extends CookieManager {

	private static final SAPCookieManager INSTANCE = new SAPCookieManager();

	private SAPCookieManager() {
		super(null, CookiePolicy.ACCEPT_ALL);
	}

	public static SAPCookieManager getInstance() {
		return INSTANCE;
	}
}
