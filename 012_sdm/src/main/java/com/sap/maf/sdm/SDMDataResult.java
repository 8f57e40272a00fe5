/*
 * Holds a list of entries together with a flag telling whether more data is still pending. The
 * one-argument constructor leaves the flag false, and both fields can be changed later through
 * setters.
 */
package com.sap.maf.sdm;

import com.sap.mobile.lib.sdmparser.ISDMODataEntry;

import java.util.List;

public class SDMDataResult {

	List<ISDMODataEntry> data;
	boolean dataPending = false;

	public SDMDataResult(List<ISDMODataEntry> data) {
		super();
		this.data = data;
	}

	public SDMDataResult(List<ISDMODataEntry> data, boolean dataPending) {
		super();
		this.dataPending = dataPending;
		this.data = data;
	}
	
	
	public List<ISDMODataEntry> getData() {
		return data;
	}

	public void setData(List<ISDMODataEntry> _data) {
		data = _data;
	}

	public boolean isDataPending() {
		return dataPending;
	}

	public void setDataPending(boolean _dataPending) {
		dataPending = _dataPending;
	}
	
}
