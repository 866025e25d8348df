/*
 * An immutable value: the constructor sets all nine fields and only getters follow, so an instance
 * never changes after it is built.
 */
package com.melnoto.domain;

/**
 * A group of like events of one device: severity, description, occurrences, age and acknowledgement status.
 */
public class EventTemplate {

	private String severity;
	private String hostName;
	private String briefDesc;
	/**
	 * Both times are stored exactly as passed. No unit or ordering between the first and the last
	 * time is enforced here.
	 */
	private long timeSinceFirst;
	private long timeSinceLast;
	/**
	 * The field keeps the spelling "occurences", and getOccurences follows it, so callers must use
	 * that name.
	 */
	private int occurences;
	private int ack;
	private String os;
	private int deviceId;

	public EventTemplate(String severity, String hostName, String briefDesc, long timeSinceFirst, long timeSinceLast, int occurences, int ack, String os, int deviceId) {
		this.severity = severity;
		this.hostName = hostName;
		this.briefDesc = briefDesc;
		this.timeSinceFirst = timeSinceFirst;
		this.timeSinceLast = timeSinceLast;
		this.occurences = occurences;
		this.ack = ack;
		this.os = os;
		this.deviceId = deviceId;
	}

	public String getSeverity() {
		return severity;
	}

	public String getHostName() {
		return hostName;
	}

	public String getBriefDesc() {
		return briefDesc;
	}

	public long getTimeSinceFirst() {
		return timeSinceFirst;
	}

	public long getTimeSinceLast() {
		return timeSinceLast;
	}

	public int getOccurences() {
		return occurences;
	}

	public int getAck() {
		return ack;
	}

	public String getOs() {
		return os;
	}

	public int getDeviceId() {
		return deviceId;
	}
}
