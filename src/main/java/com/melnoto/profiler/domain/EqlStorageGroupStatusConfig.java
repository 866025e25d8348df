/*
 * Carries one sample of an EqualLogic group's status and settings as independent fields, filled
 * through setters after the no-argument constructor. Device and time are stored as plain fields
 * beside the rest.
 */
package com.melnoto.profiler.domain;

/**
 * A row of eql_group_status_config: status and configuration of an EqualLogic PS series group.
 */
public class EqlStorageGroupStatusConfig implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	private long time;
	/**
	 * Stored as the text received. This class fixes no set of status values.
	 */
	private String groupStatus;
	/**
	 * The three counts are ints that start at 0, so an unreported count reads the same as an empty
	 * one.
	 */
	private int volumeCount;
	private int snapshotCount;
	private int replicaCount;
	/**
	 * Server names are plain strings, and nothing checks their form.
	 */
	private String ntpServer;
	private String smtpServer;

	public EqlStorageGroupStatusConfig() {
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getGroupStatus() {
		return groupStatus;
	}

	public void setGroupStatus(String groupStatus) {
		this.groupStatus = groupStatus;
	}

	public int getVolumeCount() {
		return volumeCount;
	}

	public void setVolumeCount(int volumeCount) {
		this.volumeCount = volumeCount;
	}

	public int getSnapshotCount() {
		return snapshotCount;
	}

	public void setSnapshotCount(int snapshotCount) {
		this.snapshotCount = snapshotCount;
	}

	public int getReplicaCount() {
		return replicaCount;
	}

	public void setReplicaCount(int replicaCount) {
		this.replicaCount = replicaCount;
	}

	public String getNtpServer() {
		return ntpServer;
	}

	public void setNtpServer(String ntpServer) {
		this.ntpServer = ntpServer;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

}
