package com.melnoto.chart;

import com.melnoto.chart.jfree.JfreeChart;
import com.melnoto.chart.jfree.JfreeChartInterface;
import com.melnoto.domain.Field;
import com.melnoto.domain.FilterElement;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;

/**
 * Creates charts: the configurable JFreeChart wrappers and ready-made time series charts of
 * performance values and report fields.
 */
public class ChartMetaData {
	private static final Log LOG = LogFactory.getLog("profiler");

	private static final AtomicLong lastChartTime = new AtomicLong();

	/**
	 * The current time in milliseconds, raised past the last value given, so two charts named
	 * from it never share a file.
	 */
	public static long nextChartTime() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = lastChartTime.get();
			long next = Math.max(now, last + 1);
			if (lastChartTime.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	/**
	 * A chart of the given type (JfreeChart.XY_LINE ... JfreeChart.TIMELINE) that writes fileName
	 * into outputPath.
	 */
	public static JfreeChartInterface getJFreeChart(int type, String fileName, String outputPath) {
		return new JfreeChart(type, fileName, outputPath);
	}

	/** series: each series' name to its times and values (two lists); a legend when more than one. */
	private static ChartImage timeChart(Map series, boolean isPercentage, long startTime, long endTime,
			TimeZone timeZone, String title, String fileName, String outputPath, int width, int height) {
		JfreeChartInterface chart = getJFreeChart(JfreeChart.TIME_SERIES, fileName, outputPath);
		chart.includeLegend(series.size() > 1);
		chart.setChartTitle(title);
		// an empty first series, which the first of series replaces: a chart of no rows keeps it
		chart.setDataSource(new RegularTimePeriod[0], new double[0], Millisecond.class, "");
		int index = 0;
		for (Iterator it = series.entrySet().iterator(); it.hasNext(); index++) {
			Map.Entry points = (Map.Entry) it.next();
			chart.addDataSource(index, periods(((List[]) points.getValue())[0]), doubles(((List[]) points.getValue())[1]), Millisecond.class,
					String.valueOf(points.getKey()));
			// points as well as lines: a series of one value has no line to draw
			((XYLineAndShapeRenderer) chart.getRenderer(index)).setBaseShapesVisible(true);
		}
		chart.setChartSize(width, height);
		chart.setChartBackgroundPaint(Color.white);
		chart.setPlotBackgroundPaint(Color.white);
		DateAxis domain = (DateAxis) chart.getDomainAxis();
		if (timeZone != null) {
			domain.setTimeZone(timeZone);
		}
		if (endTime > startTime) {
			domain.setRange(new Date(startTime), new Date(endTime));
		}
		if (isPercentage) {
			((NumberAxis) chart.getRangeAxis()).setRange(0, 100);
		}
		return chart.renderChart();
	}

	private static RegularTimePeriod[] periods(List times) {
		RegularTimePeriod[] periods = new RegularTimePeriod[times.size()];
		for (int i = 0; i < periods.length; i++) {
			periods[i] = new Millisecond(new Date(((Number) times.get(i)).longValue()));
		}
		return periods;
	}

	private static double[] doubles(List values) {
		double[] d = new double[values.size()];
		for (int i = 0; i < d.length; i++) {
			Object v = values.get(i);
			d[i] = v == null ? 0 : ((Number) v).doubleValue();
		}
		return d;
	}

	/**
	 * A small time series chart of values at times (ms) over the period, 0 to 100 when a
	 * percentage. Written as name + ".png"; returns that file name.
	 */
	public static String generatePerformanceChart(List values, List times, boolean isPercentage, long startTime, long endTime, String name,
			String outputPath) {
		return timeChart(Collections.singletonMap("", new List[] { times, values }), isPercentage, startTime, endTime, null, null, name + ".png",
				outputPath, 300, 150).getImgName();
	}

	/**
	 * The report's field (by id) over the report's time range from table (which may carry a join
	 * clause) for the device (all when 0), averaged per time, a series for each value of the template's
	 * charting series, filtered by the filters. Width and height of 0 give 500 by 250.
	 */
	public static ChartImage generateChart(String table, int deviceId, String fieldToChart, TimeZone timeZone, List filters, Report report,
			String title, String outputPath, String contextPath, boolean isPercentage, int width, int height) {
		ReportTemplate template = report.getTemplate();
		Field field = template.getAvailableField(Integer.parseInt(fieldToChart));
		String timeField = template.getTimeField();
		String groupBy = timeField + ", " + template.getConcatenatedChartingSeries(false);
		StringBuilder sql = new StringBuilder("SELECT ").append(groupBy).append(", AVG(").append(field.getActualName()).append(") FROM ")
				.append(table).append(" WHERE ").append(timeField).append(" BETWEEN ? AND ?");
		List args = new ArrayList();
		args.add(Long.valueOf(report.getStartTime()));
		args.add(Long.valueOf(report.getEndTime()));
		if (deviceId > 0) {
			String deviceString = template.getDeviceString() == null || template.getDeviceString().length() == 0 ? "a.DeviceId" : template.getDeviceString();
			sql.append(" AND ").append(deviceString).append(" = ?");
			args.add(Integer.valueOf(deviceId));
		}
		if (filters != null && !filters.isEmpty()) {
			sql.append(" AND (");
			for (Iterator it = filters.iterator(); it.hasNext();) {
				sql.append(((FilterElement) it.next()).getFilter(false));
			}
			sql.append(')');
		}
		sql.append(" GROUP BY ").append(groupBy).append(" ORDER BY ").append(groupBy);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Chart query: " + sql);
		}
		Map series = new LinkedHashMap();
		for (Iterator it = SpringApplicationContext.createJdbcTemplate().queryForList(sql.toString(), args.toArray()).iterator(); it.hasNext();) {
			Object[] row = ((Map) it.next()).values().toArray();
			if (!series.containsKey(row[1])) {
				series.put(row[1], new List[] { new ArrayList(), new ArrayList() });
			}
			((List[]) series.get(row[1]))[0].add(row[0]);
			((List[]) series.get(row[1]))[1].add(row[2]);
		}
		String fileName = "chart_" + template.getTemplateId() + "_" + nextChartTime() + ".png";
		return timeChart(series, isPercentage, report.getStartTime(), report.getEndTime(), timeZone,
				title == null ? field.getDisplayName() : title, fileName, outputPath, width > 0 ? width : 500, height > 0 ? height : 250);
	}
}
