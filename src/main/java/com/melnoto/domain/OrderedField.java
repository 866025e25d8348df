package com.melnoto.domain;

/**
 * A report field with the direction (ASC or DESC) the report is sorted by it.
 */
public class OrderedField {

	private int fieldId;
	private String actualName;
	private String displayName;
	private String sortOrder;

	public OrderedField(int fieldId, String actualName, String displayName, String sortOrder) {
		this.fieldId = fieldId;
		this.actualName = actualName;
		this.displayName = displayName;
		this.sortOrder = sortOrder;
	}

	public int getFieldId() { return fieldId; }
	public String getActualName() { return actualName; }
	public String getDisplayName() { return displayName; }
	public String getSortOrder() { return sortOrder; }
}
