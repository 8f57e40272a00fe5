/*
 * Stand-in for the SDM request library's RouteManager (an outside library that cannot be had
 * here): the routes by URL, each with the headers (e.g. cookies) to send on it.
 */
package com.sap.mobile.lib.request;

import java.util.HashMap;

public class RouteManager {

	private static final HashMap<String, SUPRoute> ROUTES = new HashMap<String, SUPRoute>();

	public static SUPRoute getRoute(String url) {
		synchronized (ROUTES) {
			return ROUTES.get(url);
		}
	}

	public static void addRoute(SUPRoute route, String url) {
		synchronized (ROUTES) {
			ROUTES.put(url, route);
		}
	}

	public static HashMap<String, SUPRoute> getAllRoutes() {
		return ROUTES;
	}
}
