/*
 * Five bean properties, each with a getter and setter, so a data binder can fill them from request
 * parameters of the same names; nothing here validates them, and only agentTypeId is converted, to
 * an int, by binding.
 */
package com.melnoto.profiler.web.command;

/**
 * The provider a targeted discovery connects to, bound from the request.
 */
public class TargetedDiscoveryCommand {

	private int agentTypeId;
	private String deviceType;
	private String ipAddress;
	private String userName;
	/**
	 * Held as the text given, with no masking or hashing in this class.
	 */
	private String password;

	public int getAgentTypeId() {
		return agentTypeId;
	}

	public void setAgentTypeId(int agentTypeId) {
		this.agentTypeId = agentTypeId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
