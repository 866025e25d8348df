/*
 * Mutable holder for one module push target: the agent's IP address and port, both kept as
 * strings, the module value and the device ID. Set through setters and read back through getters.
 */
package com.melnoto.domain.module;

public class ModulePushItem {
	private String agentIP = null;
	private String agentPort = null;
	private String module = null;
	private int deviceId;
	
	public String getAgentIP() {
		return agentIP;
	}
	public void setAgentIP(String agentIP) {
		this.agentIP = agentIP;
	}
	public String getagentPort() {
		return agentPort;
	}
	public void setagentPort(String szPort) {
		this.agentPort = szPort;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	
}
