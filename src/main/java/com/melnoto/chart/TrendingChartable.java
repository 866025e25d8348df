package com.melnoto.chart;

/**
 * Data of a trending chart: the values in time order.
 */
public interface TrendingChartable {

	double[] getValues();
}
