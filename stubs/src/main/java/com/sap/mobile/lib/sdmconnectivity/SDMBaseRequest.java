/*
 * Stand-in for the OData client library's request: method (1 GET, 2 POST, 3 PUT, 4 DELETE), URL,
 * headers, body and the listener that gets the outcome.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.Map;

public class SDMBaseRequest implements ISDMRequest {

	private int requestMethod = 1;
	private String requestUrl;
	private Map<String, String> headers;
	private byte[] data;
	private ISDMNetListener listener;

	public int getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public ISDMNetListener getListener() {
		return listener;
	}

	public void setListener(ISDMNetListener listener) {
		this.listener = listener;
	}
}
