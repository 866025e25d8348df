/*
 * Holds one assignment of a directory pattern to a policy. The constructor sets every field once,
 * and getters read them back. There are no setters and no checks, so nulls and any int values are
 * kept exactly as given.
 */
package com.melnoto.domain;

/**
 * A file action directory pattern of a device's file system or share assigned to a policy.
 */
public class FileActionAssignment {

	private int policyId;
	private int deviceId;
	private String hostName;
	private String name;
	private String directoryPattern;
	private int volumeType;
	private int status;
	private String shareIp;

	/**
	 * Arguments are stored by position, so callers must keep policyId and deviceId, and volumeType
	 * and status, in order; swapping either pair still compiles.
	 */
	public FileActionAssignment(int policyId, int deviceId, String hostName, String name, String directoryPattern,
			int volumeType, int status, String shareIp) {
		this.policyId = policyId;
		this.deviceId = deviceId;
		this.hostName = hostName;
		this.name = name;
		this.directoryPattern = directoryPattern;
		this.volumeType = volumeType;
		this.status = status;
		this.shareIp = shareIp;
	}

	public int getPolicyId() { return policyId; }
	public int getDeviceId() { return deviceId; }
	public String getHostName() { return hostName; }
	public String getName() { return name; }
	public String getDirectoryPattern() { return directoryPattern; }
	public int getVolumeType() { return volumeType; }
	public int getStatus() { return status; }
	public String getShareIp() { return shareIp; }
}
