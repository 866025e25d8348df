package com.melnoto.domain;

/**
 * A filter given as ready SQL text, connector included, that the code itself adds to a report.
 */
public class FilterTemplate extends FilterElement {

	private String filter;

	public FilterTemplate(String filter) {
		this.filter = filter;
	}

	public String getFilter(boolean byAlias) {
		return filter;
	}
}
