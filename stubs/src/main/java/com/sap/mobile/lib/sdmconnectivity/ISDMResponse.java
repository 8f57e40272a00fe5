/*
 * Stand-in for the OData client library's response: the status line and the body.
 */
package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

public interface ISDMResponse {

	StatusLine getStatusLine();

	HttpEntity getEntity();
}
