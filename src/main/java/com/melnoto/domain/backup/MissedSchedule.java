/*
 * Immutable record of one missed backup window, built by the NetBackup policy store's audit. The
 * audit sorts these records by client, policy or schedule name, then by windowOpen.
 */
package com.melnoto.domain.backup;

/**
 * A backup window of a policy schedule in which a client had no successful backup.
 */
public class MissedSchedule {

	private final Policy policy;
	private final Schedule schedule;
	private final Client client;
	/**
	 * Epoch milliseconds. The audit sets windowOpen to the day's local midnight plus the
	 * schedule's open offset, and windowClose to windowOpen plus the window length.
	 */
	private final long windowOpen;
	private final long windowClose;

	public MissedSchedule(Policy policy, Schedule schedule, Client client, long windowOpen, long windowClose) {
		this.policy = policy;
		this.schedule = schedule;
		this.client = client;
		this.windowOpen = windowOpen;
		this.windowClose = windowClose;
	}

	public Policy getPolicy() {
		return policy;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public Client getClient() {
		return client;
	}

	public long getWindowOpen() {
		return windowOpen;
	}

	public long getWindowClose() {
		return windowClose;
	}
}
