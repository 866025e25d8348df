/*
 * Carries one threshold rule row as plain properties: its name, the field, section, category and
 * class ids it refers to, the operator and value it compares with, a duration, and an action type
 * with its parameter. The class has no behavior.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of sys_rules_threshold.
 */
public class SysRulesThreshold implements Serializable {

	/**
	 * Fixed at 1, so earlier serialized instances still read back after compatible field changes.
	 * Changing the number makes those earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a boxed type, so any of them can be null. A caller that unboxes one into a
	 * primitive must check for null first.
	 */
	private Integer ruleId;
	private String ruleName;
	private Integer ruleFieldId;
	private Integer ruleSectionId;
	private Integer ruleCategoryId;
	/**
	 * Both operator and value are kept as text; nothing here parses the value or checks the
	 * operator.
	 */
	private String operator;
	private String value;
	private Long duration;
	private Integer actionType;
	private String actionParam;
	private Integer classId;

	public Integer getRuleId() { return ruleId; }
	public void setRuleId(Integer ruleId) { this.ruleId = ruleId; }
	public String getRuleName() { return ruleName; }
	public void setRuleName(String ruleName) { this.ruleName = ruleName; }
	public Integer getRuleFieldId() { return ruleFieldId; }
	public void setRuleFieldId(Integer ruleFieldId) { this.ruleFieldId = ruleFieldId; }
	public Integer getRuleSectionId() { return ruleSectionId; }
	public void setRuleSectionId(Integer ruleSectionId) { this.ruleSectionId = ruleSectionId; }
	public Integer getRuleCategoryId() { return ruleCategoryId; }
	public void setRuleCategoryId(Integer ruleCategoryId) { this.ruleCategoryId = ruleCategoryId; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public Long getDuration() { return duration; }
	public void setDuration(Long duration) { this.duration = duration; }
	public Integer getActionType() { return actionType; }
	public void setActionType(Integer actionType) { this.actionType = actionType; }
	public String getActionParam() { return actionParam; }
	public void setActionParam(String actionParam) { this.actionParam = actionParam; }
	public Integer getClassId() { return classId; }
	public void setClassId(Integer classId) { this.classId = classId; }
}
