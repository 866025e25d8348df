/*
 * Wraps one JFreeChart plot that is built lazily. Only the PIE type gets its plot in the
 * constructor. Every other chart has a null plot until a setDataSource call builds an XY or
 * category plot. Title, size, legend, chart background, orientation and axis labels are kept in
 * fields and applied when the plot or chart is built, so they may be set in any order. Plot
 * background, insets, markers, annotations and renderers act only on a plot that already exists.
 * renderChart assembles the chart and writes the PNG; renderChartImageMap also fills info for
 * generateImageMap.
 */
package com.melnoto.chart.jfree;

import com.melnoto.chart.ChartImage;
import com.melnoto.chart.jfree.datasetobj.CategoryDataObj;
import com.melnoto.chart.jfree.datasetobj.TapeDriveUtilDataObj;

import java.awt.Paint;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.CategoryAnnotation;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryAxis3D;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryMarker;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * The JFreeChart implementation of JfreeChartInterface. The chart type (see ChartMetaData)
 * decides the plot that a category or list data source gets; XY and time data always give an
 * XY plot, pie data a pie plot.
 */
public class JfreeChart implements JfreeChartInterface {

	/**
	 * Type codes. PIE builds a pie plot at once. TIMELINE sends list data to an interval bar plot.
	 * BAR_3D, STACKED_BAR_3D and BAR_3D_WITH_LINE pick 3D axes and renderers. With list data, any
	 * other code gives flat bars.
	 */
	public static final int XY_LINE = 0;
	public static final int TIME_SERIES = 1;
	public static final int BAR = 2;
	public static final int BAR_3D = 3;
	public static final int PIE = 4;
	public static final int STACKED_BAR_3D = 5;
	public static final int BAR_3D_WITH_LINE = 6;
	public static final int TIMELINE = 7;

	private final int type;
	private final String fileName;
	private final String outputPath;
	/**
	 * Used as the image size unless setChartSize is called.
	 */
	private int width = 400;
	private int height = 300;
	private String title;
	/**
	 * When true, renderChart adds the default legend; the legends list is added after it as extra
	 * subtitles.
	 */
	private boolean legend = true;
	private final List<LegendTitle> legends = new ArrayList<LegendTitle>();
	/**
	 * Kept because the axes and plots that need them are created only when a data source is set;
	 * domainLabel starts null and rangeLabel starts empty.
	 */
	private PlotOrientation orientation = PlotOrientation.VERTICAL;
	private String domainLabel;
	private String rangeLabel = "";
	private Paint chartBackground;
	/**
	 * Null until a data source is set, unless the type is PIE.
	 */
	private Plot plot;
	/**
	 * Null means no entities are collected; once renderChartImageMap sets it, later renderChart
	 * calls fill it too.
	 */
	private ChartRenderingInfo info;

	public JfreeChart(int type, String fileName, String outputPath) {
		this.type = type;
		this.fileName = fileName;
		this.outputPath = outputPath;
		// The pie-only setters cast plot to PiePlot, so they require the PIE type.
		if (type == PIE) {
			plot = new PiePlot(new DefaultPieDataset());
		}
	}

	private boolean is3D() {
		return type == BAR_3D || type == STACKED_BAR_3D || type == BAR_3D_WITH_LINE;
	}

	public void setChartSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setChartTitle(String title) {
		this.title = title;
	}

	public void includeLegend(boolean include) {
		legend = include;
	}

	public void addLegend(LegendTitle legendTitle) {
		legends.add(legendTitle);
	}

	public void setPlotOrientation(PlotOrientation orientation) {
		this.orientation = orientation;
		// The field is read by plots built later; an existing plot is updated now.
		if (plot instanceof XYPlot) {
			((XYPlot) plot).setOrientation(orientation);
		} else if (plot instanceof CategoryPlot) {
			((CategoryPlot) plot).setOrientation(orientation);
		}
	}

	public void setDomainAxisLabel(String label) {
		domainLabel = label;
		// An existing axis is relabelled now; axes created later read the stored field.
		if (getDomainAxis() != null) {
			getDomainAxis().setLabel(label);
		}
	}

	public void setRangeAxisLabel(String label) {
		rangeLabel = label;
		if (getRangeAxis() != null) {
			getRangeAxis().setLabel(label);
		}
	}

	public void setChartBackgroundPaint(Paint paint) {
		chartBackground = paint;
	}

	public void setPlotBackgroundPaint(Paint paint) {
		// Not stored: a paint set while plot is null is not applied to a plot built later.
		if (plot != null) {
			plot.setBackgroundPaint(paint);
		}
	}

	public void setInsets(double top, double left, double bottom, double right) {
		if (plot != null) {
			plot.setInsets(new RectangleInsets(top, left, bottom, right));
		}
	}

	private void useXYPlot(org.jfree.data.xy.XYDataset dataset, ValueAxis domainAxis, XYItemRenderer renderer) {
		// Replaces any previous plot, together with its annotations, markers and extra renderers;
		// the range axis is always a fresh NumberAxis.
		XYPlot xyPlot = new XYPlot(dataset, domainAxis, new NumberAxis(rangeLabel), renderer);
		xyPlot.setOrientation(orientation);
		plot = xyPlot;
	}

	public void setDataSource(double[] xValues, double[] yValues) {
		// No auto sort and duplicate x values allowed, so points stay in the given order; yValues
		// must be at least as long as xValues.
		XYSeries series = new XYSeries("", false, true);
		for (int i = 0; i < xValues.length; i++) {
			series.add(xValues[i], yValues[i]);
		}
		useXYPlot(new XYSeriesCollection(series), new NumberAxis(domainLabel), new XYLineAndShapeRenderer(true, false));
	}

	/**
	 * addOrUpdate keeps the later value for a repeated period: values 3 then 5 at the same
	 * millisecond leave 5. A null name becomes "".
	 */
	private static TimeSeriesCollection timeSeries(RegularTimePeriod[] xValues, double[] yValues, Class periodClass, String seriesName) {
		TimeSeries series = new TimeSeries(seriesName == null ? "" : seriesName);
		for (int i = 0; i < xValues.length; i++) {
			series.addOrUpdate(xValues[i], yValues[i]);
		}
		return new TimeSeriesCollection(series);
	}

	/** The first data set of a time chart; data sets added before it stay. */
	public void setDataSource(RegularTimePeriod[] xValues, double[] yValues, Class periodClass, String seriesName) {
		// An existing XY plot keeps its axes, renderers and other datasets; only dataset 0 is
		// replaced. ChartMetaData relies on this to place an empty series first.
		if (plot instanceof XYPlot) {
			((XYPlot) plot).setDataset(0, timeSeries(xValues, yValues, periodClass, seriesName));
			return;
		}
		useXYPlot(timeSeries(xValues, yValues, periodClass, seriesName), new DateAxis(domainLabel), new XYLineAndShapeRenderer(true, false));
	}

	/** A further data set of a time chart, which it starts when it has none yet. */
	public void addDataSource(int index, RegularTimePeriod[] xValues, double[] yValues, Class periodClass, String seriesName) {
		// Only a null or XY plot works here; a category or pie plot fails the cast below.
		if (plot == null) {
			setDataSource(new RegularTimePeriod[0], new double[0], periodClass, "");
		}
		XYPlot xyPlot = (XYPlot) plot;
		xyPlot.setDataset(index, timeSeries(xValues, yValues, periodClass, seriesName));
		// Each call installs a fresh line renderer without shapes at that index, so renderer
		// changes must come after it.
		xyPlot.setRenderer(index, new XYLineAndShapeRenderer(true, false));
		// The dataset moves to the range axis at its own index only when one is already set there;
		// otherwise it shares the primary axis.
		if (xyPlot.getRangeAxis(index) != null) {
			xyPlot.mapDatasetToRangeAxis(index, index);
		}
	}

	private static DefaultCategoryDataset categories(List dataObjects) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (Iterator it = dataObjects.iterator(); it.hasNext();) {
			CategoryDataObj obj = (CategoryDataObj) it.next();
			// The series is the row and the category is the column; a repeated pair keeps the last
			// value.
			dataset.addValue(obj.getValue(), obj.getSeries(), obj.getCategory());
		}
		return dataset;
	}

	public void setDataSource(List dataObjects) {
		// With TIMELINE or a TapeDriveUtilDataObj first, every element must be a
		// TapeDriveUtilDataObj. An empty list gives an empty interval plot for TIMELINE and an
		// empty category plot otherwise.
		if (type == TIMELINE || (!dataObjects.isEmpty() && dataObjects.get(0) instanceof TapeDriveUtilDataObj)) {
			// Insertion order puts the series in the order statuses first appear, which fixes
			// their index and default colour.
			Map<String, XYIntervalSeries> byStatus = new LinkedHashMap<String, XYIntervalSeries>();
			for (Iterator it = dataObjects.iterator(); it.hasNext();) {
				TapeDriveUtilDataObj obj = (TapeDriveUtilDataObj) it.next();
				XYIntervalSeries series = byStatus.get(obj.getStatus());
				if (series == null) {
					series = new XYIntervalSeries(obj.getStatus());
					byStatus.put(obj.getStatus(), series);
				}
				long start = obj.getStartTime().getStart().getTime();
				long end = obj.getStartTime().getEnd().getTime();
				// The bar spans start to end in x and statusIndex ±0.3 in y. Index 2 covers 1.7 to
				// 2.3, leaving a 0.4 gap to the next row.
				series.add(start, start, end, obj.getStatusIndex(), obj.getStatusIndex() - 0.3, obj.getStatusIndex() + 0.3);
			}
			XYIntervalSeriesCollection dataset = new XYIntervalSeriesCollection();
			for (XYIntervalSeries series : byStatus.values()) {
				dataset.addSeries(series);
			}
			useXYPlot(dataset, new DateAxis(domainLabel), new XYBarRenderer());
			return;
		}
		// STACKED_BAR_3D gets stacked 3D bars, the other 3D types plain 3D bars, and all remaining
		// types flat bars. The axes below follow the same 3D test, so they match the renderer.
		CategoryItemRenderer renderer = type == STACKED_BAR_3D ? new StackedBarRenderer3D() : is3D() ? new BarRenderer3D() : new BarRenderer();
		CategoryAxis domainAxis = is3D() ? new CategoryAxis3D(domainLabel) : new CategoryAxis(domainLabel);
		ValueAxis rangeAxis = is3D() ? new NumberAxis3D(rangeLabel) : new NumberAxis(rangeLabel);
		CategoryPlot categoryPlot = new CategoryPlot(categories(dataObjects), domainAxis, rangeAxis, renderer);
		categoryPlot.setOrientation(orientation);
		plot = categoryPlot;
	}

	public void addDataSource(List dataObjects) {
		// Needs the category plot from setDataSource(List). The second dataset is drawn as lines
		// with shapes over the bars, and calling again replaces it.
		CategoryPlot categoryPlot = (CategoryPlot) plot;
		categoryPlot.setDataset(1, categories(dataObjects));
		categoryPlot.setRenderer(1, new LineAndShapeRenderer());
		// If setRangeDualAxis(1, ...) runs after this, it does the mapping itself, so either order
		// gives the dual axis.
		if (categoryPlot.getRangeAxis(1) != null) {
			categoryPlot.mapDatasetToRangeAxis(1, 1);
		}
	}

	public void setDataSource(double[] values, String[] sectionLabels) {
		DefaultPieDataset dataset = new DefaultPieDataset();
		for (int i = 0; i < values.length; i++) {
			// A null label becomes the index: the third section is "2". A repeated label
			// overwrites the earlier section's value.
			dataset.setValue(sectionLabels[i] == null ? String.valueOf(i) : sectionLabels[i], values[i]);
		}
		((PiePlot) plot).setDataset(dataset);
	}

	public Plot getPlot() {
		return plot;
	}

	public Axis getDomainAxis() {
		// Null for a pie plot or before any data source, which is why the label setters check for
		// null.
		if (plot instanceof XYPlot) {
			return ((XYPlot) plot).getDomainAxis();
		}
		return plot instanceof CategoryPlot ? ((CategoryPlot) plot).getDomainAxis() : null;
	}

	public ValueAxis getRangeAxis() {
		if (plot instanceof XYPlot) {
			return ((XYPlot) plot).getRangeAxis();
		}
		return plot instanceof CategoryPlot ? ((CategoryPlot) plot).getRangeAxis() : null;
	}

	public void setRangeDualAxis(int index, ValueAxis axis) {
		// A dataset added later at this index is mapped by addDataSource itself.
		if (plot instanceof XYPlot) {
			((XYPlot) plot).setRangeAxis(index, axis);
			if (((XYPlot) plot).getDataset(index) != null) {
				((XYPlot) plot).mapDatasetToRangeAxis(index, index);
			}
		} else if (plot instanceof CategoryPlot) {
			((CategoryPlot) plot).setRangeAxis(index, axis);
			if (((CategoryPlot) plot).getDataset(index) != null) {
				((CategoryPlot) plot).mapDatasetToRangeAxis(index, index);
			}
		}
	}

	public void setRenderer(int index, Object renderer) {
		// The renderer must match the plot kind; with no plot or a pie plot, the call is ignored.
		if (plot instanceof XYPlot) {
			((XYPlot) plot).setRenderer(index, (XYItemRenderer) renderer);
		} else if (plot instanceof CategoryPlot) {
			((CategoryPlot) plot).setRenderer(index, (CategoryItemRenderer) renderer);
		}
	}

	public Object getRenderer(int index) {
		if (plot instanceof XYPlot) {
			return ((XYPlot) plot).getRenderer(index);
		}
		return plot instanceof CategoryPlot ? ((CategoryPlot) plot).getRenderer(index) : null;
	}

	/**
	 * Colours only series 0, through the primary renderer.
	 */
	public void setCategoryBarColor(Paint paint) {
		if (plot instanceof CategoryPlot) {
			((CategoryPlot) plot).getRenderer().setSeriesPaint(0, paint);
		}
	}

	public void addAnnontation(Object annotation) {
		if (plot instanceof CategoryPlot) {
			// callers name the category of a text annotation by an axis label: one the data lacks stands for the first category
			org.jfree.data.category.CategoryDataset data = ((CategoryPlot) plot).getDataset();
			// With columns "A" and "B", an annotation on "Total" moves to "A"; an empty dataset
			// leaves it unchanged.
			if (annotation instanceof org.jfree.chart.annotations.CategoryTextAnnotation && data != null && data.getColumnCount() > 0
					&& data.getColumnIndex(((org.jfree.chart.annotations.CategoryTextAnnotation) annotation).getCategory()) < 0) {
				((org.jfree.chart.annotations.CategoryTextAnnotation) annotation).setCategory(data.getColumnKey(0));
			}
			((CategoryPlot) plot).addAnnotation((CategoryAnnotation) annotation);
		} else if (plot instanceof XYPlot) {
			((XYPlot) plot).addAnnotation((XYAnnotation) annotation);
		}
	}

	public void addRangeMarker(Marker marker, Layer layer) {
		// XY markers go on the primary range axis (index 0).
		if (plot instanceof CategoryPlot) {
			((CategoryPlot) plot).addRangeMarker(marker, layer);
		} else if (plot instanceof XYPlot) {
			((XYPlot) plot).addRangeMarker(0, marker, layer);
		}
	}

	public void addDomainMarker(Marker marker, Layer layer) {
		// A category plot needs a CategoryMarker here.
		if (plot instanceof CategoryPlot) {
			((CategoryPlot) plot).addDomainMarker((CategoryMarker) marker, layer);
		} else if (plot instanceof XYPlot) {
			((XYPlot) plot).addDomainMarker(0, marker, layer);
		}
	}

	/**
	 * Colours attach by position to the keys the current dataset holds, so call this after
	 * setDataSource(double[], String[]). Surplus colours or keys are skipped.
	 */
	public void setPieSectionColors(Paint[] colors) {
		PiePlot piePlot = (PiePlot) plot;
		List keys = piePlot.getDataset().getKeys();
		for (int i = 0; colors != null && i < colors.length && i < keys.size(); i++) {
			piePlot.setSectionPaint((Comparable) keys.get(i), colors[i]);
		}
	}

	public void setPieStartAngle(double angle) {
		((PiePlot) plot).setStartAngle(angle);
	}

	public void setPieDirection(Rotation direction) {
		((PiePlot) plot).setDirection(direction);
	}

	/**
	 * A null generator removes section labels entirely.
	 */
	public void setPieLinkLabelsVisible(boolean visible) {
		((PiePlot) plot).setLabelGenerator(visible ? new StandardPieSectionLabelGenerator() : null);
	}

	public void setInteriorGap(double gap) {
		((PiePlot) plot).setInteriorGap(gap);
	}

	public ChartImage renderChart() {
		// Needs a plot, so a data source must be set first unless the type is PIE.
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
		for (LegendTitle extra : legends) {
			chart.addSubtitle(extra);
		}
		if (chartBackground != null) {
			chart.setBackgroundPaint(chartBackground);
		}
		try {
			// Writes to outputPath/fileName, replacing a file of that name.
			ChartUtilities.saveChartAsPNG(new File(outputPath, fileName), chart, width, height, info);
		} catch (IOException e) {
			// The IOException is wrapped unchecked because the interface declares no checked
			// exceptions.
			throw new IllegalStateException("Cannot write chart " + fileName, e);
		}
		// Reports the name and folder as given and the configured size.
		return new ChartImage(fileName, outputPath, width, height);
	}

	public ChartImage renderChartImageMap() {
		// Each call starts a fresh entity collection, so the map reflects only this render.
		info = new ChartRenderingInfo(new StandardEntityCollection());
		return renderChart();
	}

	public String generateImageMap() {
		// Empty until renderChartImageMap has run; the map is named after fileName.
		return info == null ? "" : ChartUtilities.getImageMap(fileName, info);
	}
}
