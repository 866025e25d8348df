/*
 * Builds the view model for a rendered report page from a single servlet request. The constructor
 * reads parameters and attributes set earlier (template, values, svgId, start and end times) and
 * registers replacement text for placeholder comment tags. The page then reads form state, select
 * lists and URLs through the getters. It relies on the superclass constructor to fill template,
 * values and the chart paging fields before the value logic here runs. Most getters read the
 * request on each call rather than caching.
 */
package com.melnoto.presentation.reports.models;

import com.melnoto.domain.Device;
import com.melnoto.domain.Field;
import com.melnoto.domain.ReportTemplates;
import com.melnoto.presentation.CheckBoxModel;
import com.melnoto.presentation.HiddenInputModel;
import com.melnoto.presentation.OptionModel;
import com.melnoto.presentation.SelectModel;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.ReplaceString;
import com.melnoto.utils.StringUtils;
import com.melnoto.utils.webutils.RequestUtils;
import com.melnoto.utils.webutils.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.math.NumberUtils;

public class ReportModel extends ReportWithChartModel {
	/**
	 * Placeholder HTML comments in the page template. The constructor maps each one to its
	 * replacement text through getReplacements(), and the public getters return the same strings
	 * so the page can emit them.
	 */
	private static final String REFRESH_IGNORE_TAG = "<!-- refresh ignore tag -->";
	private static final String CREATE_REPORT_IGNORE_TAG = "<!-- create report ignore tag -->";
	private static final String TIME_REPLACE_TAG = "<!-- time replace tag -->";
	private static final String RAW_REPLACE_TAG = "<!-- raw replace tag -->";
	/**
	 * Selected series value from the "value" parameter. For single-series templates, an "All"
	 * selection is narrowed to the first listed value.
	 */
	private String value;

	public ReportModel(HttpServletRequest request) {
		super(request);
		value = request.getParameter("value");
		checkFirstValue(value);	
		
		// The LUN performance comparison, LUN metrics per VM and VM disk metrics per LUN templates
		// chart one series at a time, so "All" becomes the first entry of values. The size check
		// avoids indexing into an empty list.
		if (value.equalsIgnoreCase("All") && (ReportTemplates.isLunPerformanceComparison(template.getTemplateId()) || ReportTemplates.isLunMetricsPerVm(template.getTemplateId())
				|| ReportTemplates.isVmDiskMetricsPerLun(template.getTemplateId())) && values.size() > 0) {
			this.value = values.get(0);
		}

		String svgId = request.getParameter("svgId");
		// The chart is shown as a PNG under the context's output folder, named by svgId. For
		// example, svgId "abc" with context "/app" gives "/app/output/abc.png". The path is
		// HTML-escaped before it goes into the img src attribute.
		String svgLink = request.getContextPath() + "/" + "output/" + svgId + ".png"; //this is the url to fetch the actual png
		String pngTd = "<img src=\"" + StringEscapeUtils.escapeHtml(svgLink) + "\" border=\"0\" />";
		getReplacements().put(getHighChartsReplaceTag(), pngTd);

		// Both ignore tags are replaced with empty strings, so any such marker left in the page is
		// removed from this output.
		getReplacements().put(REFRESH_IGNORE_TAG, "");
		getReplacements().put(CREATE_REPORT_IGNORE_TAG, "");

        // The startTime and endTime attributes hold epoch milliseconds as strings. Each is parsed
        // with Long.parseLong, so a missing or non-numeric value throws NumberFormatException. The
        // result has the form "[MM/dd/yyyy HH:mm - MM/dd/yyyy HH:mm]".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        String startTimeStr = (String)RequestUtils.getRequestAttribute(request, "startTime");
        String endTimeStr = (String)RequestUtils.getRequestAttribute(request, "endTime");
		getReplacements().put(TIME_REPLACE_TAG, "[" + dateFormat.format(new Date(Long.parseLong(startTimeStr))) + " - "
				+ dateFormat.format(new Date(Long.parseLong(endTimeStr))) + "]");
		// Only a parameter exactly equal to "Raw" (case-sensitive) gives "[Raw]"; anything else,
		// including absence, gives "[Roll-up]".
		boolean isRaw = "Raw".equals(request.getParameter("Raw"));
		getReplacements().put(RAW_REPLACE_TAG, "[" + (isRaw ? "Raw" : "Roll-up") + "]");
	}

	/**
	 * Hidden inputs that carry the current report state into the next form submit, with
	 * runReportState fixed at 4. groupId is added only when present, but the other fields are
	 * added even when their value is null.
	 */
	public List<HiddenInputModel> getHiddenFields() {
		List<HiddenInputModel> model = new ArrayList<HiddenInputModel>();
		model.add(new HiddenInputModel("runReportState", 4));
		model.add(new HiddenInputModel("os", getOs()));
		model.add(new HiddenInputModel("templateId", getTemplateId()));
		model.add(new HiddenInputModel("category", getCategory()));
		model.add(new HiddenInputModel("showCi", getShowConfidenceIntervals()));
		model.add(new HiddenInputModel("showTabMenu", getShowTab()));
		model.add(new HiddenInputModel("filter", getFilter()));

		model.add(new HiddenInputModel("groupFilter", getGroupFilter()));
		model.add(new HiddenInputModel("childDeviceId", getChildDeviceId()));
		model.add(new HiddenInputModel("childDeviceOs", getChildDeviceOs()));
		model.add(new HiddenInputModel("storageGroupId", getStorageGroupId()));
		if (getGroupId() != null) {
			model.add(new HiddenInputModel("groupId", getGroupId()));
		}

		model.add(new HiddenInputModel("pageNum", getPageNum()));
		model.add(new HiddenInputModel("target", getTarget()));
		model.add(new HiddenInputModel("selectedTabLink", getSelectedTabLink()));

		return model;
	}

	/**
	 * Builds a GET URL to ViewDataServlet from the current template, device, first chart field,
	 * time range, selected value, filters and summary unit. UrlBuilder.createGetMethodUrl
	 * assembles the query string and declares URIException.
	 */
	public String getViewDataWindowUrl() throws URIException {
		String uriPath = request.getContextPath() + "/" + "ViewDataServlet";
		List<NameValuePair> queryParameters = new ArrayList<NameValuePair>();
		queryParameters.add(new NameValuePair("state", "view"));
		queryParameters.add(new NameValuePair("templateId", Integer.toString(template.getTemplateId())));
		queryParameters.add(new NameValuePair("DeviceId", getDeviceId()));
		queryParameters.add(new NameValuePair("fieldToChart", Integer.toString(getFieldToChart(true))));
		queryParameters.add(new NameValuePair("timeRangeIndex", getTimeRangeIndex()));
		queryParameters.add(new NameValuePair("value", getValue()));
		queryParameters.add(new NameValuePair("filter", getFilter()));
		queryParameters.add(new NameValuePair("groupId", getGroupId()));
		queryParameters.add(new NameValuePair("storageGroupId", getStorageGroupId()));
		queryParameters.add(new NameValuePair("groupFilter", getGroupFilter()));
		queryParameters.add(new NameValuePair("data", getSummaryUnit()));

		return UrlBuilder.createGetMethodUrl(uriPath, queryParameters);
	}

	public String getSelectedTabLink() {
		return request.getParameter("selectedTabLink");
	}

	public String getGroupId() {
		return request.getParameter("groupId");
	}

	public String getShowConfidenceIntervals() {
		return request.getParameter("showCi");
	}

	public String getShowTab() {
		return request.getParameter("showTabMenu");
	}

	public String getChildDeviceOs() {
		return request.getParameter("childDeviceOs");
	}

	public String getFilter() {
		return request.getParameter("filter");
	}

	public int getTemplateId() {
		return template.getTemplateId();
	}

	public String getRefreshIgnoreTag() {
		return REFRESH_IGNORE_TAG;
	}

	public String getCreateReportIgnoreTag() {
		return CREATE_REPORT_IGNORE_TAG;
	}

	public String getTimeReplaceTag() {
		return TIME_REPLACE_TAG;
	}

	public String getRawReplaceTag() {
		return RAW_REPLACE_TAG;
	}

	Device getDevice() {
		return (Device) RequestUtils.getRequestAttribute(request, "device");
	}

	/**
	 * A target of "_parent" is rewritten to "_self"; every other value, including null, is
	 * returned unchanged.
	 */
	public String getTarget() {
		String target = request.getParameter("target");
		if (target != null && target.equals("_parent")) {
			target = "_self";
		}
		return target;
	}

	/**
	 * Prefers the OS of the "device" request attribute when that device has a positive id, and
	 * otherwise falls back to the os parameter.
	 */
	public String getOs() {
		if (getDevice() != null && getDevice().getDeviceId() > 0) {
			return getDevice().getOs();
		}
		return request.getParameter("os");
	}

	/**
	 * Missing, empty or literal "null" values become "0", so this never returns null.
	 */
	public String getChildDeviceId() {
		String childDeviceId = request.getParameter("childDeviceId");
		if (childDeviceId == null || childDeviceId.equals("null") || childDeviceId.equals("")) {
			childDeviceId = "0";
		}
		return childDeviceId;
	}

	/**
	 * Reads fieldToChart for the first selector or secondFieldToChart for the second, converting a
	 * numeric string with NumberUtils.toInt (e.g. "7" gives 7). When the parameter is absent or
	 * non-numeric, the first selector falls back to the template's default field id and the second
	 * to -1.
	 */
	int getFieldToChart(boolean isFirstFieldToChart) {
		String fieldToChartStr = request.getParameter(isFirstFieldToChart ? "fieldToChart" : "secondFieldToChart");
		if (NumberUtils.isNumber(fieldToChartStr)) {
			return NumberUtils.toInt(fieldToChartStr);
		}

		if (isFirstFieldToChart) {
			return template.getDefaultFieldToChart().getFieldId();
		} else
			return -1;
	}

	/**
	 * A negative choice for the first selector is treated as unset and compared with the template
	 * default instead. For the second selector, -1 matches the NONE option.
	 */
	boolean isSelectedField(int fieldIdInQuestion, boolean isFirstFieldToChart) {
		int fieldToChart = getFieldToChart(isFirstFieldToChart);

		if (fieldToChart < 0 && isFirstFieldToChart) {
			return template.getDefaultFieldToChart().getFieldId() == fieldIdInQuestion;
		} else {
			return fieldIdInQuestion == fieldToChart;
		}

	}

	public String getGroupFilter() {
		return request.getParameter("groupFilter");
	}

	public String getSummaryUnit() {
		String summaryUnit = (String) RequestUtils.getRequestAttribute(request, "summaryUnit");
		if (summaryUnit == null || summaryUnit.equals("null")) {
			summaryUnit = "";
		}
		return summaryUnit;
	}

	public String getStorageGroupId() {
		return request.getParameter("storageGroupId");
	}

	public boolean useCapture() {
		return BooleanUtils.toBoolean(request.getParameter("captureFile"));
	}

	public String getQuotedValue() {
		return StringUtils.changeQuote(ReplaceString.replaceString(value));
	}

	/**
	 * Sorts the chartableFields request attribute in place, case-insensitively by display name, so
	 * later readers of that attribute see the sorted order. The list is then turned into a
	 * dropdown for either chart field.
	 */
	SelectModel getChartableFields(boolean leftFieldToChart) {
		List<Field> chartableFields = (List<Field>) RequestUtils.getRequestAttribute(request, "chartableFields");

		if (chartableFields != null && chartableFields.size() > 1) {
			// sort by display name
			Collections.sort(chartableFields, new Comparator<Field>() {
				@Override
				public int compare(Field fieldA, Field fieldB) {
					String nameA = fieldA.getDisplayName(), nameB = fieldB.getDisplayName();
					return nameA.compareToIgnoreCase(nameB);
				}
			});
		}

		// The select name sets which parameter the choice is submitted as, and changing the
		// selection calls submitForm('').
		SelectModel model = new SelectModel("", leftFieldToChart ? "fieldToChart" : "secondFieldToChart", "tabledata",
				"width: 200px", "submitForm('');");
		// Only the second selector offers NONE, with value -1, matching the -1 that
		// getFieldToChart returns when that selector is unset.
		if (!leftFieldToChart) {
			model.addOption(new OptionModel("-1", "NONE", isSelectedField(-1, leftFieldToChart)));
		}
		if (chartableFields != null) {
			for (Field chartableField : chartableFields) {
				model.addOption(new OptionModel("" + chartableField.getFieldId(), chartableField.getDisplayName(),
						isSelectedField(chartableField.getFieldId(), leftFieldToChart)));
			}
		}

		return model;
	}

	public SelectModel getChartableFields() {
		return getChartableFields(true);
	}

	/**
	 * Raw data is offered for every template except these five LUN and VM kinds.
	 */
	public boolean isRawEnabled() {
		return !ReportTemplates.isLunPerformanceComparison(getTemplateId()) &&
				!ReportTemplates.isLunGroupSummary(getTemplateId())
				&& !ReportTemplates.isVmDiskMetricsPerLun(getTemplateId())
				&& !ReportTemplates.isLunMetricsPerVm(getTemplateId())
				&& !ReportTemplates.isLUNGroupPerformance(getTemplateId());
	}

	public boolean hasAdditionalMetric() {
		return ReportTemplates.isLunPerformanceComparison(getTemplateId());
	}

	public SelectModel getAdditionalChartableFields() {
		return getChartableFields(false);
	}

	/**
	 * Tells the superclass whether the current value is a paging choice ("Next ..." or "Previous
	 * ..."), so that the Top option is marked selected.
	 */
	public SelectModel getValues() {
		return getValues(value, value.startsWith("Next "), value.startsWith("Previous "));
	}

	/**
	 * Produces text such as "/ctx/RunReportServlet?&DeviceId=12".
	 */
	public String makeReportActionUrl() {
		return makeReportFormAction() + "?&" + "DeviceId" + "=" + getDeviceId();
	}

	public List<HiddenInputModel> getOptionalValuesToChart() {
		return getOptionalValuesToChart(values, value);
	}

	/**
	 * A "Raw" request attribute overrides the parameter. Any attribute value other than the two
	 * handled below leaves the box unchecked and enabled. Without the attribute, the box is
	 * checked only when the Raw parameter equals "Raw".
	 */
	public CheckBoxModel getRaw() {
		boolean isRaw = false;
		boolean disabled = false;
		if (request.getAttribute("Raw") != null) {
			// a "Raw" request attribute fixes the checkbox state and disables it
			String rawAttribute = (String) request.getAttribute("Raw");
			if ("disabledByRaw".equals(rawAttribute)) {
				isRaw = true;
				disabled = true;
			} else if ("disabledBySummary".equals(rawAttribute)) {
				isRaw = false;
				disabled = true;
			}
		} else {
			String rawFromRequest = request.getParameter("Raw");
			isRaw = "Raw".equals(rawFromRequest);
		}

		// The enum constant name is used as id, name and label, and it is the same "Raw" value the
		// parameter check compares against.
		String rawIdAndLabel = ServerConstants.SummaryUnits.Raw.name();
		return new CheckBoxModel(rawIdAndLabel, rawIdAndLabel, rawIdAndLabel, "rawInput", isRaw, disabled);
	}

	public String getValue() {
		return value;
	}
}
