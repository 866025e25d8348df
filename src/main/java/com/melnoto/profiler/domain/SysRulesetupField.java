/*
 * Carries one rule setup field row: its id, name and numeric type, and the section and category
 * ids it is filed under. Like the category row it has no behavior, and every property is boxed and
 * can be null.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of sys_rulesetup_field.
 */
public class SysRulesetupField implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer sectionId;
	private Integer categoryId;
	private String name;
	private Integer type;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Integer getSectionId() { return sectionId; }
	public void setSectionId(Integer sectionId) { this.sectionId = sectionId; }
	public Integer getCategoryId() { return categoryId; }
	public void setCategoryId(Integer categoryId) { this.categoryId = categoryId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getType() { return type; }
	public void setType(Integer type) { this.type = type; }
}
