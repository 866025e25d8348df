/*
 * Carries one rule setup category row: its id and name, the section id it belongs under and a
 * class id. All of these are nullable properties with no behavior.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of sys_rulesetup_category.
 */
public class SysRulesetupCategory implements Serializable {

	/**
	 * Fixed at 1, so serialized forms stay readable across field changes that Java serialization
	 * tolerates.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer sectionId;
	private String name;
	private Integer classId;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Integer getSectionId() { return sectionId; }
	public void setSectionId(Integer sectionId) { this.sectionId = sectionId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getClassId() { return classId; }
	public void setClassId(Integer classId) { this.classId = classId; }
}
