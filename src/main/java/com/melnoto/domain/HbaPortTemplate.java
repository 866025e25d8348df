package com.melnoto.domain;

/**
 * A port of a host bus adapter and its state as last collected.
 */
public class HbaPortTemplate {

	private long portTime;
	private String portWWN;
	private String portState;

	public HbaPortTemplate(long portTime, String portWWN, String portState) {
		this.portTime = portTime;
		this.portWWN = portWWN;
		this.portState = portState;
	}

	public long getPortTime() {
		return portTime;
	}

	public String getPortWWN() {
		return portWWN;
	}

	public String getPortState() {
		return portState;
	}

}
