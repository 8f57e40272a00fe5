/*
 * Turns the completion callbacks of an SDM network request into one outcome on the ObjectListener
 * state it extends. On success the HTTP status is checked, and the body goes to the subclass's
 * parseResponse(String), whose value is passed to onAsyncSuccess. A non-2xx status, a parse
 * failure or a transport error goes to onAsyncError as an SDMSourceException. Error details travel
 * as a string map with keys such as KEY_HTTPSTATUS and KEY_HTTPREASON. onError adds the SDM error
 * code and, when the body parses as an OData error, its message, code, language and raw XML.
 */
package com.sap.maf.sdm;

import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmparser.ISDMODataError;
import com.sap.mobile.lib.sdmparser.ISDMParser;

import java.util.HashMap;

import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

public abstract class BaseNetListener<T> extends ObjectListener<T> implements ISDMNetListener {
    private static final String mLogTag = "MAFExt." + BaseNetListener.class.getSimpleName();
    
    /**
     * Used by onError to read OData error XML from failed responses; subclasses may also use it in
     * parseResponse(String).
     */
    protected final ISDMParser parser;
    
    /**
     * @param timeout the length of time in milliseconds that can pass without specifying an asynchronous result or error.
     * The timeout is started immediately, so care must be taken that the caller execution time will not lead to unintended timeouts. 
     * @param label
     */
    public BaseNetListener(long timeout, ISDMParser parser, String label) {
        super(timeout, label);
        this.parser = parser;
    }
    
    
    
    
    /**
     * Any status outside 200..299 counts as an error: 199 and 300 return true, while 200 and 299
     * return false.
     */
    protected boolean isErrorCode(int httpResponseCode) {
        boolean result = httpResponseCode < 200 || 
                httpResponseCode >= 300;
        MAFLogger.d(mLogTag, "isErrorCode(httpResponseCode) returns " + result);
        return result;
    }
    
    /**
     * Subclasses turn the body into the result; for 204 and 205 they receive an empty string. A
     * thrown SDMSourceException reaches listeners as is, while any other exception is wrapped
     * first.
     */
    protected abstract T parseResponse(String responseString) throws SDMSourceException;
    
    @Override
    public void onSuccess(ISDMRequest request, ISDMResponse response) {
        try {
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            String statusReasonPhrase = statusLine.getReasonPhrase();
            MAFLogger.d(mLogTag, "calling parseResponse(" + statusCode + " " + statusReasonPhrase + " ...)");
            // Stays empty for 204 and 205, so the entity is never read for them.
            String responseString = "";
            if (statusCode != 204
                    && statusCode != 205) {  // These two HTTP status codes have empty response by definition.
                responseString = EntityUtils.toString(response.getEntity());
            }

            long startTime = System.currentTimeMillis();
            // The status is checked inside this call, so an error body has already been read
            // before the status decides the outcome; the timing log covers both the check and the
            // parsing.
            this.parseResponse(statusCode, responseString, statusReasonPhrase);
            MAFLogger.p(mLogTag, "parseResponse duration:" + ( System.currentTimeMillis() - startTime ));
        } catch (Exception e) {
            this.onAsyncError(new SDMSourceException(e));
        }
        
    }
    
    void parseResponse(int httpStatusCode,
            String responseString, String statusReasonPhrase) {
        
        
        try {
            // On error the body is ignored and only the status and reason are reported, e.g. 404
            // gives the message 'HTTP Response: Error 404' with KEY_HTTPSTATUS '404'.
            if (this.isErrorCode(httpStatusCode)) {
                HashMap<String, String> attributes = new HashMap<String, String>();
                attributes.put("KEY_HTTPSTATUS", String.valueOf(httpStatusCode));
                // String.valueOf stores a missing reason as the text "null" rather than as a null
                // value.
                attributes.put("KEY_HTTPREASON", String.valueOf(statusReasonPhrase));
                this.onAsyncError(new SDMSourceException("HTTP Response: Error " + httpStatusCode, null, attributes));
                return;
            }
            T parsedResult = this.parseResponse(responseString);
            this.onAsyncSuccess(parsedResult);
        } catch (SDMSourceException e) {
            this.onAsyncError(e);
        } catch (Exception e) {
            this.onAsyncError(new SDMSourceException(e));
        }

        
    }
    
    @Override
    public void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement state) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("KEY_SUP_ERRORCODE", String.valueOf(state.getErrorCode()));
        
        // Attributes are added step by step and any exception is dropped, so what was gathered so
        // far is still reported; e.g. a non-XML body keeps the HTTP status and reason but adds no
        // KEY_ODATA_ entries.
        try {
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                attributes.put("KEY_HTTPSTATUS", String.valueOf(statusLine.getStatusCode()));
                attributes.put("KEY_HTTPREASON", String.valueOf(statusLine.getReasonPhrase()));
                String responseString = EntityUtils.toString(response.getEntity());
                ISDMODataError odataError = parser.parseSDMODataErrorXML(responseString);
                attributes.put("KEY_ODATA_MESSAGE", odataError.getMessage()); 
                attributes.put("KEY_ODATA_ERRORCODE", odataError.getErrorCode());
                attributes.put("KEY_ODATA_LANG", odataError.getLang());  
                attributes.put("KEY_ODATA_XMLSRC", responseString);
            }
        } catch (Exception e) {}

        // The message embeds the text of the whole attribute map, and the request state's
        // exception is kept as the cause.
        this.onAsyncError(new SDMSourceException("OData request error " + attributes,
                state.getException(), attributes));
    }

}
