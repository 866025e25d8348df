package com.melnoto.chart.jfree;

import com.melnoto.chart.ChartImage;

import java.awt.Paint;
import java.util.List;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.ui.Layer;
import org.jfree.util.Rotation;

/**
 * A chart that is configured step by step and then written as a PNG file. XY, time series,
 * category (bar) and pie charts share it; members that do not apply to a chart's plot have no
 * effect on it.
 */
public interface JfreeChartInterface {

	void setChartSize(int width, int height);

	void setChartTitle(String title);

	void includeLegend(boolean include);

	void addLegend(LegendTitle legend);

	void setPlotOrientation(PlotOrientation orientation);

	void setDomainAxisLabel(String label);

	void setRangeAxisLabel(String label);

	void setChartBackgroundPaint(Paint paint);

	void setPlotBackgroundPaint(Paint paint);

	void setInsets(double top, double left, double bottom, double right);

	/** Numeric XY data: one series. */
	void setDataSource(double[] xValues, double[] yValues);

	/** Time series data: one series of the given time period class. */
	void setDataSource(RegularTimePeriod[] xValues, double[] yValues, Class periodClass, String seriesName);

	/** A further time series dataset at the given index. */
	void addDataSource(int index, RegularTimePeriod[] xValues, double[] yValues, Class periodClass, String seriesName);

	/** Category data (CategoryDataObj) or drive timeline data (TapeDriveUtilDataObj). */
	void setDataSource(List dataObjects);

	/** A second category dataset, drawn against the second range axis. */
	void addDataSource(List dataObjects);

	/** Pie data: one value per section label. */
	void setDataSource(double[] values, String[] sectionLabels);

	Plot getPlot();

	Axis getDomainAxis();

	ValueAxis getRangeAxis();

	void setRangeDualAxis(int index, ValueAxis axis);

	/** An XYItemRenderer or CategoryItemRenderer, as the plot takes. */
	void setRenderer(int index, Object renderer);

	Object getRenderer(int index);

	void setCategoryBarColor(Paint paint);

	/** A CategoryAnnotation or XYAnnotation. */
	void addAnnontation(Object annotation);

	void addRangeMarker(Marker marker, Layer layer);

	void addDomainMarker(Marker marker, Layer layer);

	void setPieSectionColors(Paint[] colors);

	void setPieStartAngle(double angle);

	void setPieDirection(Rotation direction);

	void setPieLinkLabelsVisible(boolean visible);

	void setInteriorGap(double gap);

	/** Writes the chart image. */
	ChartImage renderChart();

	/** Writes the chart image and keeps its entities for generateImageMap. */
	ChartImage renderChartImageMap();

	/** The HTML image map of the last renderChartImageMap, named after the image file. */
	String generateImageMap();
}
