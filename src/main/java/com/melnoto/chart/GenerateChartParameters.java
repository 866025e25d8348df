/*
 * Holds the inputs for one chart-generation request: the table, device, one or two fields to plot,
 * filters, report, confidence-interval flag, point limit, and a map of links to device consoles.
 * The constructor sets every value, and the getters only return them. No setter exists, so values
 * change only through the report field, which has package access and can be reassigned by classes
 * in this package.
 */
package com.melnoto.chart;

import com.melnoto.domain.Field;
import com.melnoto.domain.FilterTemplate;
import com.melnoto.domain.Report;

import java.util.List;
import java.util.Map;

public class GenerateChartParameters {

    private String tableName;
    private int deviceId;
    private Field fieldToChart;
    private Field secondFieldToChart;
    private List<FilterTemplate> filters;
    Report report;
    private boolean showConfidenceIntervals;
    private int limitOfPoints;
    private Map<String, String> linksToDeviceConsolesMap;

    /**
     * Stores each argument as given, without null checks. A caller that passes null for
     * secondFieldToChart or filters gets null back from the matching getter.
     */
    public GenerateChartParameters(final String tableName, final int deviceId, final Field fieldToChart,
                                   final Field secondFieldToChart, final List<FilterTemplate> filters, final Report report,
                                   final boolean showConfidenceIntervals, final int limitOfPoints,
                                   final Map<String, String> linksToDeviceConsolesMap) {
        this.tableName = tableName;
        this.deviceId = deviceId;
        this.fieldToChart = fieldToChart;
        this.secondFieldToChart = secondFieldToChart;
        this.filters = filters;
        this.report = report;
        this.showConfidenceIntervals = showConfidenceIntervals;
        this.limitOfPoints = limitOfPoints;
        this.linksToDeviceConsolesMap = linksToDeviceConsolesMap;
    }

    public String getTableName() {
        return tableName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public Field getFieldToChart() {
        return fieldToChart;
    }

    public Field getSecondFieldToChart() {
        return secondFieldToChart;
    }

    public List<FilterTemplate> getFilters() {
        return filters;
    }

    public Report getReport() {
        return report;
    }

    public boolean isShowConfidenceIntervals() {
        return showConfidenceIntervals;
    }

    public int getLimitOfPoints() {
        return limitOfPoints;
    }

    public Map<String, String> getLinksToDeviceConsolesMap() {
        return linksToDeviceConsolesMap;
    }
}
