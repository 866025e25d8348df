/*
 * Builds the data behind a report chart. generateHighChartsDataAsJSON picks one or more fields to
 * plot and, for each, calls fetchSeriesDataFromDb: makeSeriesQueryString assembles the SQL,
 * getQueryResults runs it into a TreeMap of series to DataPoints, and trend and threshold lines
 * are added. Byte values are then rescaled and addDataToModel copies the points, with colours,
 * into the ChartModel. The compose helpers share one mutable QueryCompositionTokens, whose
 * connector flips from WHERE to AND once the first condition is written, so they must be called in
 * the order makeSeriesQueryString uses. Each field gets a fresh tokens object for this reason.
 */
package com.melnoto.chart;

import com.melnoto.collector.domain.CollectorConstants;
import com.melnoto.domain.Device;
import com.melnoto.domain.Field;
import com.melnoto.domain.FieldMetaData;
import com.melnoto.domain.FilterElement;
import com.melnoto.domain.FilterTemplate;
import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplates;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.presentation.reports.models.ChartLegendModel;
import com.melnoto.presentation.reports.models.ChartModel;
import com.melnoto.presentation.reports.models.ChartSeriesModel;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.TimeUtils;
import com.melnoto.utils.TrendingUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * Generates structs and data needed for the Charts.
 *
 */
public class ChartMetaDataDAO {

    /**
     * Logger named "profiler"; debugQueryString writes the generated SQL to it at debug level.
     */
    private static final Log LOG = LogFactory.getLog("profiler");

    /**
     * Mutable state threaded through the query helpers. The first helper that emits a condition
     * writes whereAnd (" WHERE ") and sets it to " AND ", so only the first condition gets WHERE.
     * Because composeTimeClause always runs, every query ends up with exactly one WHERE.
     */
    static class QueryCompositionTokens {
        /**
         * Set to " WHERE " by addWhereFilters only when a where filter is written; the final query
         * places it just before that filter text.
         */
        private String where = "";
        private String whereAnd = " WHERE ";
        /**
         * Written before the first HAVING filter, then set to a single space, so later HAVING
         * filters rely on their own AND/OR text.
         */
        private String havingAnd = " HAVING ";
        /**
         * composeDeviceString clears this when the query is restricted to a single device.
         */
        private boolean includeHostName = true;
        /**
         * getQueryResults counts series from 1 and stops when the count reaches this value, so 11
         * allows 10 series; the union templates raise it to 12, allowing 11.
         */
        private int seriesLimit = 11;
    }

    /**
     * One query pass: the field to plot, the SQL expression for the series column, and the y axis
     * (0 primary, 1 secondary, drawn dotted by addDataToModel).
     */
    private static class SeriesParameters {
        private Field field;
        private int axis;
        private String series;
        public SeriesParameters(Field field, String series, int axis) {
            this.field = field;
            this.axis = axis;
            this.series = series;
        }
    }

    /**
     * Returns the ChartModel for the report described by parameters. One series group is fetched
     * per chart field, and the legend is computed afterwards against contextPath. A message is
     * attached when the point count reaches limitOfPoints.
     */
    public static ChartModel generateHighChartsDataAsJSON(GenerateChartParameters parameters, String contextPath) throws IOException, TranscoderException {

        String tableName = parameters.getTableName();
        int deviceId = parameters.getDeviceId();
        Field fieldToChart = parameters.getFieldToChart();
        Field secondFieldToChart = parameters.getSecondFieldToChart();
        List<FilterTemplate> filters = parameters.getFilters();
        Report report = parameters.getReport();
        boolean showConfidenceIntervals = parameters.isShowConfidenceIntervals();
        int limitOfPoints = parameters.getLimitOfPoints();
        Map<String, String> linksToDeviceConsolesMap = parameters.getLinksToDeviceConsolesMap();

        String timeField = report.getTemplate().getTimeField();
        // This instance only supplies the includeHostName default (true); the queries use fresh
        // instances because the helpers mutate them.
        QueryCompositionTokens tokens = new QueryCompositionTokens();

        // After this, deviceId > 0 means "restrict to one device" everywhere below; 0 means no
        // device restriction.
        deviceId = checkDeviceIdAndNegateIfNeeded(deviceId);

        ChartModel model = new ChartModel();

        String chartingSeriesDisplayName = report.getTemplate().getChartingSeriesDisplayName(false);

        if (ReportTemplates.isLunPerformanceComparison(report.getTemplateId())) {
            chartingSeriesDisplayName = chartingSeriesDisplayName + " : Metric";
        }

        // The legend header's first column title depends on the template; the remaining titles
        // come from extra query columns in getQueryResults.
        if (ReportTemplates.isLunGroupSummary(report.getTemplateId())) {
            model.getLegend().getHeader().addTitle("Metric");
        } else if (ReportTemplates.isVmDiskMetricsPerLun(report.getTemplateId())) {
            model.getLegend().getHeader().addTitle("VM - Disk Id");
        } else if (ReportTemplates.isLunMetricsPerVm(report.getTemplateId())) {
            model.getLegend().getHeader().addTitle("Array - LUN");
        } else {
            model.getLegend().getHeader().addTitle(chartingSeriesDisplayName);
        }

        List<SeriesParameters> seriesParameters = new ArrayList<SeriesParameters>();
        // A virtual field's actual name ends with a comma-separated list of field ids before the
        // closing quote. For example, "'Virtual Field Sum 12,15'" yields "12,15'", then "12,15",
        // then fields 12 and 15. Each becomes its own series whose series column is a quoted
        // literal of the field's display name, so every row of that query falls into one series. A
        // non-numeric id makes Integer.parseInt throw NumberFormatException.
        if (ReportTemplates.isLunGroupSummary(report.getTemplateId())
                && fieldToChart.getActualName().startsWith("'Virtual Field")) {
            String groupForFields = "";
            groupForFields = StringUtils.substringAfterLast(fieldToChart.getActualName(), " ");
            groupForFields = StringUtils.substringBefore(groupForFields, "'");
            for (String groupedField : StringUtils.split(groupForFields, ",")) {
                Field field = FieldMetaData.getField(report.getTemplateId(), Integer.parseInt(groupedField));
                seriesParameters.add(new SeriesParameters(field, "'" + com.melnoto.utils.StringUtils.changeQuote(field.getDisplayName()) + "'", 0));
            }
        } else {
            seriesParameters.add(new SeriesParameters(fieldToChart, report.getTemplate().getConcatenatedChartingSeries(tokens.includeHostName), 0));
        }
        // The second field uses the same series expression but is plotted on axis 1.
        if (secondFieldToChart != null) {
            seriesParameters.add(new SeriesParameters(secondFieldToChart, report.getTemplate().getConcatenatedChartingSeries(tokens.includeHostName), 1));
        }
        // Each pass appends to model.getData(), so colours assigned by position continue from the
        // previous pass.
        for (SeriesParameters serie : seriesParameters) {
            fetchSeriesDataFromDb(model, tableName, deviceId, serie.field, filters, report, showConfidenceIntervals, limitOfPoints, timeField, new QueryCompositionTokens(), serie.series, serie.axis, linksToDeviceConsolesMap);
        }

        String message = null;
        // The total counts every point in the model, trend and threshold lines included. Each
        // query is capped by LIMIT limitOfPoints, so reaching the limit indicates rows may have
        // been cut off; the text is always looked up in en_US.
        if (seriesLength(model.getData()) >= limitOfPoints) {
            ResourceBundleMessageSource messages = (ResourceBundleMessageSource)SpringApplicationContext.getBean("messageSource");
            message = messages.getMessage("host.console.graph.series.limitReached", new Object[] { limitOfPoints }, new Locale("en", "US"));
        }
        // Runs after all series are added; message stays null when the limit was not reached.
        model.computeLegendSeries(contextPath);
        model.setMessage(message);
        return model;
    }

    /**
     * Sums point counts over all series; an empty list gives 0.
     */
    static int seriesLength(List<ChartSeriesModel> series) {
        int length = 0;
        for (ChartSeriesModel serie : series) {
            length += serie.getData().size();
        }
        return length;
    }

    /**
     * Returns the first element of each row, keeping first-seen order and dropping duplicates. An
     * empty inner list makes get(0) throw IndexOutOfBoundsException.
     */
    static List<String> collectSeriesNames(List<ArrayList<String>> allSeries) {
        List<String> series = new ArrayList<String>();
        for (ArrayList<String> oneSeries : allSeries) {
            String seriesName = oneSeries.get(0);
            if (!series.contains(seriesName)) {
                series.add(seriesName);
            }
        }
        return series;
    }

    /**
     * Runs one query and post-processes its series in a fixed order. Trending must come before the
     * confidence intervals because it only draws when exactly one series exists. Unit scaling
     * comes after both, so the trend and threshold lines are divided by the same divisor as the
     * data.
     */
    static void fetchSeriesDataFromDb(ChartModel model, String tableName, int deviceId, Field fieldToChart, List filters, Report report, 
                                      boolean showConfidenceIntervals, int limitOfPoints, String timeField, QueryCompositionTokens tokens, 
                                      String series, int yAxis, Map<String, String> linksToDeviceConsolesMap) {
        String queryString = makeSeriesQueryString(tableName, deviceId, filters, fieldToChart, timeField, tokens,
                report.getTemplate().getGroupBy(), report.getTemplateId(),
                report.getTemplate().getDeviceType(), report.getTemplate().getDeviceString(), report.getOs(), report.getDevices(),
                report.getStartTime(), report.getEndTime(), report.getSummaryUnit(), report.getStorageGroupId(),
                series, limitOfPoints);

        // tokens was mutated by makeSeriesQueryString, so seriesLimit here already reflects the
        // union-template adjustment.
        Map<ChartSeriesModel, ArrayList<DataPoint>> allSeries = getQueryResults(model.getLegend(), fieldToChart, timeField, queryString, report.getTemplate(), series, tokens.seriesLimit, yAxis);

        trending(deviceId, fieldToChart, allSeries, series, report.getTemplate().getRawTableName(),
                report.getStartTime(), report.getEndTime(), yAxis);

        showConfidenceIntervals = updateShowConfidenceIntervalsForCertainReports(deviceId, fieldToChart.getFieldId(), showConfidenceIntervals);

        // No threshold lines are drawn on a chart whose query returned no series.
        if (showConfidenceIntervals && allSeries.size() > 0) {
            addConfidenceIntervals(deviceId, fieldToChart.getFieldId(), allSeries, report.getStartTime(), report.getEndTime(), yAxis);
        }

        // The maximum includes trend and threshold values, so those lines can push the chosen unit
        // up a step.
        handleVariableUnits(fieldToChart, allSeries, max(allSeries));
        addDataToModel(model.getData(), allSeries, linksToDeviceConsolesMap);
    }

    /**
     * Holds a report and returns its template's concatenated charting-series expression for the
     * given host-name flag.
     */
    static class DeviceHostNameConcatenator {
        Report report;
        public DeviceHostNameConcatenator(Report report) {
            this.report = report;
        }
        public String concatenate(boolean includeHostName) {
            return report.getTemplate().getConcatenatedChartingSeries(includeHostName);
        }
    }

    /**
     * Assembles the SQL: select <series> series, <time> tm, <field> [having fields] from <table>
     * [WHERE filters] [summary unit] [device] <time range> [GROUP BY] [HAVING] order by series, tm
     * ASC LIMIT n. The helper calls are ordered so that whichever condition is written first
     * receives WHERE from tokens.
     */
    static String makeSeriesQueryString(String tableName, int deviceId, List filters, Field field, String timeField,
                                        QueryCompositionTokens tokens, String reportTemplateGroupBy,
                                        int reportTemplateId, int reportDeviceType, String reportDeviceString,
                                        String reportOs, List reportDevices, long reportStartTime, long reportEndTime,
                                        String reportSummaryUnit, int reportStorageGroupId,
                                        String series, int limitOfPoints) {

        List<FilterElement> newFilters = new ArrayList<FilterElement>();

        // Splits filters: HAVING text is returned, and the rest are collected into newFilters for
        // the WHERE part.
        StringBuffer havingFilter = checkFilters(filters, reportTemplateGroupBy, newFilters, tokens);

        StringBuffer havingFieldsStr = composeHavingFieldsStr(filters, reportTemplateId, havingFilter);

        // Must run before the summary, device and time helpers so that the WHERE filters come
        // first and the later conditions are prefixed with AND.
        StringBuffer filter = addNewFilters(newFilters, tokens, reportDeviceType, reportStorageGroupId);

        String summaryUnitStr = composeSummaryUnit(tokens, reportSummaryUnit, reportTemplateId);

        String deviceString = composeDeviceString(deviceId, tokens, reportDeviceString, reportDeviceType,
                reportOs, reportDevices);

        // Reads the finished filter text, so it has to follow addNewFilters.
        String groupBy = composeGroupBy(filter, reportTemplateGroupBy);

        String timeClause = composeTimeClause(timeField, tokens, reportStartTime, reportEndTime);

        // For these two templates the series expression is replaced by a CONCAT of two of the
        // template's fields joined by ' - ', giving series names like "a - b".
        if ( ReportTemplates.isLunMetricsPerVm( reportTemplateId ) ) {
            series = "CONCAT("
                    + FieldMetaData.getField(reportTemplateId, 7).getActualName()
                    + ",' - ', "
                    + FieldMetaData.getField(reportTemplateId, 8).getActualName()
                    + ")";
        } else if ( ReportTemplates.isVmDiskMetricsPerLun(reportTemplateId)) {
            series = "CONCAT("
                    + FieldMetaData.getField(reportTemplateId, 8).getActualName()
                    + ",' - ', "
                    + FieldMetaData.getField(reportTemplateId, 10).getActualName()
                    + ")";
        }
        String seriesString = composeSeriesString(series);

        String queryString = "select " + seriesString + timeField + " tm, "
                + field.getActualName() + " " + havingFieldsStr.toString() + " from " + tableName + " "
                + tokens.where + filter.toString() + summaryUnitStr + deviceString
                + timeClause + groupBy + " " + havingFilter.toString() + " order by series, tm ASC";

        // For the two listed template ids, a UNION adds rows from the first word of tableName
        // joined to devices, with the series named "host - OS" and the same conditions repeated. A
        // tableName without a space makes substring throw StringIndexOutOfBoundsException.
        if (reportTemplateId == 1209363761 || reportTemplateId == 1209363762) {
            String temptableName = tableName.substring(0, tableName.indexOf(' '));
            queryString = "select " + seriesString + timeField + " tm, "
                    + field.getActualName() + " " + havingFieldsStr.toString() + " from " + tableName + " "
                    + tokens.where + filter.toString() + summaryUnitStr + deviceString
                    + timeClause + groupBy + " " + havingFilter.toString()
                    + " union select CONCAT(a.DeviceHostName, ' - ', a.HostOs) series,"
                    + timeField + " tm, " + field.getActualName()
                    + " " + havingFieldsStr.toString() + " from " +
                    temptableName +
                    " b inner join devices a on a.deviceid = b.deviceid left join vmware_stats_host_current esx on " +
                    "esx.deviceid = a.deviceid " + tokens.where + (filter.length() > 0 ? " 1 = 1 " : "")
                    + summaryUnitStr + deviceString + timeClause + groupBy
                    + " " + havingFilter.toString() + " order by series, tm ASC";
            // Allows one more series, presumably for the extra series from the union part.
            tokens.seriesLimit = 12;
        }
        // The limit caps rows across all series together, not per series.
        queryString += " LIMIT " + limitOfPoints;
        debugQueryString(queryString);
        return queryString;
    }

    /**
     * Adjusts the caller's flag for specific field ids: some are never shown with intervals, and
     * others always are when a single device is charted. The forced-on check runs last.
     */
    private static boolean updateShowConfidenceIntervalsForCertainReports(int deviceId, int fieldToChart, boolean showConfidenceIntervals) {
        // Never show confidence intervals for these fields
        if (fieldToChart == 5597 || fieldToChart == 5593)
            showConfidenceIntervals = false;

        // Always show confidence intervals for these fields when a single device is charted
        if (deviceId > 0 && (fieldToChart == 5587 ||
                fieldToChart == 5588 ||
                fieldToChart == 5589 ||
                fieldToChart == 5590))
            showConfidenceIntervals = true;
        return showConfidenceIntervals;
    }

    /**
     * Picks the interval column for the field (default rtCpu) and fetches four thresholds, which
     * the labels treat as critical high, warning high, warning low and critical low. Each becomes
     * a flat two-point series from report start to end. For example, with ciValues[0] = 2048 and
     * field 5589 (divided by 1024), the result is a line at 2.0 labelled "'Critical High 2.0'".
     */
    private static void addConfidenceIntervals(int deviceId, int fieldToChart, Map<ChartSeriesModel, ArrayList<DataPoint>> allSeries, long reportStartTime, long reportEndTime, int yAxis) {
        String ciField = "rtCpu";
        if (fieldToChart == 5588)
            ciField = "rtDisk";
        else if (fieldToChart == 5589)
            ciField = "rtMemory";
        else if (fieldToChart == 5590)
            ciField = "rtNetwork";
        else if (fieldToChart == 9)
            ciField = "rtDisk";
        else if (fieldToChart == 23)
            ciField = "rtMemory";
        else if (fieldToChart == 7)
            ciField = "rtNetwork";

        double ciValues[] = ReporterUtils.getConfidenceIntervalValues(deviceId, ciField);
        // Nothing is drawn unless the first threshold is positive; the array is indexed up to 3,
        // so it must hold at least four values.
        if (ciValues[0] > 0) {
            double conversion = 1.0;
            if (fieldToChart == 5589)
                conversion = 1024.0;
            else if (fieldToChart == 9)
                conversion = 1024.0;
            else if (fieldToChart == 7)
                conversion = 1024.0;
            // Formats the label with exactly one fraction digit, in the default locale's format.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(1);
            df.setMinimumFractionDigits(1);
            addNewSerie(allSeries, "'Critical High " + df.format(ciValues[0] / conversion) + "'", yAxis, new DataPoint(reportStartTime, ciValues[0] / conversion), new DataPoint(reportEndTime, ciValues[0] / conversion));
            addNewSerie(allSeries, "'Warning High " + df.format(ciValues[1] / conversion) + "'", yAxis, new DataPoint(reportStartTime, ciValues[1] / conversion), new DataPoint(reportEndTime, ciValues[1] / conversion));
            addNewSerie(allSeries, "'Warning Low " + df.format(ciValues[2] / conversion) + "'", yAxis, new DataPoint(reportStartTime, ciValues[2] / conversion), new DataPoint(reportEndTime, ciValues[2] / conversion));
            addNewSerie(allSeries, "'Critical Low " + df.format(ciValues[3] / conversion) + "'", yAxis, new DataPoint(reportStartTime, ciValues[3] / conversion), new DataPoint(reportEndTime, ciValues[3] / conversion));
        }
    }


    /**
     * Draws a least-squares trend line only when the query produced exactly one series, the field
     * is trendable and a single device is charted. The line y = c0 + c1 * t is evaluated at report
     * start and end. For example, c0 = 10, c1 = 0.001 and start 1000 give 11 at the first point.
     */
    private static void trending(int deviceId, Field field, Map<ChartSeriesModel, ArrayList<DataPoint>> seriesAsStrings, String seriesName,
                                 String reportTemplateRawTableName, long reportStartTime, long reportEndTime, int yAxis) {
        if (seriesAsStrings.size() == 1 && field.isTrendable() && deviceId > 0) {
            // Keeps only the text after the first " - "; for example, "host - cpu0" becomes
            // "cpu0".
            if (seriesName.contains(" - ")) {
                seriesName = seriesName.substring(seriesName.indexOf(" - ") + 3, seriesName.length());
            }
            double coeffs[] = TrendingUtils.calculateLRCoeff(reportTemplateRawTableName, seriesName, deviceId, field.getActualName(), 0L, 0L);
            // A zero intercept or a zero slope suppresses the line, so a perfectly flat trend is
            // not drawn.
            if (coeffs[0] != 0 && coeffs[1] != 0) {
                double firstPoint = coeffs[0] + coeffs[1] * reportStartTime;
                double lastPoint = coeffs[0] + coeffs[1] * reportEndTime;
                addNewSerie(seriesAsStrings, "'Trend'", yAxis, new DataPoint(reportStartTime, firstPoint), new DataPoint(reportEndTime, lastPoint));
            }
        }
    }

    /**
     * Wraps the given points in a new list and stores them under a new series on the given axis.
     * In a TreeMap, a key that compares equal to an existing one replaces that entry's points.
     */
    private static void addNewSerie(Map<ChartSeriesModel, ArrayList<DataPoint>> allSeries, String seriesName, int yAxis, DataPoint... dataPoints) {
        ChartSeriesModel series = new ChartSeriesModel(seriesName, yAxis);
        ArrayList<DataPoint> dataPointList = new ArrayList<>();
        dataPointList.addAll(Arrays.asList(dataPoints));
        allSeries.put(series, dataPointList);
    }

    /**
     * Largest first value over all points of all series. It starts at Double.MIN_VALUE, the
     * smallest positive double, so an empty map returns that value, and the result is never below
     * it.
     */
    static double max(Map<ChartSeriesModel, ArrayList<DataPoint>> allSeries) {
        double yMax = Double.MIN_VALUE;
        for (Map.Entry<ChartSeriesModel, ArrayList<DataPoint>> series : allSeries.entrySet()) {
            for (DataPoint dataPoint : series.getValue()) {
                if (((Double) dataPoint.values.get(0)) > yMax)
                    yMax = ((Double) dataPoint.values.get(0));
            }
        }
        return yMax;
    }

    /**
     * Rescales byte-valued fields in place and sets the field's units on the passed Field object.
     * The size-based unit uses powers of 1024: yMax = 3221225472 (3 × 1024^3) selects GB and turns
     * the values into 3.0. Indexes 40, 1199495756 and 39 then override that choice with a fixed
     * divisor and unit, so only index 91 keeps the size-based scale.
     */
    private static void handleVariableUnits(Field field, Map<ChartSeriesModel, ArrayList<DataPoint>> allSeries, double yMax) {
        // Byte-valued fields get a unit scaled to the largest value
        if (field.getConversionMethodIndex() == 91
                || field.getConversionMethodIndex() == 39
                || field.getConversionMethodIndex() == 40
                || field.getConversionMethodIndex() == 1199495756) {

            long divisor = 1;

            // The thresholds are 1024^5, 1024^4, 1024^3, 1024^2 and 1024. Below 1024, the divisor
            // stays 1 and the units are left unchanged.
            if (yMax >= 1125899906842624.0) {
                field.setUnits("PB");
                divisor = 1125899906842624l;
            } else if (yMax >= 1099511627776.0) {
                field.setUnits("TB");
                divisor = 1099511627776l;
            } else if (yMax >= 1073741824.0) {
                field.setUnits("GB");
                divisor = 1073741824l;
            } else if (yMax >= 1048576.0) {
                field.setUnits("MB");
                divisor = 1048576l;
            } else if (yMax >= 1024.0) {
                field.setUnits("KB");
                divisor = 1024l;
            }

            if (field.getConversionMethodIndex() == 40) {
                divisor = 1024l;
                field.setUnits("MB");
            } else if (field.getConversionMethodIndex() == 1199495756) {
                divisor = 1024l;
                field.setUnits("GB");
            } else if (field.getConversionMethodIndex() == 39) {
                divisor = 1048576l;
                field.setUnits("MB");
            }
            // Only values.get(0) is divided; any additional values are left as they were.
            if (divisor > 1) {
                for (Map.Entry<ChartSeriesModel, ArrayList<DataPoint>> series : allSeries.entrySet()) {
                    for (DataPoint dataPoints : series.getValue()) {
                        dataPoints.setValue(0, (Double) dataPoints.values.get(0) / divisor);
                    }
                }
            }
        }
    }

    /**
     * A timestamp with one or more values. Only index 0 is plotted and scaled in this class.
     */
    private static class DataPoint {
        private long time;
        private List<Double> values = new ArrayList<Double>();

        /**
         * The first value is required, so values.get(0) always exists.
         */
        public DataPoint(long time, Double compulsoryValue, Double... additionalValues) {
            this.time = time;
            this.values.add(compulsoryValue);
            this.values.addAll(Arrays.asList(additionalValues));
        }

        public void addValue(double value) {
            values.add(value);
        }

        public void setValue(int index, double value) {
            values.set(index, value);
        }
    }

    /**
     * Runs the query and groups rows into series, relying on the query's "order by series, tm" to
     * keep each series' rows together. Each change of name in column 1 starts a new list. Reading
     * stops as soon as the series count reaches seriesLimit.
     */
    static Map<ChartSeriesModel, ArrayList<DataPoint>> getQueryResults(ChartLegendModel legend, Field fieldToChart, String timeField, String queryString, ReportTemplate reportTemplate, String series, int seriesLimit, int yAxis) {
        Map<ChartSeriesModel, ArrayList<DataPoint>> allSeries = new TreeMap<>();
        // When the template has no field matching timeField, a placeholder Field(1) is used; its
        // conversion index decides whether the day-of-week conversion runs.
        Field timeFieldObj = composeTimeFieldObj(timeField, reportTemplate.getTemplateId());
        String currentSeries = "";
        int numSeries = 1;
        JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
        SqlRowSet rs = jdbcTemplate.queryForRowSet(queryString);

        //we're iterating from 3 beacause column number 1 is a series column, 2 is a time column, and 3 is a value column
        //and everything else are columns whose values we don't need, but we show them in the legend description bellow
        int firstColumnToTreatAsAttributeAndDisplayInLegend = 3;
        // JDBC columns are 1-based, so i = 3 reads column 4. Columns 4 onward are the extra HAVING
        // fields, and their display names are appended to the legend header.
        for (int i = firstColumnToTreatAsAttributeAndDisplayInLegend; i < rs.getMetaData().getColumnCount(); i++) {
            String actualName = rs.getMetaData().getColumnLabel(i+1);
            if (StringUtils.isNotBlank(actualName)) {
                Field actualField = reportTemplate.getAvailableField(actualName);
                if (actualField != null) {
                    legend.getHeader().addTitle(actualField.getDisplayName());
                }
            }
        }
        // Never receives points. currentSeries starts as "" while every row's name is non-empty
        // (blank becomes "N/A"), so the first row always opens a new list.
        ArrayList<DataPoint> dataPoints = new ArrayList<>();
        while (rs.next()) {
            String seriesName = rs.getString(1);
            if (seriesName == null || seriesName.equals("")) {
                seriesName = "N/A";
            }
            // Process series are renamed through ReporterUtils.parseProcess before being compared,
            // so grouping uses the parsed name.
            if (series.equals("CONCAT(Cmd, ' - ',Pid)")) {
                seriesName = ReporterUtils.parseProcess(seriesName, true);
            }
            if (!seriesName.equals(currentSeries)) {
                currentSeries = seriesName;

                //Break out of loop once you reach limit on series to report on and graph
                if (numSeries == seriesLimit) {
                    return allSeries;
                }
                dataPoints = new ArrayList<>();

                // Wrapped in single quotes; addDataToModel strips them again when looking up
                // console links.
                seriesName = "'" + com.melnoto.utils.StringUtils.changeQuote(currentSeries) + "'";

                if (ReportTemplates.isLunPerformanceComparison(reportTemplate.getTemplateId())) {
                    seriesName = seriesName + " : " + fieldToChart.getDisplayName();
                }
                allSeries.put(new ChartSeriesModel(seriesName, yAxis), dataPoints);
                numSeries++;
            }
            long time;
            // For day-of-week times, the raw long is converted to a cycle string and back to a
            // time value; other times are used as stored.
            if (timeFieldObj.getConversionMethodIndex() == 30)  //Convert time if it is Day of Week
            {
                String timeDate = TimeUtils.convertToBuCycle(rs.getLong(2));
                time = new Long(TimeUtils.convertFromDayOfWeek(timeDate));
            } else {
                time = new Long(rs.getLong(2));
            }

            //TODO: better way to determine according to filter if field can have empty value
            String valueString = rs.getString(3);
            if( valueString == null ) {
                valueString = "0";
            }
            dataPoints.add(new DataPoint(time, NumberUtils.toDouble(valueString)));

        }
        return allSeries;
    }

    /**
     * Writes the query at debug level, so it appears only when that logger has debug enabled.
     */
    private static void debugQueryString(String queryString) {
        boolean showQuery = false;  // FOR TESTING ONLY
        if (showQuery)
            LOG.debug("Query for Chart = " + queryString);

        LOG.debug(queryString); // Only written when debug logging is enabled
    }

    /**
     * A null or empty expression is replaced by the literal 'Enterprise', which puts every row
     * into a single series.
     */
    private static String composeSeriesString(String series) {
        String seriesString = series + " series, ";
        if (series == null || series.equals("")) {
            seriesString = "'Enterprise' series,";
        }
        return seriesString;
    }

    /**
     * Inclusive range on the time column. For example, with whereAnd " WHERE ", field Time and
     * bounds 100 and 200, it yields " WHERE Time >= 100 AND Time <= 200 ".
     */
    private static String composeTimeClause(String timeField, QueryCompositionTokens tokens,
                                            long reportStartTime, long reportEndTime) {
        String timeClause = tokens.whereAnd + timeField + " >= " + reportStartTime;
        tokens.whereAnd = " AND ";
        timeClause += tokens.whereAnd + timeField + " <= " + reportEndTime + " ";
        return timeClause;
    }

    /**
     * Finds the template field whose actual name matches timeField, ignoring case.
     */
    private static Field composeTimeFieldObj(String timeField, int reportTemplateId) {
        for (Field field : FieldMetaData.getFieldsForTemplate(reportTemplateId)) {	//Get the column to filter by Date on
            if (field.getActualName().equalsIgnoreCase(timeField)) {
                return field;
            }
        }
        return new Field(1);        //Just return some Field object so that it's not null
    }

    /**
     * Adds GROUP BY unless the template value is null, the text "null" or empty, or the filter
     * text already contains "GROUP".
     */
    private static String composeGroupBy(StringBuffer filter, String reportTemplateGroupBy) {
        String groupBy = reportTemplateGroupBy;
        if (groupBy != null && !groupBy.equals("null") && !groupBy.equals("") && !filter.toString().contains("GROUP")) {
            groupBy = " GROUP BY " + groupBy;
        } else {
            groupBy = "";
        }
        return groupBy;
    }

    /**
     * Returns the absolute value; positive and zero ids pass through unchanged.
     */
    private static int checkDeviceIdAndNegateIfNeeded(int deviceId) {
        //Marker for if we should negate the deviceid
        if (deviceId < 0) {
            deviceId = -deviceId;
        }
        return deviceId;
    }

    /**
     * For a single device, adds an equality on the template's device column, default a.DeviceId,
     * or on SanDeviceId for device type 6. For the two VMware group names, it replaces that with
     * an IN list of the report's device ids. For example, devices 4 and 9 with whereAnd " AND "
     * give " AND  col in ( 4,9) ".
     */
    private static String composeDeviceString(int deviceId, QueryCompositionTokens tokens, String reportTemplateDeviceString,
                                              int reportTemplateDeviceType, String reportOs, List reportDevices) {
        String deviceString = "";
        if (deviceId > 0) {
            tokens.includeHostName = false;
            String deviceIdFilter = "a.DeviceId";
            if (reportTemplateDeviceString != null && !reportTemplateDeviceString.equalsIgnoreCase("")) {
                deviceIdFilter = reportTemplateDeviceString;
            }

            deviceString = tokens.whereAnd + deviceIdFilter + " = " + deviceId;
            if (reportTemplateDeviceType == 6) {
                deviceString = tokens.whereAnd + "SanDeviceId = " + deviceId; //Store Id is SanDeviceId here in table
            }
            tokens.whereAnd = " AND ";
        }

        //Specific device(s) per group requested
        if ("VMware ESX Group".equalsIgnoreCase(reportOs) && reportDevices.size() > 0) {
            deviceString = tokens.whereAnd + " " + reportTemplateDeviceString + " in (";
            int index = 0;
            for (Iterator it = reportDevices.iterator(); it.hasNext();) {
                Device d = (Device) it.next();
                if (index != 0) {
                    deviceString += "," + d.getDeviceID();
                } else {
                    deviceString += " " + d.getDeviceID();
                }
                index++;
            }
            deviceString += ") ";
            tokens.whereAnd = " AND ";
        }

        if ("VMware VM Group".equalsIgnoreCase(reportOs) && reportDevices.size() > 0) {
            deviceString = tokens.whereAnd + " " + reportTemplateDeviceString + " in (";
            int index = 0;
            for (Iterator it = reportDevices.iterator(); it.hasNext();) {
                Device d = (Device) it.next();
                if (index != 0) {
                    deviceString += "," + d.getDeviceID();
                } else {
                    deviceString += " " + d.getDeviceID();
                }
                index++;
            }
            deviceString += ") ";
            tokens.whereAnd = " AND ";
        }
        return deviceString;
    }

    /**
     * Appends a storage-group condition only for device type 5 with a positive group id, then
     * flips the connector.
     */
    private static StringBuffer addStorageGroupId(StringBuffer filter, QueryCompositionTokens tokens, int reportTemplateDeviceType, int reportStorageGroupId) {
        //Requesting a specific Storage Group
        if (reportTemplateDeviceType == 5 && reportStorageGroupId > 0) {
            filter.append(tokens.whereAnd).append("ftg.groupId = ").append(reportStorageGroupId).append(" ");
            tokens.whereAnd = " AND ";
        }
        return filter;
    }

    /**
     * Adds nothing when the summary unit is null or "Raw" in any case. Otherwise it adds, for
     * example, " WHERE SummaryUnit = 'Hourly' " when this is the first condition.
     */
    private static String composeSummaryUnit(QueryCompositionTokens tokens, String reportSummaryUnit, int reportTemplateId) {
        String summaryUnitStr = "";
        if (reportSummaryUnit != null && !reportSummaryUnit.equalsIgnoreCase("Raw")) {

            String summaryUnit = CollectorConstants.SummaryUnits.Daily.name();  //Template 169 always uses the daily summary
            if (reportTemplateId != 169)
                summaryUnit = reportSummaryUnit;

            summaryUnitStr = tokens.whereAnd + "SummaryUnit = '" + summaryUnit + "' ";
            tokens.whereAnd = " AND ";
        }
        return summaryUnitStr;
    }

    /**
     * WHERE filters are written before the storage-group condition, so the latter receives AND if
     * any filter was written.
     */
    private static StringBuffer addNewFilters(List<FilterElement> newFilters, QueryCompositionTokens tokens,
                                              int reportTemplateDeviceType, int reportStorageGroupId) {
        StringBuffer filter = new StringBuffer();

        filter = addWhereFilters(newFilters, filter, tokens);

        filter = addStorageGroupId(filter, tokens, reportTemplateDeviceType, reportStorageGroupId);

        return filter;
    }

    /**
     * Appends the WHERE filters, skipping non-user filters that mention a Time column, since
     * composeTimeClause supplies the range. The first kept filter loses a leading "AND " because
     * it follows WHERE directly. User filters are bracketed: "(" opens at the first one, and ")"
     * closes when the next element is not a user filter or the list ends.
     */
    private static StringBuffer addWhereFilters(List<FilterElement> newFilters, StringBuffer filter, QueryCompositionTokens tokens) {
        int cnt = 0;
        boolean hasUserFilters = false;

        for (ListIterator<FilterElement> listIterator = newFilters.listIterator(); listIterator.hasNext(); ) {
            FilterElement f = listIterator.next();
            String open = "";
            String close = "";
            if ((!f.getFilter().contains(" Time ") && !f.getFilter().contains(".Time ")) ||
                    f.isUserFilter()) {
                String filterString = f.getFilter();

                if (cnt == 0) {
                    cnt++;
                    //Filters may have the WHERE already assumed!
                    if (filterString.indexOf("AND ") < 4 && filterString.contains("AND ")) {
                        filterString = filterString.replaceFirst("AND ", "");
                    }
                }

                if (f.isUserFilter()) {
                    if (!hasUserFilters) {
                        hasUserFilters = true;
                        open = " (";
                    }
                    if (listIterator.hasNext()) {
                        // Peeks at the next element, then steps back with previous() so the loop
                        // still processes it on the next iteration.
                        FilterElement tempFilter = listIterator.next();
                        if (!tempFilter.isUserFilter())
                            close = ") ";
                        listIterator.previous();
                    } else {
                        close = ") ";
                    }
                    filter.append(open).append(filterString).append(close);
                } else {
                    filter.append(filterString);
                }

                // Any written filter makes the query start with WHERE before the filter text and
                // makes later conditions use AND.
                tokens.whereAnd = " AND ";
                tokens.where = " WHERE ";
            }
        }
        return filter;
    }

    /**
     * When a HAVING clause exists, each field referenced by the filters is added to the SELECT
     * list as " ,name alias" so the HAVING can refer to it. getQueryResults turns these columns
     * into legend titles.
     */
    private static StringBuffer composeHavingFieldsStr(List filters, int reportTemplateId, StringBuffer havingFilter) {
        //If there are some Having Clauses, add Fields to be requested
        StringBuffer havingFieldsStr = new StringBuffer();
        if (havingFilter.length() > 0) {
            List havingFields = ReporterUtils.getFieldsFromFilters(filters, reportTemplateId);
            for (Object havingField : havingFields) {
                Field fld = (Field) havingField;
                havingFieldsStr.append(" ,").append(fld.getActualNameWithAlias());
            }
        }
        return havingFieldsStr;
    }

    /**
     * A filter goes to HAVING when it is a user filter and the template groups, or when
     * ReporterUtils says it belongs there; the rest go to newFilters. The first HAVING filter
     * loses its leading AND or OR because it follows HAVING directly. A null list yields an empty
     * clause and no where filters.
     */
    private static StringBuffer checkFilters(List filters, String reportTemplateGroupBy, List<FilterElement> newFilters, QueryCompositionTokens tokens) {
        //Split the filters into the HAVING clause and the remaining WHERE filters
        StringBuffer havingFilter = new StringBuffer();
        if (filters != null) {
            for (Object filter : filters) {
                FilterElement filterElement = (FilterElement) filter;
                if ((filterElement.isUserFilter() && StringUtils.isNotEmpty(reportTemplateGroupBy))
                        || ReporterUtils.filterBelongsInHaving(filterElement)) {
                    String filterString = filterElement.getFilter(true);
                    if (havingFilter.length() == 0) {
                        if (filterString.startsWith(" AND ") || filterString.startsWith("AND ")) {
                            filterString = filterString.replaceFirst("AND", "");
                        }
                        if (filterString.startsWith(" OR ") || filterString.startsWith("OR")) {
                            filterString = filterString.replaceFirst("OR", "");
                        }
                    }
                    havingFilter.append(tokens.havingAnd).append(filterString);
                    tokens.havingAnd = " ";
                } else {
                    newFilters.add(filterElement);
                }
            }
        }
        return havingFilter;
    }

    /**
     * Cycles through 14 colours by index; for example, index 14 gives the first colour again.
     */
    static String getColor(int index) {
        String[] highchartsColors = {"#006CA9", "#49D2F2", "#A87000", "#D8C679", "#515151", "#B7B7B7", "#310091", "#9673EA", "#93008B", "#F149E7", "#828C38", "#C5DE00", "#874340", "#DBB0A0"};
        return highchartsColors[index % highchartsColors.length];
    }

    /**
     * Converts each series into [time, value] pairs in the TreeMap's key order. The console link
     * is looked up by the name with quotes removed, and is "" when the link map is null or empty.
     * Colour comes from the model's current size, so it continues from series added earlier, and
     * axis 1 is drawn dotted.
     */
    static void addDataToModel(List<ChartSeriesModel> model, Map<ChartSeriesModel, ArrayList<DataPoint>> allSeries,
                               Map<String, String> linksToDeviceConsolesMap) {
        for (Map.Entry<ChartSeriesModel, ArrayList<DataPoint>> entry : allSeries.entrySet()) {
            ChartSeriesModel series = entry.getKey();
            List<Object[]> dataPoints = new ArrayList<Object[]>();
            for (DataPoint dataPoint : entry.getValue()) {
                dataPoints.add(new Object[]{dataPoint.time, dataPoint.values.get(0)});
            }
            String linkToDeviceConsole = "";
            if (MapUtils.isNotEmpty(linksToDeviceConsolesMap)) {
                linkToDeviceConsole = linksToDeviceConsolesMap.get(StringUtils.replace(series.getName(), "'", ""));
            }
            int lineWidth = 2;
            String dashStyle = series.getyAxis() == 0 ? "solid" : "shortdot";
            model.add(new ChartSeriesModel(series.getName(), dataPoints, true, series.getyAxis(), lineWidth, dashStyle, getColor(model.size()), linkToDeviceConsole));
        }
    }

}
