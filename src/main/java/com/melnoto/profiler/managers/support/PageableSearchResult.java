package com.melnoto.profiler.managers.support;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a search: the rows of the page and the number of rows the whole search found.
 */
public class PageableSearchResult {

	private List results = new ArrayList();
	private long totalRecords;

	public List getResults() { return results; }
	public void setResults(List results) { this.results = results; }
	public long getTotalRecords() { return totalRecords; }
	public void setTotalRecords(long totalRecords) { this.totalRecords = totalRecords; }
}
