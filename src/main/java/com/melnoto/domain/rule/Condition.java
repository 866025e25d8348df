package com.melnoto.domain.rule;

import java.util.HashMap;
import java.util.Map;

/**
 * A condition of a criterion; its parameters are the rows of sys_condition_values.
 */
public class Condition {

	private int conditionId = -1;
	private Map params;

	public Condition() {
		this(new HashMap());
	}

	public Condition(Map params) {
		this.params = params;
	}

	public int getConditionId() { return conditionId; }
	public void setConditionId(int conditionId) { this.conditionId = conditionId; }
	public Map getParams() { return params; }
	public void setParams(Map params) { this.params = params; }
}
