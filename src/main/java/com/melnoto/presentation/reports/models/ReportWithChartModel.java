/*
 * Supplies the chart-related parts of a report page from request attributes set earlier. The
 * constructor captures the template, report, value list, top-X paging size and trending dates
 * once; the other getters read the request on demand. getValues builds the series dropdown,
 * combining the value list with "All" and with top-X paging options whose labels depend on
 * pageNum. Subclasses use the protected fields directly after calling this constructor.
 */
package com.melnoto.presentation.reports.models;

import com.melnoto.domain.Report;
import com.melnoto.domain.ReportTemplate;
import com.melnoto.domain.ReportTemplates;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.domain.reporter.ReporterMetaData;
import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.presentation.HiddenInputModel;
import com.melnoto.presentation.OptionModel;
import com.melnoto.presentation.SelectModel;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.webutils.RequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class ReportWithChartModel extends EmailableReportModel {
	/**
	 * chartTopXValue is the page size for series paging. chartTopXString is its display form, used
	 * in the "Top", "Next" and "Previous" labels.
	 */
	protected String chartTopXString;
	protected Integer chartTopXValue;
	protected ReportTemplate template;
	protected Report report;
	/**
	 * Series values available for the current chart, in the order the request attribute supplies
	 * them.
	 */
	protected List<String> values;
	protected String[] trendingDates;

	public ReportWithChartModel(HttpServletRequest request) {
		super(request);
		template = (ReportTemplate) RequestUtils.getRequestAttribute(request, "template");
		report = (Report) RequestUtils.getRequestAttribute(request, "report");
		chartTopXValue = (Integer) RequestUtils.getRequestAttribute(request, "chartTopXValue");
		chartTopXString = (String) RequestUtils.getRequestAttribute(request, "chartTopXString");

		values = (List<String>) RequestUtils.getRequestAttribute(request, "values");

		trendingDates = fillTrendingDates();
	}

	protected void checkFirstValue(String value) {
		if ("first".equals(value) && values != null && values.size() > 0) {
			value = values.get(0);
			if (value == null) {
				value = "first";
			}
		}
	}

	/**
	 * The chart data is fetched from RunReportServlet using the id held in the jsonIdSessionAttr
	 * request attribute.
	 */
	public String getChartDataUrl() {
		return request.getContextPath() + "/" + "RunReportServlet" + "?" + "jsonId" + "="
				+ RequestUtils.getRequestAttribute(request, "jsonIdSessionAttr");
	}

	public String getChartLimitImageUrl() {
		return request.getContextPath() + "/" + "images/warning_32x32.png";
	}

	public String getChartLoadingUrl() {
		return request.getContextPath() + "/" + "images/wait.gif";
	}

	public String getChartTitle() {
		return (String) RequestUtils.getRequestAttribute(request, "chartTitle");
	}

	public String getChartLeftAxisUnits() {
		return (String) RequestUtils.getRequestAttribute(request, "chartLeftAxis");
	}

	/**
	 * Blank or missing right-axis units become an empty string, whereas the left-axis getter can
	 * return null.
	 */
	public String getChartRightAxisUnits() {
		String units = (String) RequestUtils.getRequestAttribute(request, "chartRightAxis");
		if (StringUtils.isBlank(units)) {
			return "";
		} else {
			return units;
		}
	}

	public ChartLegendModel getLegend() {
		return new ChartLegendModel();
	}

	public String getLoopFor() {
		return (String) RequestUtils.getRequestAttribute(request, "chartingSeriesFields");
	}

	/**
	 * Keeps at most the first two trending dates; ArrayUtils.subarray clips to the array length,
	 * so a one-element array stays as it is. A null or empty attribute is returned unchanged, so
	 * hasTrendingDates is true for an empty array.
	 */
	protected String[] fillTrendingDates() {
		String trendingDates[] = (String[]) RequestUtils.getRequestAttribute(request, "trendingDates");
		if (trendingDates != null && trendingDates.length > 0) {
			trendingDates = (String[]) ArrayUtils.subarray(trendingDates, 0, 2);
		}

		return trendingDates;
	}

	public boolean hasTrendingDates() {
		return trendingDates != null;
	}

	public String[] getTrendingDates() {
		return trendingDates;
	}

	public String getDeviceId() {
		String deviceId = request.getParameter("DeviceId");
		if ("none".equals(deviceId)) {
			deviceId = "0"; // "none" is treated as device id 0
		}
		return deviceId;
	}

	/**
	 * Defaults to page 1 when the parameter is missing, empty, the literal "null" or not a valid
	 * integer.
	 */
	public int getPageNum() {
		String pageNumStr = request.getParameter("pageNum");
		int pageNum = 1;

		if (StringUtils.isNotEmpty(pageNumStr) && !pageNumStr.equals("null")) {
			pageNum = NumberUtils.toInt(pageNumStr, 1);
		}

		return pageNum;
	}

	/**
	 * Both loop checks compare against the chartingSeriesFields attribute and throw
	 * NullPointerException when it is absent.
	 */
	protected boolean isLoopForDevice() {
		return getLoopFor().equals("a.DeviceId");
	}

	protected boolean isLoopForHost() {
		return getLoopFor().equals("Host Name");
	}

	public boolean isLoopForDeviceOrHost() {
		return isLoopForDevice() || isLoopForHost();
	}

	/**
	 * Device loops carry the current value forward. Host loops carry the first entry of values, or
	 * "None Available" when the list is empty. Any other loop kind yields an empty list.
	 */
	public List<HiddenInputModel> getOptionalValuesToChart(List values, String value) {
		List<HiddenInputModel> model = new ArrayList<HiddenInputModel>();
		if (isLoopForDevice()) {
			model.add(new HiddenInputModel("value", value));
		}
		if (isLoopForHost()) {
			String hostName = "None Available";
			if (values != null && values.size() > 0) {
				hostName = (String) values.get(0);
			}
			model.add(new HiddenInputModel("value", hostName));
		}

		return model;
	}

	/**
	 * When the parameter is missing, falls back to the template's default time range index,
	 * reading the template again from the request attribute.
	 */
	public String getTimeRangeIndex() {
		String timeRangeIndex = request.getParameter("timeRangeIndex");
		ReportTemplate template = (ReportTemplate) RequestUtils.getRequestAttribute(request, "template");
		if (timeRangeIndex == null) {
			timeRangeIndex = "" + template.getDefaultTimeRange();
		}
		return timeRangeIndex;
	}

	/**
	 * Adds one option per template time range, with its start/end pair in the option's last
	 * argument. With useReportTimeRange, a "Report" option (-1) is added only when the report
	 * starts before it ends. Otherwise a "Between" option (78) carries the startTime/endTime
	 * parameters, or an empty string when either one is missing.
	 */
	public SelectModel getTimeRange(boolean useReportTimeRange) {
		SelectModel model = new SelectModel("timeRangeIndex", "timeRangeIndex", "tabledata", "width: 200px", "");
		int timeRangeIndex = NumberUtils.toInt(getTimeRangeIndex());

		List<TimePeriodTemplate> timePeriodTemplates = template.getTimeRangeTemplates();
		for (TimePeriodTemplate currentRange : timePeriodTemplates) {
			boolean selected = currentRange.getIndex() == timeRangeIndex;
			model.addOption(new OptionModel("" + currentRange.getIndex(), currentRange.getName(), selected,
					currentRange.getStartTime() + "/" + currentRange.getEndTime()));
		}
		
		if (useReportTimeRange) {
			if(report.getStartTime() < report.getEndTime()){
				model.addOption(new OptionModel("-1", "Report", timeRangeIndex == -1, report.getStartTime() + "/" + report.getEndTime()));
			}
		} else {
			String htmlClass = "";
			if(request.getParameter("startTime") != null & request.getParameter("endTime") != null) {
				htmlClass = request.getParameter("startTime") + "/" + request.getParameter("endTime");
			}
			
			model.addOption(new OptionModel("78", "Between [enter times]", timeRangeIndex == 78, htmlClass));
		}

		return model;
	}

	public String getTemplateName() {
		return template.getName();
	}

	public SelectModel getValues(String value, boolean isValueStartedWithNext, boolean isValueStartedWithPrevious) {
		SelectModel model = new SelectModel("", "value", "tabledata", "width: 200px", "submitForm('');");

		// Single-series templates list only the concrete values, with no All or paging options.
		boolean isSingleSeriesSelector = ReportTemplates.isLunPerformanceComparison(template.getTemplateId())
				|| ReportTemplates.isLunMetricsPerVm(template.getTemplateId())
				|| ReportTemplates.isVmDiskMetricsPerLun(template.getTemplateId());

		boolean selected = false;
		if (value.equalsIgnoreCase("All")) {
			selected = true;
			if (isSingleSeriesSelector && values.size() > 0) {
				value = values.get(0);
			}
		}

		if (!isSingleSeriesSelector) {
			// All is offered only for 2 up to chartTopXValue values. With chartTopXValue 10, for
			// example, 2 to 10 values show All, and 11 or more switch to paging.
			if (values.size() > 1 && values.size() < chartTopXValue + 1) {
				model.addOption(new OptionModel("All", "All", selected));
			}

			if (values.size() > chartTopXValue && template.getTemplateId() != 46) { // template 46 gets no paging options
				if (getPageNum() > 1) {
					model.addOption(new OptionModel("Previous " + chartTopXString, "Previous " + chartTopXString,
							false));
				}

				if (value.startsWith("Top ") || isValueStartedWithNext || isValueStartedWithPrevious) {
					selected = true;
				}

				String topTen = "Top " + chartTopXString;
				// From page 2 onward, the Top label shows the range: page 3 with chartTopXValue 10
				// gives num 30 and the label "Top 21 - 30". The submitted value stays "Top " plus
				// chartTopXString.
				if (getPageNum() > 1) {
					int num = getPageNum() * chartTopXValue;
					topTen = "Top " + (num - (chartTopXValue - 1)) + " - " + num;
				}
				model.addOption(new OptionModel("Top " + chartTopXString, topTen, selected));

				// Next appears only while values remain beyond the current page. With 25 values
				// and a page size of 10, Next shows on pages 1 and 2 but not on page 3.
				if (values.size() > getPageNum() * chartTopXValue) {
					model.addOption(new OptionModel("Next " + chartTopXString, "Next " + chartTopXString, false));
				}
			}
		}

		ListIterator<String> valueIter = values.listIterator();
		while (valueIter.hasNext()) {
			String currentValue = valueIter.next();
			String displayName = currentValue;
			if (getLoopFor().equals("Process ID")) {
				displayName = ReporterUtils.parseProcess(displayName, true);
			}

			// After next(), previousIndex() is the index of the current entry. An entry is checked
			// when it equals the selection, when the selection is "first" and the entry is first,
			// and always for the first entry in single-series templates.
			boolean checked = currentValue.equals(value) || (value.equals("first") && valueIter.previousIndex() == 0);
			if (isSingleSeriesSelector && valueIter.previousIndex() == 0) {
				checked = true;
			}

			// The option value and the label both pass through ReporterMetaData.cleanForXML. For
			// Process ID loops, the label is the ReporterUtils.parseProcess result rather than the
			// raw value.
			model.addOption(new OptionModel(ReporterMetaData.cleanForXML(currentValue), ReporterMetaData.cleanForXML(displayName), checked));
		}
		// An empty value list yields a single "All" option labelled "None Available", so the
		// select still has an entry.
		if (values.size() == 0) {
			model.addOption(new OptionModel("All", "None Available", false));
		}

		return model;
	}

	public String getRefresh() {
		return (String) RequestUtils.getRequestAttribute(request, "refresh");
	}

	public String makeReportFormAction() {
		return request.getContextPath() + "/" + "RunReportServlet";
	}

	public String getCategory() {
		return request.getParameter("category");
	}

	/**
	 * The latest selectable date is December 31 of the last year in ServerConstants.YEARS, in
	 * MM/dd/yyyy form.
	 */
	public String getMaxDate() {
		return "12/31/" + ServerConstants.YEARS[ServerConstants.YEARS.length - 1];
	}
}
