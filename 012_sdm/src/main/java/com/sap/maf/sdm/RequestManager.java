/*
 * Turns one call into an SDMBaseRequest and passes it to the wrapped ISDMRequestManager. The
 * request carries the method, a fixed X-Requested-With: XMLHttpRequest header, the caller's
 * listener, an optional XML body and the URL. Instances come from create(), which wraps the
 * protected constructor.
 */
package com.sap.maf.sdm;

import com.sap.mobile.lib.sdmconnectivity.ISDMRequestManager;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class RequestManager {

	private static final String HEADER_PARAMETER_X_REQUESTED_WITH_KEY = "X-Requested-With"; //$NON-NLS-1$
	private static final String HEADER_PARAMETER_X_REQUESTED_WITH_VALUE = "XMLHttpRequest"; //$NON-NLS-1$

	private final ISDMRequestManager sdmRequestManager;
	
	protected RequestManager(ISDMRequestManager sdmRequestManager) {
		this.sdmRequestManager = sdmRequestManager;
	}

	public static RequestManager create(ISDMRequestManager sdmRequestManager) {
		return new RequestManager(sdmRequestManager);
	}

	public void makeRequest(int requestMethod, String requestURL,
			ISDMODataEntry entry, BaseNetListener listener) {
		
		SDMBaseRequest request = new SDMBaseRequest();
		request.setRequestMethod(requestMethod);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_PARAMETER_X_REQUESTED_WITH_KEY, HEADER_PARAMETER_X_REQUESTED_WITH_VALUE);
		request.setHeaders(headers);
		request.setListener(listener);

		// With no entry, no body is set; otherwise the entry's XML text is sent encoded as UTF-8.
		if (entry != null) {
			request.setData(entry.toXMLString().getBytes(Charset.forName("UTF-8")));
		}
		
		request.setRequestUrl(requestURL);

		// Nothing is returned here; the outcome goes to the listener attached above.
		sdmRequestManager.makeRequest(request);
	}

}
