/*
 * Stand-in for the OData client library's link of an Atom entry: its rel and href as written.
 */
package com.sap.mobile.lib.sdmparser;

class SDMODataLink implements ISDMODataLink {

	private final String rel;
	private final String href;

	SDMODataLink(String rel, String href) {
		this.rel = rel;
		this.href = href;
	}

	@Override
	public String getHref() {
		return href;
	}

	@Override
	public String getRel() {
		return rel;
	}
}
