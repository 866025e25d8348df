package com.melnoto.domain;

import java.util.StringTokenizer;

/**
 * File age summary: per age category the file count and size, plus totals. The categories come
 * from a comma-separated list of day thresholds, which gives one category more than thresholds.
 */
public class FASummaryTemplate {

	public int hosts;
	public int rootDirs;
	public long[] countLevel;
	public long[] sizeLevel;
	public String[] displayName;
	private long totalCount;
	private long totalMB;

	/**
	 * Categories from the "stFileAgeCategories" server setup value.
	 */
	public FASummaryTemplate() {
		load(ServerSetupMetaData.getSSPValue("stFileAgeCategories"));
	}

	/**
	 * Sets up the categories for the thresholds, e.g. "30,90" gives "0 - 30 days", "30 - 90 days"
	 * and "> 90 days", with zero counts and sizes.
	 */
	public void load(String categoriesStr) {
		StringTokenizer st = new StringTokenizer(categoriesStr == null ? "" : categoriesStr, ",");
		int n = st.countTokens() + 1;
		countLevel = new long[n];
		sizeLevel = new long[n];
		displayName = new String[n];
		String last = "0";
		int i = 0;
		while (st.hasMoreTokens()) {
			String cur = st.nextToken().trim();
			displayName[i++] = last + " - " + cur + " days";
			last = cur;
		}
		displayName[i] = "> " + last + " days";
	}

	public int getNoOfRecords() {
		return countLevel.length;
	}

	public int getHosts() {
		return hosts;
	}

	public int getRootDirs() {
		return rootDirs;
	}

	public long[] getCountLevel() {
		return countLevel;
	}

	public long[] getSizeLevel() {
		return sizeLevel;
	}

	public String[] getDisplayName() {
		return displayName;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public long getTotalMB() {
		return totalMB;
	}

	public void setTotalMB(long totalMB) {
		this.totalMB = totalMB;
	}
}
