package com.melnoto.profiler.domain;

/**
 * A node a targeted discovery found through a provider (a row of discovery_nodes), waiting to become a device.
 */
public class DiscoveryNodes {

	private int nodeId;
	private String name;
	private String providerIp;
	private int agentTypeId;
	private String type;
	private String configParams;
	private int availableInOrion;
	private long discoveredTime;

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The provider address the node was discovered through. */
	public String getProviderIp() {
		return providerIp;
	}

	public void setProviderIp(String providerIp) {
		this.providerIp = providerIp;
	}

	public int getAgentTypeId() {
		return agentTypeId;
	}

	public void setAgentTypeId(int agentTypeId) {
		this.agentTypeId = agentTypeId;
	}

	/** The node type the provider reported. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The node's other attributes as "name=value;...". */
	public String getConfigParams() {
		return configParams;
	}

	public void setConfigParams(String configParams) {
		this.configParams = configParams;
	}

	/** 1 when the node is already licensed in the integrated server. */
	public int getAvailableInOrion() {
		return availableInOrion;
	}

	public void setAvailableInOrion(int availableInOrion) {
		this.availableInOrion = availableInOrion;
	}

	public long getDiscoveredTime() {
		return discoveredTime;
	}

	public void setDiscoveredTime(long discoveredTime) {
		this.discoveredTime = discoveredTime;
	}
}
