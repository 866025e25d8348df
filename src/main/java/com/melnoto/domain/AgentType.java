package com.melnoto.domain;

/**
 * An agent type (a row of agent_types): the kind of host or device an agent monitors.
 */
public class AgentType {

	private int agentTypeId;

	private String agentName;

	public AgentType(int agentTypeId, String agentName) {
		this.agentTypeId = agentTypeId;
		this.agentName = agentName;
	}

	public int getAgentTypeId() {
		return agentTypeId;
	}

	public String getAgentName() {
		return agentName;
	}
}
