/*
 * Stand-in for the OData client library's request type (an outside library that cannot be had here).
 */
package com.sap.mobile.lib.sdmconnectivity;

public interface ISDMRequest {
}
