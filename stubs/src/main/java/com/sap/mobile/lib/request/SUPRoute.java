/*
 * Stand-in for the SDM request library's SUPRoute (an outside library that cannot be had here):
 * the headers kept for one route, e.g. its cookies under "Cookie".
 */
package com.sap.mobile.lib.request;

import java.util.HashMap;
import java.util.Map;

public class SUPRoute {

	public Map<String, Object> supRoute = new HashMap<String, Object>();
}
