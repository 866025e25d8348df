/*
 * A plain holder for one asset change rule that carries data between the UI layer and
 * AssetChangeRuleMetaData. Its scalar fields mirror the sys_rules_asset columns one for one, and
 * the two lists carry the instances and virtual machines that ThresholdRuleMetaData stores
 * separately.
 */
package com.melnoto.domain.rule.asset;

import java.util.List;

/**
 * Data of an asset change rule: the change (notify) of a field of a rule setup category.
 */
public class AssetRuleInfo {

	/**
	 * -1 until AssetChangeRuleMetaData.saveRule sets the id that addNewRule returns.
	 */
	private int ruleId = -1;
	private String ruleName;
	private int ruleSectionId;
	private int ruleCategoryId;
	private String ruleCategoryName;
	private int ruleFieldId;
	private int fieldType;
	private int actionType;
	private String actionParam;
	/**
	 * Not filled by getAssetRuleInfo; set by the caller before saving.
	 */
	private List instances;
	private List virtualMcs;
	private int classId;
	/**
	 * Stored as text in the notify column.
	 */
	private String notify;

	public int getRuleId() { return ruleId; }
	public void setRuleId(int ruleId) { this.ruleId = ruleId; }
	public String getRuleName() { return ruleName; }
	public void setRuleName(String ruleName) { this.ruleName = ruleName; }
	public int getRuleSectionId() { return ruleSectionId; }
	public void setRuleSectionId(int ruleSectionId) { this.ruleSectionId = ruleSectionId; }
	public int getRuleCategoryId() { return ruleCategoryId; }
	public void setRuleCategoryId(int ruleCategoryId) { this.ruleCategoryId = ruleCategoryId; }
	public String getRuleCategoryName() { return ruleCategoryName; }
	public void setRuleCategoryName(String ruleCategoryName) { this.ruleCategoryName = ruleCategoryName; }
	public int getRuleFieldId() { return ruleFieldId; }
	public void setRuleFieldId(int ruleFieldId) { this.ruleFieldId = ruleFieldId; }
	public int getFieldType() { return fieldType; }
	public void setFieldType(int fieldType) { this.fieldType = fieldType; }
	public int getActionType() { return actionType; }
	public void setActionType(int actionType) { this.actionType = actionType; }
	public String getActionParam() { return actionParam; }
	public void setActionParam(String actionParam) { this.actionParam = actionParam; }
	public List getInstances() { return instances; }
	public void setInstances(List instances) { this.instances = instances; }
	public List getVirtualMcs() { return virtualMcs; }
	public void setVirtualMcs(List virtualMcs) { this.virtualMcs = virtualMcs; }
	public int getClassId() { return classId; }
	public void setClassId(int classId) { this.classId = classId; }
	public String getNotify() { return notify; }
	public void setNotify(String notify) { this.notify = notify; }
}
