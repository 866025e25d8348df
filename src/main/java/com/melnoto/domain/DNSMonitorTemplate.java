/*
 * Holds one row of the dns_monitor table joined with the device's host name and address;
 * DNSMetaData's row mapper builds it both for a device's latest check and for each failed check of
 * an outage list. Each flag is true only when its column held 1. Fields are set once in the
 * constructor and have no setters.
 */
package com.melnoto.domain;

/**
 * Latest check of a DNS server: name lookup, ping and port scan results and response time.
 */
public class DNSMonitorTemplate {

	private int deviceId;
	private String hostName;
	private String ipAddress;
	private long time;
	private boolean nsSuccessful;
	private boolean pingSuccessful;
	private boolean portScanSuccessful;
	private long responseTime;

	public DNSMonitorTemplate(int deviceId, String hostName, String ipAddress, long time, boolean nsSuccessful, boolean pingSuccessful, boolean portScanSuccessful, long responseTime) {
		this.deviceId = deviceId;
		this.hostName = hostName;
		this.ipAddress = ipAddress;
		this.time = time;
		this.nsSuccessful = nsSuccessful;
		this.pingSuccessful = pingSuccessful;
		this.portScanSuccessful = portScanSuccessful;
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

	public long getTime() {
		return time;
	}

	public boolean isNsSuccessful() {
		return nsSuccessful;
	}

	public boolean isPingSuccessful() {
		return pingSuccessful;
	}

	public boolean isPortScanSuccessful() {
		return portScanSuccessful;
	}

	public long getResponseTime() {
		return responseTime;
	}
}
