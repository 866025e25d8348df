/*
 * Holds the settings that one scheduled report is run with. The constructor sets every field, and
 * the getters only read them; the quick report options map is the only part that can be replaced
 * later. The selected hosts are kept as a single comma separated string, and getSelectedHosts
 * splits it into a new list on each call.
 */
package com.melnoto.domain.reportScheduling;

import com.melnoto.utils.TekTimeZone;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A report run by a schedule, with the options it is run with.
 */
public class ScheduledReport {

	private int scheduledReportId;
	private String scheduledReportName;
	private int scheduleId;
	private int reportId;
	private String reportName;
	private int timePeriodIndex;
	private int[] fieldsToChart;
	private String format;
	private String data;
	private String selectedGroup;
	private String selectedHostsStr;
	private int maxRows;
	private TekTimeZone timeZone;
	private boolean sendChartsOnly;
	private int numberOfCharts;
	/**
	 * Starts as an empty map rather than null. The getter returns this same map, so a caller that
	 * adds entries changes this report. setQuickReportOptions may swap in another map, including
	 * null.
	 */
	private Hashtable quickReportOptions = new Hashtable();

	public ScheduledReport(int scheduledReportId, String scheduledReportName, int scheduleId, int reportId, String reportName,
			int timePeriodIndex, int[] fieldsToChart, String format, String data, String selectedGroup, String selectedHostsStr,
			int maxRows, TekTimeZone timeZone, boolean sendChartsOnly, int numberOfCharts) {
		this.scheduledReportId = scheduledReportId;
		this.scheduledReportName = scheduledReportName;
		this.scheduleId = scheduleId;
		this.reportId = reportId;
		this.reportName = reportName;
		this.timePeriodIndex = timePeriodIndex;
		this.fieldsToChart = fieldsToChart;
		this.format = format;
		this.data = data;
		this.selectedGroup = selectedGroup;
		// A null host string is stored as an empty one because StringTokenizer throws
		// NullPointerException on null. With the empty string, getSelectedHosts returns an empty
		// list instead.
		this.selectedHostsStr = selectedHostsStr == null ? "" : selectedHostsStr;
		this.maxRows = maxRows;
		this.timeZone = timeZone;
		this.sendChartsOnly = sendChartsOnly;
		this.numberOfCharts = numberOfCharts;
	}

	public int getScheduledReportId() { return scheduledReportId; }
	public String getScheduledReportName() { return scheduledReportName; }
	public int getScheduleId() { return scheduleId; }
	public int getReportId() { return reportId; }
	public String getReportName() { return reportName; }
	public int getTimePeriodIndex() { return timePeriodIndex; }
	/**
	 * Returns the stored array itself, not a copy, so writes to it change this report.
	 */
	public int[] getFieldsToChart() { return fieldsToChart; }
	public String getFormat() { return format; }
	public String getData() { return data; }
	public String getSelectedGroup() { return selectedGroup; }
	public String getSelectedHostsStr() { return selectedHostsStr; }
	public int getMaxRows() { return maxRows; }
	public TekTimeZone getTimeZone() { return timeZone; }
	public boolean getSendChartsOnly() { return sendChartsOnly; }
	public int getNumberOfCharts() { return numberOfCharts; }
	public Hashtable getQuickReportOptions() { return quickReportOptions; }
	public void setQuickReportOptions(Hashtable quickReportOptions) { this.quickReportOptions = quickReportOptions; }

	/** @return the host names of the comma separated host list */
	public List getSelectedHosts() {
		List hosts = new ArrayList();
		// StringTokenizer skips empty tokens and does not trim. For example, "a,,b" gives [a, b],
		// and "a, b" gives "a" and " b".
		for (StringTokenizer st = new StringTokenizer(selectedHostsStr, ","); st.hasMoreTokens();)
			hosts.add(st.nextToken());
		return hosts;
	}
}
