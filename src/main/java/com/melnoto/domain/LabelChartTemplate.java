package com.melnoto.domain;

/**
 * The data of a labelled chart: one value for each series label, in the same order.
 */
public class LabelChartTemplate {

	private String[] series;

	private long[] values;

	public LabelChartTemplate(String[] series, long[] values) {
		this.series = series;
		this.values = values;
	}

	public String[] getSeries() {
		return series;
	}

	public long[] getValues() {
		return values;
	}
}
