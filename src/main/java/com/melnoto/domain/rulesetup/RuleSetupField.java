/*
 * Holds one field definition as FIELD_MAPPER in RuleSetupMetaData builds it, in the column order
 * of FIELD_SQL. It cannot change after construction.
 */
package com.melnoto.domain.rulesetup;

/**
 * A field that a rule of a section and category can test (row of sys_rulesetup_field).
 */
public class RuleSetupField {

	private int id;
	private int sectionId;
	private int categoryId;
	private String name;
	/**
	 * The fieldType column; it and selectValue are passed through exactly as read.
	 */
	private int type;
	private String selectValue;

	public RuleSetupField(int id, int sectionId, int categoryId, String name, int type, String selectValue) {
		this.id = id;
		this.sectionId = sectionId;
		this.categoryId = categoryId;
		this.name = name;
		this.type = type;
		this.selectValue = selectValue;
	}

	public int getId() { return id; }
	public int getSectionId() { return sectionId; }
	public int getCategoryId() { return categoryId; }
	public String getName() { return name; }
	public int getType() { return type; }
	public String getSelectValue() { return selectValue; }
}
