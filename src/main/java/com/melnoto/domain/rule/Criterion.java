package com.melnoto.domain.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * A criterion of a rule: the conditions that must all hold for the rule to fire.
 */
public class Criterion {

	private int criterionId = -1;
	private List conditions = new ArrayList();

	public int getCriterionId() { return criterionId; }
	public void setCriterionId(int criterionId) { this.criterionId = criterionId; }
	public List getConditions() { return conditions; }

	public void addCondition(Condition condition) {
		conditions.add(condition);
	}
}
