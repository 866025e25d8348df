package com.melnoto.chart.jfree;

/**
 * Conversions of chart data into the forms the JFreeChart wrappers take.
 */
public class JfreeChartConstants {

	/**
	 * The first value of each row: pie data kept as one-value rows becomes one value per section.
	 */
	public static double[] convertYdata(double[][] yData) {
		double[] values = new double[yData.length];
		for (int i = 0; i < yData.length; i++) {
			values[i] = yData[i].length > 0 ? yData[i][0] : 0;
		}
		return values;
	}
}
