/*
 * Stand-in for the OData client library's OData error: the message, code and language of an OData
 * error document.
 */
package com.sap.mobile.lib.sdmparser;

public interface ISDMODataError {

	String getMessage();

	String getErrorCode();

	String getLang();
}
