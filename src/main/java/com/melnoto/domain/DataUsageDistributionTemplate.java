/*
 * Titled map from category to used GB, built either through the two-argument constructor or empty
 * and filled through the setters.
 */
package com.melnoto.domain;

/**
 * Distribution of used storage in GB over categories.
 */
public class DataUsageDistributionTemplate {

	private String title;
	/**
	 * The map reference is stored and returned as is, so changes made through it by the caller
	 * show here.
	 */
	private java.util.Map usedGbByCategory;

	public DataUsageDistributionTemplate() {
	}

	public DataUsageDistributionTemplate(String title, java.util.Map usedGbByCategory) {
		this.title = title;
		this.usedGbByCategory = usedGbByCategory;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public java.util.Map getUsedGbByCategory() {
		return usedGbByCategory;
	}

	public void setUsedGbByCategory(java.util.Map usedGbByCategory) {
		this.usedGbByCategory = usedGbByCategory;
	}
}
