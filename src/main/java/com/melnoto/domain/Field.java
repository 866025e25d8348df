/*
 * Describes one report column. Four constructors fill different subsets of the fields, and every
 * field a constructor skips keeps its default of 0, false or null. After construction only
 * selected, units and sortOrder can change, through their setters. getActualNameWithAlias and
 * getFieldForQuery turn the column into SQL text for select lists and qualified references.
 */
package com.melnoto.domain;

/**
 * A column of a report template (a row of reporter_fields), or of a reporter table when built
 * with a table id and column type.
 */
public class Field {


	private int fieldId;
	private int templateId;
	private String actualName;
	private String displayName;
	private boolean selected;
	private String units;
	private int conversionMethodIndex;
	private int dataType;
	private String description;
	private boolean chartable;
	private boolean pieChartable;
	private boolean groupable;
	private boolean trendable;
	private boolean rulable;
	private boolean forecastable;
	private int currentHistoricalType;
	private int rawSummaryType;
	private int summaryFunction;
	private int summaryFunctionCurrent;
	private int dataKeyTypeId;
	private int access;
	private boolean alwaysInclude;
	/**
	 * tableId and type are set only by the reporter-table constructor and stay 0 under the other
	 * three.
	 */
	private int tableId;
	private int type;
	/**
	 * No constructor sets this; it changes only through setSortOrder. FieldMetaData calls that
	 * setter after building each Field.
	 */
	private int sortOrder;

	/**
	 * Only the id is set here, so displayName is null and actualName is null.
	 */
	public Field(int fieldId) {
		this.fieldId = fieldId;
	}

	public Field(int fieldId, String displayName) {
		this.fieldId = fieldId;
		this.displayName = displayName;
	}

	/**
	 * A column of a reporter table.
	 */
	public Field(int fieldId, int tableId, String actualName, String displayName, int type) {
		this.fieldId = fieldId;
		this.tableId = tableId;
		this.actualName = actualName;
		this.displayName = displayName;
		this.type = type;
	}

	/**
	 * This constructor leaves tableId, type and sortOrder at 0.
	 */
	public Field(int fieldId, int templateId, String actualName, String displayName, boolean selected, String units, int conversionMethodIndex, int dataType, String description, boolean chartable, boolean pieChartable, boolean groupable, boolean trendable, boolean rulable, boolean forecastable, int currentHistoricalType, int rawSummaryType, int summaryFunction, int summaryFunctionCurrent, int dataKeyTypeId, int access, boolean alwaysInclude) {
		this.fieldId = fieldId;
		this.templateId = templateId;
		this.actualName = actualName;
		this.displayName = displayName;
		this.selected = selected;
		this.units = units;
		this.conversionMethodIndex = conversionMethodIndex;
		this.dataType = dataType;
		this.description = description;
		this.chartable = chartable;
		this.pieChartable = pieChartable;
		this.groupable = groupable;
		this.trendable = trendable;
		this.rulable = rulable;
		this.forecastable = forecastable;
		this.currentHistoricalType = currentHistoricalType;
		this.rawSummaryType = rawSummaryType;
		this.summaryFunction = summaryFunction;
		this.summaryFunctionCurrent = summaryFunctionCurrent;
		this.dataKeyTypeId = dataKeyTypeId;
		this.access = access;
		this.alwaysInclude = alwaysInclude;
	}

	/**
	 * The column expression with the display name as its alias, for a select list.
	 */
	public String getActualNameWithAlias() {
		// String.valueOf turns a null displayName into the text "null" instead of passing null to
		// escapeAlias. actualName is inserted as it is. For example, actualName d.Size with
		// displayName Host's size gives: d.Size AS 'Host''s size'.
		return actualName + " AS '" + escapeAlias(String.valueOf(displayName)) + "'";
	}

	private static String escapeAlias(String alias) {
		// Doubles each backslash, then each single quote, so the alias cannot end the quoted
		// string early. For example, a\b'c becomes a\\b''c.
		return alias.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * The column qualified with the alias of its table.
	 */
	public String getFieldForQuery(String tableAlias) {
		// Nothing is escaped here. For example, alias t with actualName Size gives t.Size.
		return tableAlias + "." + actualName;
	}

	public boolean isDataKey() {
		// Any value above 0 counts as a data key. 0, the default when a constructor does not set
		// the field, gives false.
		return dataKeyTypeId > 0;
	}

	public int getFieldId() {
		return fieldId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public String getActualName() {
		return actualName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getUnits() {
		return units;
	}

	public int getConversionMethodIndex() {
		return conversionMethodIndex;
	}

	public int getDataType() {
		return dataType;
	}

	public String getDescription() {
		return description;
	}

	public boolean isChartable() {
		return chartable;
	}

	public boolean isPieChartable() {
		return pieChartable;
	}

	public boolean isGroupable() {
		return groupable;
	}

	public boolean isTrendable() {
		return trendable;
	}

	public boolean isRulable() {
		return rulable;
	}

	public boolean isForecastable() {
		return forecastable;
	}

	public int getCurrentHistoricalType() {
		return currentHistoricalType;
	}

	public int getRawSummaryType() {
		return rawSummaryType;
	}

	public int getSummaryFunction() {
		return summaryFunction;
	}

	public int getSummaryFunctionCurrent() {
		return summaryFunctionCurrent;
	}

	public int getDataKeyTypeId() {
		return dataKeyTypeId;
	}

	public int getAccess() {
		return access;
	}

	public boolean isAlwaysInclude() {
		return alwaysInclude;
	}

	public int getTableId() {
		return tableId;
	}

	public int getType() {
		return type;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * These three setters are the only ways to change a Field after it is built.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
