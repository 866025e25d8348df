package com.melnoto.domain.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Top level data of a rule (row of sys_rules) with its criteria and consequences.
 */
public class Rule {

	private int ruleId = -1;
	private String name;
	private int classId;
	private int type;
	private String recurrence;
	private List criteria = new ArrayList();
	private List consequences = new ArrayList();

	public int getRuleId() { return ruleId; }
	public void setRuleId(int ruleId) { this.ruleId = ruleId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getClassId() { return classId; }
	public void setClassId(int classId) { this.classId = classId; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getRecurrence() { return recurrence; }
	public void setRecurrence(String recurrence) { this.recurrence = recurrence; }
	public List getCriteria() { return criteria; }
	public List getConsequences() { return consequences; }

	public void addCriterion(Criterion criterion) {
		criteria.add(criterion);
	}

	public void addConsequence(Consequence consequence) {
		consequences.add(consequence);
	}

	public void removeCriteria() {
		criteria.clear();
	}

	public void removeConsequences() {
		consequences.clear();
	}

	/** The same rule (same id); PolicyServlet takes the policy's ones out of the available list. */
	public boolean equals(Object o) {
		return o instanceof Rule && ((Rule) o).ruleId == ruleId;
	}

	public int hashCode() {
		return ruleId;
	}
}
