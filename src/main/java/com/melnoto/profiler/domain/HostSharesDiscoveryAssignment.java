package com.melnoto.profiler.domain;

/**
 * A host whose shares a proxy agent discovers (a row of host_shares_discovery_assignment): the
 * host's device, name and address and the proxy's device.
 */
public class HostSharesDiscoveryAssignment {

	private int fkDeviceId;

	private String hostName;

	private String ipAddress;

	private int fkDeviceId_Proxy;

	public HostSharesDiscoveryAssignment(int fkDeviceId, String hostName, String ipAddress, int fkDeviceId_Proxy) {
		this.fkDeviceId = fkDeviceId;
		this.hostName = hostName;
		this.ipAddress = ipAddress;
		this.fkDeviceId_Proxy = fkDeviceId_Proxy;
	}

	public int getFkDeviceId() {
		return fkDeviceId;
	}

	public String getHostName() {
		return hostName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getFkDeviceId_Proxy() {
		return fkDeviceId_Proxy;
	}
}
