package com.melnoto.chart;

/**
 * Data of a pie chart: the series labels and colours, the values (one row per series) and the title.
 */
public class GenericPieChartableObject implements PieChartable {

	private String[] series;
	private String[] colors;
	private double[][] data;
	private String title;

	public GenericPieChartableObject(String[] series, String[] colors, double[][] data, String title) {
		this.series = series;
		this.colors = colors;
		this.data = data;
		this.title = title;
	}

	public String[] getSeries() {
		return series;
	}

	public String[] getColors() {
		return colors;
	}

	public double[][] getData() {
		return data;
	}

	public String getTitle() {
		return title;
	}
}
