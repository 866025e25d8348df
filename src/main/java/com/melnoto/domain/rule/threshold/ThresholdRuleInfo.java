/*
 * Holds one threshold rule as ThresholdRuleMetaData reads it from and writes it to
 * sys_rules_threshold: the section, category and field the rule tests, the operator and value
 * compared, a duration, and an action type with its parameter. Most values are fixed by the
 * constructor. Only the rule id and the virtual machine list have setters, because saveRule learns
 * the id only after adding the sys_rules row, and getThresholdRuleInfo loads the machines in a
 * separate query.
 */
package com.melnoto.domain.rule.threshold;

import java.util.List;

/**
 * Data of a threshold rule: the field of a rule setup category tested against a value.
 */
public class ThresholdRuleInfo {

	private int ruleId;
	private String ruleName;
	private int ruleFieldId;
	private int ruleSectionId;
	private int ruleCategoryId;
	private String operator;
	private String value;
	private long duration;
	private int actionType;
	private String actionParam;
	private int classId;
	/**
	 * Instance names, one per row of sys_rules_instances. A null list is accepted, and
	 * saveRuleLists then stores no instances.
	 */
	private List instances;
	/**
	 * Stays null until setVirtualMcs is called; getThresholdRuleInfo fills it from sys_rules_vms
	 * after mapping the row.
	 */
	private List virtualMcs;

	public ThresholdRuleInfo(int ruleId, String ruleName, int ruleFieldId, int ruleSectionId, int ruleCategoryId,
			String operator, String value, long duration, int actionType, String actionParam, int classId, List instances) {
		this.ruleId = ruleId;
		this.ruleName = ruleName;
		this.ruleFieldId = ruleFieldId;
		this.ruleSectionId = ruleSectionId;
		this.ruleCategoryId = ruleCategoryId;
		this.operator = operator;
		this.value = value;
		this.duration = duration;
		this.actionType = actionType;
		this.actionParam = actionParam;
		this.classId = classId;
		this.instances = instances;
	}

	public int getRuleId() { return ruleId; }
	public void setRuleId(int ruleId) { this.ruleId = ruleId; }
	public String getRuleName() { return ruleName; }
	public int getRuleFieldId() { return ruleFieldId; }
	public int getRuleSectionId() { return ruleSectionId; }
	public int getRuleCategoryId() { return ruleCategoryId; }
	public String getOperator() { return operator; }
	public String getValue() { return value; }
	public long getDuration() { return duration; }
	public int getActionType() { return actionType; }
	public String getActionParam() { return actionParam; }
	public int getClassId() { return classId; }
	public List getInstances() { return instances; }
	public List getVirtualMcs() { return virtualMcs; }
	public void setVirtualMcs(List virtualMcs) { this.virtualMcs = virtualMcs; }
}
