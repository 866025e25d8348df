/*
 * Carries one agent setup section between AgentSetupManager and its callers. The manager fills it
 * from sp_agent_setup_sections, lists sections by displayOrder and then asSection, and looks one
 * up by asSection. It writes a section back with REPLACE INTO.
 */
package com.melnoto.profiler.domain;

/**
 * An agent setup section (a row of sp_agent_setup_sections).
 */
public class SpAgentSetupSection {

	private String asSection;
	private String asSectionDescription;
	/**
	 * Read back through ResultSet.getInt, so a stored NULL arrives as 0. When AgentSetupManager
	 * saves a section, a null displayOrder or adminOnly is written as 0.
	 */
	private Integer displayOrder;
	private Integer adminOnly;

	public String getAsSection() {
		return asSection;
	}

	public void setAsSection(String asSection) {
		this.asSection = asSection;
	}

	public String getAsSectionDescription() {
		return asSectionDescription;
	}

	public void setAsSectionDescription(String asSectionDescription) {
		this.asSectionDescription = asSectionDescription;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	/** 1 when only a root administrator sees the section. */
	public Integer getAdminOnly() {
		return adminOnly;
	}

	public void setAdminOnly(Integer adminOnly) {
		this.adminOnly = adminOnly;
	}
}
