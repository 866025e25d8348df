package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * A notification subscription of a user: which subscribers get the events of which devices or
 * device groups.
 */
public class Subscriptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private SubscriptionsId id = new SubscriptionsId();
	private int deviceId;
	private int groupId;

	public SubscriptionsId getId() { return id; }
	public void setId(SubscriptionsId id) { this.id = id; }
	/** The device whose events are sent, 0 for a group subscription. */
	public int getDeviceId() { return deviceId; }
	public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
	/** The device group whose events are sent, 0 for a device subscription. */
	public int getGroupId() { return groupId; }
	public void setGroupId(int groupId) { this.groupId = groupId; }
}
