/*
 * Wraps a single raw list of rules behind one getter and setter.
 */
package com.melnoto.profiler.web.command;

import java.util.List;

public class RulesListCommand {
	List rulesList;

	public List getRulesList() {
		return rulesList;
	}

	public void setRulesList(List rulesList) {
		this.rulesList = rulesList;
	}

}
