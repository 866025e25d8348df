package com.melnoto.domain;

/**
 * A section of the agent setup parameters, as the setup pages list them.
 */
public class AgentSetupSection {

	private String name;
	private String description;
	private int displayOrder;

	public AgentSetupSection(String name, String description, int displayOrder) {
		this.name = name;
		this.description = description;
		this.displayOrder = displayOrder;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}
}
