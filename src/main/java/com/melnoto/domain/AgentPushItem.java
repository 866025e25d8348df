/*
 * Holds one push-list entry as a mutable bean: the target device, what to push as a type and id
 * pair, a parameter and description, the scheduled time, the last attempt time and the attempt
 * count.
 */
package com.melnoto.domain;

/**
 * An entry of the push list: what to push (pushType and pushId, e.g. a module, policy or
 * configuration) to which agent device, when, and the attempts made so far.
 */
public class AgentPushItem {

	/**
	 * When insertPushItem queues the entry, pushDeviceId goes to column deviceId, pushType to
	 * type, pushId to id, pushParameter to asName and pushTime to asTimeScheduled.
	 */
	private int pushDeviceId;
	private long pushTime;
	private String pushParameter;
	private long lastAttemptTime;
	private int attempts;
	private int pushType;
	private int pushId;
	private String pushDescription;

	/**
	 * Leaves every number at zero and both strings null until the setters fill them.
	 */
	public AgentPushItem() {
	}

	/**
	 * Takes the values in field order; a configuration push, for example, is built with
	 * lastAttemptTime 0, attempts 0 and type 102.
	 */
	public AgentPushItem(int pushDeviceId, long pushTime, String pushParameter, long lastAttemptTime, int attempts, int pushType, int pushId, String pushDescription) {
		this.pushDeviceId = pushDeviceId;
		this.pushTime = pushTime;
		this.pushParameter = pushParameter;
		this.lastAttemptTime = lastAttemptTime;
		this.attempts = attempts;
		this.pushType = pushType;
		this.pushId = pushId;
		this.pushDescription = pushDescription;
	}

	public int getPushDeviceId() {
		return pushDeviceId;
	}

	public void setPushDeviceId(int pushDeviceId) {
		this.pushDeviceId = pushDeviceId;
	}

	public long getPushTime() {
		return pushTime;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public String getPushParameter() {
		return pushParameter;
	}

	public void setPushParameter(String pushParameter) {
		this.pushParameter = pushParameter;
	}

	public long getLastAttemptTime() {
		return lastAttemptTime;
	}

	public void setLastAttemptTime(long lastAttemptTime) {
		this.lastAttemptTime = lastAttemptTime;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public int getPushId() {
		return pushId;
	}

	public void setPushId(int pushId) {
		this.pushId = pushId;
	}

	public String getPushDescription() {
		return pushDescription;
	}

	public void setPushDescription(String pushDescription) {
		this.pushDescription = pushDescription;
	}
}
