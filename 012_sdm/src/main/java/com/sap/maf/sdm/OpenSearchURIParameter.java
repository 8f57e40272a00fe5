/*
 * Builds its string with ODataURIParameter.append, so empty values and separators follow the same
 * rules.
 */
package com.sap.maf.sdm;

/**
 * A free-text search over a collection: search=<terms>, with $skip and $top for paging, each left
 * out when null or empty. Unencoded, as ODataURIParameter.
 */
public class OpenSearchURIParameter implements URIParameter {

	private final String searchTerms;
	private final String skip;
	private final String top;

	public OpenSearchURIParameter(String searchTerms, String skip, String top) {
		this.searchTerms = searchTerms;
		this.skip = skip;
		this.top = top;
	}

	@Override
	public String toParameterString() {
		StringBuilder builder = new StringBuilder();
		// The order is search, $skip, $top: ("pump", null, "20") gives "search=pump&$top=20".
		ODataURIParameter.append(builder, "search", searchTerms);
		ODataURIParameter.append(builder, "$skip", skip);
		ODataURIParameter.append(builder, "$top", top);
		return builder.toString();
	}
}
