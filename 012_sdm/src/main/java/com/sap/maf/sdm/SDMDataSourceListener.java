/*
 * Receives the async result of type T, or an SDMSourceException on failure.
 */
package com.sap.maf.sdm;

public interface SDMDataSourceListener<T> {
	
	public void onAsyncSuccess(T result);
	
	public void onAsyncError(SDMSourceException e);

}
