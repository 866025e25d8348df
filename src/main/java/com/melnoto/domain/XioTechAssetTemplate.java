/*
 * Read-only holder for one storage system's asset fields. The constructor stores the five values,
 * and the getters return them unchanged, with no validation or conversion.
 */
package com.melnoto.domain;

/**
 * Asset information of a XioTech Magnitude storage system.
 */
public class XioTechAssetTemplate {

	private String name;
	private String serialNumber;
	private String compatLevel;
	private String tcpIpAddr;
	/**
	 * The value is kept as given. The class does no range check, so zero or a negative number
	 * comes back from getHeartBeat exactly as it was passed.
	 */
	private int heartBeat;

	public XioTechAssetTemplate(String name, String serialNumber, String compatLevel, String tcpIpAddr, int heartBeat) {
		this.name = name;
		this.serialNumber = serialNumber;
		this.compatLevel = compatLevel;
		this.tcpIpAddr = tcpIpAddr;
		this.heartBeat = heartBeat;
	}

	public String getName() {
		return name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getCompatLevel() {
		return compatLevel;
	}

	public String getTcpIpAddr() {
		return tcpIpAddr;
	}

	public int getHeartBeat() {
		return heartBeat;
	}
}
