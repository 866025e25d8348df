package com.melnoto.domain;

/**
 * One of the top series of a report: the series (e.g. a host) and its value.
 */
public class TopTenTemplate {

	private String series;
	private double value;

	public TopTenTemplate(String series, double value) {
		this.series = series;
		this.value = value;
	}

	public String getSeries() { return series; }
	public double getValue() { return value; }
}
