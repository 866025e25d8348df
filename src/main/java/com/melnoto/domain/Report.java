/*
 * Holds the state of one report run built from a ReportTemplate: the selected Field objects,
 * filters and order-by entries, plus devices, time range, paging and display options. setTemplate
 * copies the template's category, and addField looks fields up in the template, so the template
 * must be set before fields are added by id. The list setters store the caller's list object
 * itself rather than a copy. Each instance gets a fixed identifier from System.nanoTime when it is
 * created.
 */
package com.melnoto.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.melnoto.domain.reportScheduling.ReportSchedule;
import com.melnoto.utils.TekTimeZone;
import com.melnoto.utils.TimeUtils;

/**
 * A report run from a template: the selected fields, filters and order, the devices and time
 * range it covers and how it is shown. Kept in the session under its time stamp.
 */
public class Report implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReportTemplate template;
	private int reportId = -1;
	private String reportName;
	private String description;
	private String category;
	private String os;
	private List devices = new ArrayList();
	private int deviceId = -1;
	private long startTime;
	private long endTime;
	private String data;
	private String format;
	private int htmlFrame;
	private boolean isPopUp;
	private boolean isRerunning;
	private int lunGroupId = -1;
	private int storageGroupId = -1;
	private int numRows;
	private int pageNum;
	private int reportPermission;
	private int userId;
	private ReportSchedule schedule;
	private boolean showHostName;
	private boolean showTabMenu;
	private boolean userOrderBy;
	private int timePeriodIndex;
	private int scheduledReportId = -1;
	private int scheduleId = -1;
	/**
	 * Starts as an empty array so callers can loop over it without checking for null.
	 */
	private int[] fieldIdsToChart = new int[0];
	private TekTimeZone timeZone = TimeUtils.getTekTimeZone(null);
	private List fields = new ArrayList();
	private List filters = new ArrayList();
	private List orderBys = new ArrayList();
	/**
	 * Fixed at construction and has no setter; serialization keeps the value.
	 */
	private final String reportTimeStamp = "report" + System.nanoTime();

	public Report() {
	}

	/** A report of the template, named after it. */
	public Report(ReportTemplate template) {
		// Goes through setTemplate so the category is copied. A null template leaves the name and
		// category null.
		setTemplate(template);
		if (template != null) {
			reportName = template.getName();
		}
	}

	public ReportTemplate getTemplate() { return template; }

	public void setTemplate(ReportTemplate template) {
		this.template = template;
		if (template != null) {
			category = template.getCategory();
		}
	}

	/**
	 * Returns -1 when no template is set.
	 */
	public int getTemplateId() { return template == null ? -1 : template.getTemplateId(); }

	/** Selects the template's field with the id. */
	public void addField(int fieldId) {
		// Throws NullPointerException when no template is set. Ids the template does not offer are
		// ignored, and an id added twice appears twice.
		Field field = template.getAvailableField(fieldId);
		if (field != null) {
			fields.add(field);
		}
	}

	public void addFields(String[] fieldIds) {
		// A null array adds nothing. An entry that does not parse as an int throws
		// NumberFormatException and stops the loop, leaving earlier fields added.
		for (int i = 0; fieldIds != null && i < fieldIds.length; i++) {
			addField(Integer.parseInt(fieldIds[i]));
		}
	}

	public void clearFields() { fields.clear(); }
	public List getFields() { return fields; }
	/**
	 * Replaces the list object itself, so later addField calls change the caller's list.
	 */
	public void setSelectedFields(List fields) { this.fields = fields; }

	/** The selected fields that can be charted. */
	public List getChartableSelectedFields() {
		List chartable = new ArrayList();
		// Keeps the selection order.
		for (Iterator it = fields.iterator(); it.hasNext();) {
			Field f = (Field) it.next();
			if (f.isChartable()) {
				chartable.add(f);
			}
		}
		return chartable;
	}

	/** True when a selected field is the group name, so a group filter can go on it. */
	public boolean includeGroupNameFilter() {
		for (Iterator it = fields.iterator(); it.hasNext();) {
			// The match ignores case, so "storageGroupName" and "GROUPNAME" both qualify. Fields
			// with a null actual name are skipped.
			String name = ((Field) it.next()).getActualName();
			if (name != null && name.toLowerCase().endsWith("groupname")) {
				return true;
			}
		}
		return false;
	}

	/** Adds a filter (FilterTemplate or FilterElement). */
	public void addFilter(Object filter) { filters.add(filter); }
	public List getFilters() { return filters; }
	public void clearFilters() { filters.clear(); }

	public void addOrderBy(OrderedField orderBy) { orderBys.add(orderBy); }
	public List getOrderBys() { return orderBys; }
	public void setOrderBys(List orderBys) { this.orderBys = orderBys; }
	public void clearOrderBys() { orderBys.clear(); }
	public void setUserOrderBy(boolean userOrderBy) { this.userOrderBy = userOrderBy; }
	public boolean isUserOrderBy() { return userOrderBy; }

	public int getReportId() { return reportId; }
	public void setReportId(int reportId) { this.reportId = reportId; }
	public String getReportName() { return reportName; }
	public void setReportName(String reportName) { this.reportName = reportName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getOs() { return os; }
	public void setOs(String os) { this.os = os; }
	public List getDevices() { return devices; }
	public void setDevices(List devices) { this.devices = devices; }
	public int getDeviceId() { return deviceId; }
	public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getEndTime() { return endTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	/** The summary unit of the data shown (Raw, Hourly, Daily ...). */
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	/**
	 * Returns the same value as getData, since both getters read the data field.
	 */
	public String getSummaryUnit() { return data; }
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
	public int getHTMLFrame() { return htmlFrame; }
	public void setHTMLFrame(int htmlFrame) { this.htmlFrame = htmlFrame; }
	public boolean getIsPopUp() { return isPopUp; }
	public void setIsPopUp(boolean isPopUp) { this.isPopUp = isPopUp; }
	public boolean getIsRerunning() { return isRerunning; }
	public void setIsRerunning(boolean isRerunning) { this.isRerunning = isRerunning; }
	public int getLunGroupId() { return lunGroupId; }
	public void setLunGroupId(int lunGroupId) { this.lunGroupId = lunGroupId; }
	public int getStorageGroupId() { return storageGroupId; }
	public void setStorageGroupId(int storageGroupId) { this.storageGroupId = storageGroupId; }
	public int getNumRows() { return numRows; }
	public void setNumRows(int numRows) { this.numRows = numRows; }
	public int getPageNum() { return pageNum; }
	public void setPageNum(int pageNum) { this.pageNum = pageNum; }
	public int getReportPermission() { return reportPermission; }
	public void setReportPermission(int reportPermission) { this.reportPermission = reportPermission; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public ReportSchedule getSchedule() { return schedule; }
	public void setSchedule(ReportSchedule schedule) { this.schedule = schedule; }
	public boolean isShowHostName() { return showHostName; }
	public void setShowHostName(boolean showHostName) { this.showHostName = showHostName; }
	public boolean isShowTabMenu() { return showTabMenu; }
	public void setShowTabMenu(boolean showTabMenu) { this.showTabMenu = showTabMenu; }
	public int getTimePeriodIndex() { return timePeriodIndex; }
	public void setTimePeriodIndex(int timePeriodIndex) { this.timePeriodIndex = timePeriodIndex; }
	public TekTimeZone getTimeZone() { return timeZone; }
	public void setTimeZone(TekTimeZone timeZone) { this.timeZone = timeZone; }
	public String getReportTimeStamp() { return reportTimeStamp; }
	public int getScheduledReportId() { return scheduledReportId; }
	public void setScheduledReportId(int scheduledReportId) { this.scheduledReportId = scheduledReportId; }
	public int getScheduleId() { return scheduleId; }
	public void setScheduleId(int scheduleId) { this.scheduleId = scheduleId; }
	/** The ids of the fields charted with the report. */
	public int[] getFieldIdsToChart() { return fieldIdsToChart; }
	public void setFieldIdsToChart(int[] fieldIdsToChart) { this.fieldIdsToChart = fieldIdsToChart; }
}
