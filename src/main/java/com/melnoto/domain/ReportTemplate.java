/*
 * Holds one report template's settings and turns its join statement and table names into runnable
 * SQL text by token substitution. The raw and summary table names are kept twice. The current
 * names change with each table-name update, while the final template copies never change, so every
 * update starts again from the untouched text. The join works in two stages: an
 * updateGroupFilterInJoinStatement overload builds groupFilteredJoin from joinStatement, and
 * getJoinStatement(start, end) fills the time tokens from that result. If no group update has run,
 * GROUPID stays in the returned text. Field lookups scan availableFields, and getTables loads its
 * list lazily through ReportTemplateMetaData.
 */
package com.melnoto.domain;

import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.domain.reportScheduling.TimePeriodTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One reporter template (a row of reporter_templates) with its fields and tables. The join
 * statement may hold the tokens STARTTIME, ENDTIME and GROUPID, filled in when the report runs.
 */
public class ReportTemplate {

	/**
	 * The tokens are used as replaceAll patterns. Being plain letters, they match literally
	 * wherever they occur in the text, including inside longer words.
	 */
	private static final String START_TOKEN = "STARTTIME";
	private static final String END_TOKEN = "ENDTIME";
	private static final String GROUP_TOKEN = "GROUPID";

	private int templateId;
	private String name;
	private String category;
	private List osList;
	private String rawTableName;
	private String summaryTableName;
	private int data;
	private boolean chartable;
	private String joinStatement;
	/**
	 * The join with the group token filled. It equals joinStatement until a group update runs, and
	 * each update rebuilds it from joinStatement, so an earlier group filter is replaced rather
	 * than stacked.
	 */
	private String groupFilteredJoin;
	private String loopFor;
	private String chartingSeries;
	private int queryType;
	private String groupBy;
	private String groupByCurrent;
	private int[] timeRangeIndexes;
	private int[] scheduleTimeRangeIndexes;
	private int[] summaryUnits;
	private Field defaultFieldToChart;
	private int defaultTimeRange;
	private int[] quickReportOptions;
	private List availableFields;
	private List defaultSortBys;
	private String filter;
	private int deviceType;
	private String deviceString;
	private String timeField;
	private int display;
	private int numRows;
	private int access;
	private int currentData;
	private boolean hasDataKeys;
	private boolean limitRows;
	private boolean sortable;
	private String osString;
	private String description = "";
	private List tables;
	/**
	 * These keep the unfilled table names given to the constructor. rawTableName and
	 * summaryTableName are overwritten by every table-name update, but these two are not.
	 */
	private final String rawTableTemplate;
	private final String summaryTableTemplate;

	public ReportTemplate(int templateId, String name, String category, List osList, String rawTableName,
			String summaryTableName, int data, boolean chartable, String joinStatement, String loopFor,
			String chartingSeries, int queryType, String groupBy, String groupByCurrent, int[] timeRangeIndexes,
			int[] scheduleTimeRangeIndexes, int[] summaryUnits, Field defaultFieldToChart, int defaultTimeRange,
			int[] quickReportOptions, List availableFields, List defaultSortBys, String filter, int deviceType,
			String deviceString, String timeField, int display, int numRows, int access, int currentData,
			boolean hasDataKeys, boolean limitRows, boolean sortable, String osString) {
		this.templateId = templateId;
		this.name = name;
		this.category = category;
		this.osList = osList;
		this.rawTableName = rawTableName;
		this.summaryTableName = summaryTableName;
		this.rawTableTemplate = rawTableName;
		this.summaryTableTemplate = summaryTableName;
		this.data = data;
		this.chartable = chartable;
		// A null join becomes "", so the replaceAll calls in the join methods always have a string
		// to work on.
		this.joinStatement = joinStatement == null ? "" : joinStatement;
		this.groupFilteredJoin = this.joinStatement;
		this.loopFor = loopFor;
		this.chartingSeries = chartingSeries;
		this.queryType = queryType;
		this.groupBy = groupBy;
		this.groupByCurrent = groupByCurrent;
		this.timeRangeIndexes = timeRangeIndexes;
		this.scheduleTimeRangeIndexes = scheduleTimeRangeIndexes;
		this.summaryUnits = summaryUnits;
		this.defaultFieldToChart = defaultFieldToChart;
		this.defaultTimeRange = defaultTimeRange;
		this.quickReportOptions = quickReportOptions;
		// A null list becomes empty here so that the field scans below do not throw.
		// setAvailableFields does not do this.
		this.availableFields = availableFields == null ? new ArrayList() : availableFields;
		this.defaultSortBys = defaultSortBys;
		this.filter = filter;
		this.deviceType = deviceType;
		this.deviceString = deviceString;
		this.timeField = timeField;
		this.display = display;
		this.numRows = numRows;
		this.access = access;
		this.currentData = currentData;
		this.hasDataKeys = hasDataKeys;
		this.limitRows = limitRows;
		this.sortable = sortable;
		this.osString = osString;
	}

	public int getTemplateId() {
		return templateId;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public List getOsList() {
		return osList;
	}

	public String getRawTableName() {
		return rawTableName;
	}

	public String getSummaryTableName() {
		return summaryTableName;
	}

	/** 0 raw and summary, 1 summary only, 2 raw only. */
	public int getData() {
		return data;
	}

	public boolean isChartable() {
		return chartable;
	}

	public String getJoinStatement() {
		return joinStatement;
	}

	/** The join statement, group filter applied, with the time tokens replaced by the given times. */
	public String getJoinStatement(String startTime, String endTime) {
		// The times are inserted as given, with no quoting added. Example: "t.Time >= STARTTIME
		// AND t.Time < ENDTIME" with "100" and "200" gives "t.Time >= 100 AND t.Time < 200". Both
		// values act as replaceAll replacement strings, so a $ or backslash in them keeps its
		// regex meaning.
		return groupFilteredJoin.replaceAll(START_TOKEN, startTime).replaceAll(END_TOKEN, endTime);
	}

	/** Restricts the join to one group. */
	public void updateGroupFilterInJoinStatement(String groupId) {
		// Each GROUPID is replaced by the id as it stands. For example, "g.GroupId = GROUPID" with
		// "7" becomes "g.GroupId = 7".
		groupFilteredJoin = joinStatement.replaceAll(GROUP_TOKEN, groupId);
	}

	/** Restricts the join to several groups (list of group ids or objects whose toString is the id). */
	public void updateGroupFilterInJoinStatement(List groupIds) {
		// Builds a comma list. A Group contributes its getGroupId, and any other element
		// contributes its String.valueOf.
		StringBuffer ids = new StringBuffer();
		for (Iterator it = groupIds.iterator(); it.hasNext();) {
			Object g = it.next();
			ids.append(g instanceof Group ? String.valueOf(((Group) g).getGroupId()) : String.valueOf(g));
			if (it.hasNext()) {
				ids.append(",");
			}
		}
		// First, "=" followed by optional spaces and GROUPID becomes an IN list: "g.GroupId =
		// GROUPID" with [3, 5] gives "g.GroupId IN (3,5)". Any GROUPID left over gets the bare
		// list. An empty list puts -1 in place of the ids, as in "IN (-1)".
		groupFilteredJoin = joinStatement.replaceAll("= *" + GROUP_TOKEN, "IN (" + (ids.length() == 0 ? "-1" : ids.toString()) + ")")
				.replaceAll(GROUP_TOKEN, ids.length() == 0 ? "-1" : ids.toString());
	}

	/**
	 * Fills the tokens GROUPID, STARTTIME, ENDTIME and SUMMARYUNIT (the summary unit, when given) in the raw and
	 * summary table names, which may be derived tables (storage LUN group templates).
	 */
	public void updateFiltersInTableName(String groupId, String startTime, String endTime, String summaryUnit) {
		// Both names are rebuilt from the unchanged templates, so repeated calls with other values
		// do not build on earlier results.
		rawTableName = fillTableTokens(rawTableTemplate, groupId, startTime, endTime, summaryUnit);
		summaryTableName = fillTableTokens(summaryTableTemplate, groupId, startTime, endTime, summaryUnit);
	}

	/** As above for several groups (ids or Group objects); the group tokens become an id list. */
	public void updateFiltersInTableName(List groups, String startTime, String endTime, String summaryUnit) {
		String ids = groupIdList(groups);
		// inList first turns "= GROUPID" into "IN (GROUPID)", and fillTableTokens then puts in the
		// id list. So "GroupId = GROUPID" with groups [3, 5] becomes "GroupId IN (3,5)".
		rawTableName = fillTableTokens(inList(rawTableTemplate), ids, startTime, endTime, summaryUnit);
		summaryTableName = fillTableTokens(inList(summaryTableTemplate), ids, startTime, endTime, summaryUnit);
	}

	private static String inList(String table) {
		// A null name passes through as null. The pattern allows any number of spaces between "="
		// and the token.
		return table == null ? null : table.replaceAll("= *" + GROUP_TOKEN, "IN (" + GROUP_TOKEN + ")");
	}

	private static String fillTableTokens(String table, String groupId, String startTime, String endTime, String summaryUnit) {
		if (table == null) {
			return null;
		}
		// The order is group, start, end. SUMMARYUNIT is replaced only when a summary unit is
		// given; with null it stays in the name.
		String filled = table.replaceAll(GROUP_TOKEN, groupId).replaceAll(START_TOKEN, startTime).replaceAll(END_TOKEN, endTime);
		return summaryUnit == null ? filled : filled.replaceAll("SUMMARYUNIT", summaryUnit);
	}

	private static String groupIdList(List groups) {
		StringBuffer ids = new StringBuffer();
		for (Iterator it = groups.iterator(); it.hasNext();) {
			Object g = it.next();
			// A comma goes before every id except the first. Group objects give their getGroupId
			// and other elements give their String.valueOf, so [g3, "5"] gives "3,5".
			ids.append(ids.length() > 0 ? "," : "").append(g instanceof Group ? String.valueOf(((Group) g).getGroupId()) : String.valueOf(g));
		}
		// An empty list gives "-1" instead of an empty string, so the IN list built from it is
		// never empty.
		return ids.length() == 0 ? "-1" : ids.toString();
	}

	public String getLoopFor() {
		return loopFor;
	}

	public String getChartingSeries() {
		return chartingSeries;
	}

	/**
	 * The charting series columns as one SQL expression, host name first when asked: from the
	 * devices table joined as b, as the charts and reports filter it (b.DeviceId).
	 */
	public String getConcatenatedChartingSeries(boolean includeHostName) {
		// Example: chartingSeries "a.Name, a.Port" with the host name gives
		// "CONCAT(b.DeviceHostName, ' - ', a.Name, ' - ', a.Port)". A single part is returned
		// bare, with no CONCAT. No parts at all gives the SQL literal ''.
		List parts = new ArrayList();
		if (includeHostName) {
			parts.add("b.DeviceHostName");
		}
		if (chartingSeries != null && chartingSeries.trim().length() > 0) {
			String[] cols = chartingSeries.split(",");
			for (int i = 0; i < cols.length; i++) {
				parts.add(cols[i].trim());
			}
		}
		if (parts.isEmpty()) {
			return "''";
		}
		if (parts.size() == 1) {
			return (String) parts.get(0);
		}
		StringBuffer sb = new StringBuffer("CONCAT(");
		for (int i = 0; i < parts.size(); i++) {
			sb.append(i > 0 ? ", ' - ', " : "").append(parts.get(i));
		}
		return sb.append(")").toString();
	}

	/** Display names of the charting series fields joined by " - ". */
	public String getChartingSeriesDisplayName(boolean includeHostName) {
		StringBuffer sb = new StringBuffer(includeHostName ? "Host Name" : "");
		if (chartingSeries != null && chartingSeries.trim().length() > 0) {
			String[] cols = chartingSeries.split(",");
			for (int i = 0; i < cols.length; i++) {
				// Each column is looked up by actual name. When no field matches, the trimmed
				// column text is shown instead. For example, host name plus "a.Port" whose field
				// displays "Port" gives "Host Name - Port".
				Field f = getAvailableField(cols[i].trim());
				sb.append(sb.length() > 0 ? " - " : "").append(f != null ? f.getDisplayName() : cols[i].trim());
			}
		}
		return sb.toString();
	}

	public int getQueryType() {
		return queryType;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public String getGroupByCurrent() {
		return groupByCurrent;
	}

	public int[] getTimeRangeIndexes() {
		return timeRangeIndexes;
	}

	/** The time periods of the template's time range indexes, computed now. */
	public List<TimePeriodTemplate> getTimeRangeTemplates() {
		List<TimePeriodTemplate> list = new ArrayList<TimePeriodTemplate>();
		// A null index array gives an empty list. Otherwise each index is resolved through
		// TimePeriodMetaData.getTimePeriod, in array order.
		for (int i = 0; timeRangeIndexes != null && i < timeRangeIndexes.length; i++) {
			list.add(TimePeriodMetaData.getTimePeriod(timeRangeIndexes[i]));
		}
		return list;
	}

	public int[] getScheduleTimeRangeIndexes() {
		return scheduleTimeRangeIndexes;
	}

	public int[] getSummaryUnits() {
		return summaryUnits;
	}

	public Field getDefaultFieldToChart() {
		return defaultFieldToChart;
	}

	public int getDefaultTimeRange() {
		return defaultTimeRange;
	}

	public int[] getQuickReportOptions() {
		return quickReportOptions;
	}

	public List getAvailableFields() {
		return availableFields;
	}

	public void setAvailableFields(List availableFields) {
		this.availableFields = availableFields;
	}

	/** Available fields; with all false, only those whose access level is 0. */
	public List getAvailableFields(boolean all) {
		// With all true, the live list is returned, not a copy. With all false, a new list holds
		// only the fields whose access is 0.
		if (all) {
			return availableFields;
		}
		List list = new ArrayList();
		for (Iterator it = availableFields.iterator(); it.hasNext();) {
			Field f = (Field) it.next();
			if (f.getAccess() == 0) {
				list.add(f);
			}
		}
		return list;
	}

	public Field getAvailableField(int fieldId) {
		// This is a linear scan that returns the first field with the id, or null.
		for (Iterator it = availableFields.iterator(); it.hasNext();) {
			Field f = (Field) it.next();
			if (f.getFieldId() == fieldId) {
				return f;
			}
		}
		return null;
	}

	/** The available field with this actual (SQL) name, or null. */
	public Field getAvailableField(String actualName) {
		for (Iterator it = availableFields.iterator(); it.hasNext();) {
			Field f = (Field) it.next();
			// The call is on actualName, so a null name throws NullPointerException. A field whose
			// actual name is null never matches.
			if (actualName.equals(f.getActualName())) {
				return f;
			}
		}
		return null;
	}

	/** The available fields marked selected. */
	public List getDefaultSelectedFields() {
		List list = new ArrayList();
		for (Iterator it = availableFields.iterator(); it.hasNext();) {
			Field f = (Field) it.next();
			if (f.isSelected()) {
				list.add(f);
			}
		}
		return list;
	}

	public List getDefaultSortBy() {
		return defaultSortBys;
	}

	/** The available fields that can be charted. */
	public List<Field> getChartableFields() {
		List<Field> list = new ArrayList<Field>();
		for (Iterator it = availableFields.iterator(); it.hasNext();) {
			Field f = (Field) it.next();
			if (f.isChartable()) {
				list.add(f);
			}
		}
		return list;
	}

	public String getFilter() {
		return filter;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getDeviceString() {
		return deviceString;
	}

	public String getTimeField() {
		return timeField;
	}

	public int getDisplay() {
		return display;
	}

	public int getNumRows() {
		return numRows;
	}

	public int getAccess() {
		return access;
	}

	public int getCurrentData() {
		return currentData;
	}

	public boolean hasCurrentData() {
		// Only a positive currentData counts; 0 and negative values give false.
		return currentData > 0;
	}

	public boolean hasDataKeys() {
		return hasDataKeys;
	}

	/**
	 * This returns the same flag as hasDataKeys(), under the is-prefixed getter name.
	 */
	public boolean isHasDataKeys() {
		return hasDataKeys;
	}

	public boolean isLimitRows() {
		return limitRows;
	}

	public boolean isSortable() {
		return sortable;
	}

	public String getOsString() {
		return osString;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The template's tables; read from reporter_templates_to_tables when not set. */
	public List getTables() {
		// The tables are loaded once and then cached. Any set list, even an empty one, prevents a
		// reload, while setTables(null) makes the next call read from the database again.
		if (tables == null) {
			tables = ReportTemplateMetaData.getTablesForTemplate(templateId);
		}
		return tables;
	}

	public void setTables(List tables) {
		this.tables = tables;
	}
}
