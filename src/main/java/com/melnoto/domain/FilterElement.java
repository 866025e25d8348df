package com.melnoto.domain;

/**
 * One condition of a report's filter: a connector (AND/OR), a field, an operator and a value. A
 * user filter is one the user set on the report; it compares the field's value in the result.
 */
public class FilterElement {

	private String connector;
	private Field field;
	private String operator;
	private String value;
	private boolean userFilter;

	protected FilterElement() {
	}

	public FilterElement(String connector, Field field, String operator, String value, boolean userFilter) {
		this.connector = connector;
		this.field = field;
		this.operator = operator;
		this.value = value;
		this.userFilter = userFilter;
	}

	public String getFilter() {
		return getFilter(false);
	}

	/**
	 * The condition as SQL. byAlias names the field by its display name, as a HAVING clause over
	 * the selected columns needs; otherwise by its column expression.
	 */
	public String getFilter(boolean byAlias) {
		String column = byAlias ? "`" + field.getDisplayName() + "`" : field.getActualName();
		return " " + connector + " " + column + " " + operator + " '" + value.replace("\\", "\\\\").replace("'", "\\'") + "' ";
	}

	public boolean isUserFilter() {
		return userFilter;
	}

	public String getConnector() {
		return connector;
	}

	public Field getField() {
		return field;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}
}
