package com.melnoto.chart.jfree.datasetobj;

/**
 * One value of a category chart: the value, its series (row) and its category (column).
 */
public class CategoryDataObj {
	private final Number value;
	private final String series;
	private final String category;

	public CategoryDataObj(double value, String series, String category) {
		this.value = Double.valueOf(value);
		this.series = series;
		this.category = category;
	}

	public Number getValue() {
		return value;
	}

	public String getSeries() {
		return series;
	}

	public String getCategory() {
		return category;
	}
}
