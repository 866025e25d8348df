/*
 * Immutable record of one service check on a device: the constructor sets all eight values once,
 * and the getters only read them, since there are no setters.
 */
package com.melnoto.domain;

/**
 * Latest check of an internet service monitored on a device (a row of services_monitor).
 */
public class ServicesMonitorTemplate {

	private int deviceId;
	private String hostName;
	private String ipAddress;
	/**
	 * Both type and status are raw integer codes passed through unchanged.
	 */
	private int type;
	/**
	 * Both time and responseTime are stored as longs exactly as supplied, with no unit conversion
	 * here.
	 */
	private long time;
	private int status;
	private String message;
	private long responseTime;

	public ServicesMonitorTemplate(int deviceId, String hostName, String ipAddress, int type, long time, int status, String message, long responseTime) {
		this.deviceId = deviceId;
		this.hostName = hostName;
		this.ipAddress = ipAddress;
		this.type = type;
		this.time = time;
		this.status = status;
		this.message = message;
		this.responseTime = responseTime;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getHostName() {
		return hostName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public long getResponseTime() {
		return responseTime;
	}
}
