package com.melnoto.domain.rulesetup;

/**
 * A category of a rule setup section (row of sys_rulesetup_category). The instance table and
 * column name where the instances a rule can watch are found.
 */
public class RuleSetupCategory {

	private int id;
	private int sectionId;
	private String name;
	private int classId;
	private String instanceTable;
	private String instanceColumn;

	public RuleSetupCategory(int id, int sectionId, String name, int classId, String instanceTable, String instanceColumn) {
		this.id = id;
		this.sectionId = sectionId;
		this.name = name;
		this.classId = classId;
		this.instanceTable = instanceTable;
		this.instanceColumn = instanceColumn;
	}

	public int getId() { return id; }
	public int getSectionId() { return sectionId; }
	public String getName() { return name; }
	public int getClassId() { return classId; }
	public String getInstanceTable() { return instanceTable; }
	public String getInstanceColumn() { return instanceColumn; }
}
