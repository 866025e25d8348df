/*
 * Carries one status row read by QuantumMetaData and turns its numeric status into text using that
 * class's STATUS constants. All values are fixed at construction.
 */
package com.melnoto.domain;

/**
 * Latest status of a Quantum device, as shown on the Quantum monitor.
 */
public class QuantumStatusTemplate {

	private int deviceId;
	private String hostName;
	private String ipAddress;
	private String os;
	private String model;
	private String serialNumber;
	private String softwareRevision;
	private int status;

	public QuantumStatusTemplate(int deviceId, String hostName, String ipAddress, String os, String model,
			String serialNumber, String softwareRevision, int status) {
		this.deviceId = deviceId;
		this.hostName = hostName;
		// A missing address becomes an empty string so display code never gets null; the other
		// strings are kept as given.
		this.ipAddress = ipAddress == null ? "" : ipAddress;
		this.os = os;
		this.model = model;
		this.serialNumber = serialNumber;
		this.softwareRevision = softwareRevision;
		this.status = status;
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

	public String getOs() {
		return os;
	}

	public String getModel() {
		return model;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSoftwareRevision() {
		return softwareRevision;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The status as text: 1 Good, 2 Warning, 3 Failed, anything else Unknown.
	 */
	public String getStatusString() {
		// The case labels are QuantumMetaData's constants, so a code added there shows as Unknown
		// until a matching case is added here.
		switch (status) {
		case QuantumMetaData.STATUS_GOOD:
			return "Good";
		case QuantumMetaData.STATUS_WARNING:
			return "Warning";
		case QuantumMetaData.STATUS_FAILED:
			return "Failed";
		default:
			return "Unknown";
		}
	}
}
