/*
 * Builds the query string of the OData options in a fixed order. Each option is written as
 * name=value, the options are joined by '&', and no '?' comes first.
 */
package com.sap.maf.sdm;

/**
 * OData system query options for collection and relation reads: $top, $skip, $orderby, $filter
 * and $select, each left out when null or empty. The values stay unencoded, because SDMSource and
 * OfflineSource quote the whole URL when they build it.
 */
public class ODataURIParameter implements URIParameter {

	private final String top;
	private final String skip;
	private final String orderBy;
	private final String filter;
	private final String select;

	public ODataURIParameter(String top, String skip, String orderBy, String filter, String select) {
		this.top = top;
		this.skip = skip;
		this.orderBy = orderBy;
		this.filter = filter;
		this.select = select;
	}

	@Override
	public String toParameterString() {
		// Example: top "10", skip null, orderBy "", filter "Name eq 'A'" and select "Name" give
		// "$top=10&$filter=Name eq 'A'&$select=Name". When every option is null or empty the
		// result is empty.
		StringBuilder builder = new StringBuilder();
		append(builder, "$top", top);
		append(builder, "$skip", skip);
		append(builder, "$orderby", orderBy);
		append(builder, "$filter", filter);
		append(builder, "$select", select);
		return builder.toString();
	}

	/**
	 * Package-visible so that OpenSearchURIParameter builds its string the same way; '&' is added
	 * only between parts, never before the first.
	 */
	static void append(StringBuilder builder, String name, String value) {
		if (value != null && value.length() > 0) {
			if (builder.length() > 0)
				builder.append('&');
			builder.append(name).append('=').append(value);
		}
	}
}
