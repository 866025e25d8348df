package com.melnoto.chart;

/**
 * Data of a pie chart: one value row per section, the section labels and their colors
 * (hex strings such as "#FF0000").
 */
public interface PieChartable {

	double[][] getData();

	String[] getSeries();

	String[] getColors();
}
