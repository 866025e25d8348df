package com.melnoto.domain.rulesetup;

/**
 * A section of the rule setup (row of sys_rulesetup_section).
 */
public class RuleSetupSection {

	private int id;
	private String name;
	private int rtuId;

	public RuleSetupSection(int id, String name, int rtuId) {
		this.id = id;
		this.name = name;
		this.rtuId = rtuId;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public int getRtuId() { return rtuId; }
}
