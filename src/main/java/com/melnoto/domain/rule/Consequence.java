package com.melnoto.domain.rule;

import java.util.HashMap;
import java.util.Map;

/**
 * An action of a rule; its parameters are the rows of sys_consequence_values.
 */
public class Consequence {

	private int consequenceId = -1;
	private Map params;

	public Consequence() {
		this(new HashMap());
	}

	public Consequence(Map params) {
		this.params = params;
	}

	public int getConsequenceId() { return consequenceId; }
	public void setConsequenceId(int consequenceId) { this.consequenceId = consequenceId; }
	public Map getParams() { return params; }
	public void setParams(Map params) { this.params = params; }
}
