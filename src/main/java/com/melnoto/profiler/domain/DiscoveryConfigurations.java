package com.melnoto.profiler.domain;

/**
 * The connection a targeted discovery used for a provider address (a row of discovery_configurations).
 */
public class DiscoveryConfigurations {

	private String ipAddress;
	private String type;
	private String userName;
	private String password;
	private String params;
	private long time;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/** The device type discovered. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** Encrypted. */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Discovery parameters as "name=value;...". */
	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	/** When the discovery ran, in milliseconds since the epoch. */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
