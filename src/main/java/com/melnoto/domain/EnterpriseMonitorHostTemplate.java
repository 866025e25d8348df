/*
 * Holds the latest monitor state of one host as a mutable bean and ranks hosts by how many of its
 * eight check statuses are errors, warnings or unknown. Each counter gathers the eight statuses
 * into a fresh array and counts matches, so the counts and ordering always follow the current
 * field values. compareTo sorts ascending by errors, then warnings, then unknowns, then host name
 * ignoring case, so an ascending sort puts the hosts with the most errors last.
 */
package com.melnoto.domain;

/**
 * Status of one monitored host in the enterprise monitor: one status per check (cpu, disk, memory,
 * network, disk usage, backup, agent, configuration), where NORMAL, WARNING and ERROR count towards
 * the totals and any negative status is unknown.
 */
public class EnterpriseMonitorHostTemplate implements Comparable<EnterpriseMonitorHostTemplate> {

	/**
	 * Only WARNING, ERROR and negative values have public counts; a status of 0, or any value
	 * above 2, is counted by none of them.
	 */
	public static final int NORMAL = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	private int deviceId;
	private String hostName;
	private String os;
	private int deviceType;
	private int statusCode;
	private int cpuStatus;
	private int diskStatus;
	private int memStatus;
	private int netStatus;
	private int duStatus;
	private int buStatus;
	private int agtStatus;
	private int cfgStatus;
	private long lastCollectTime;
	private long lastServerTime;
	private long upTime;

	/**
	 * Fixed set of eight checks; statusCode and the three time fields are not included, so they
	 * never change the counts or the ordering.
	 */
	private int[] statuses() {
		return new int[] {cpuStatus, diskStatus, memStatus, netStatus, duStatus, buStatus, agtStatus, cfgStatus};
	}

	private int count(int status) {
		int n = 0;
		for (int s : statuses())
			if (s == status || (status < 0 && s < 0))
				n++;
		return n;
	}

	public int getNumErrors() {
		return count(ERROR);
	}

	public int getNumWarnings() {
		return count(WARNING);
	}

	public int getNumUnknown() {
		// Any negative argument selects the negative branch of count, so the exact value -1 does
		// not matter.
		return count(-1);
	}

	/**
	 * Orders by errors, then warnings, then unknowns, then host name.
	 */
	public int compareTo(EnterpriseMonitorHostTemplate other) {
		// Each count lies between 0 and 8, so the subtractions cannot overflow.
		if (getNumErrors() != other.getNumErrors())
			return getNumErrors() - other.getNumErrors();
		if (getNumWarnings() != other.getNumWarnings())
			return getNumWarnings() - other.getNumWarnings();
		if (getNumUnknown() != other.getNumUnknown())
			return getNumUnknown() - other.getNumUnknown();
		// String.valueOf turns a null name into the text "null", so a null name does not throw and
		// sorts as that word.
		return String.valueOf(hostName).compareToIgnoreCase(String.valueOf(other.hostName));
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getCpuStatus() {
		return cpuStatus;
	}

	public void setCpuStatus(int cpuStatus) {
		this.cpuStatus = cpuStatus;
	}

	public int getDiskStatus() {
		return diskStatus;
	}

	public void setDiskStatus(int diskStatus) {
		this.diskStatus = diskStatus;
	}

	public int getMemStatus() {
		return memStatus;
	}

	public void setMemStatus(int memStatus) {
		this.memStatus = memStatus;
	}

	public int getNetStatus() {
		return netStatus;
	}

	public void setNetStatus(int netStatus) {
		this.netStatus = netStatus;
	}

	public int getDuStatus() {
		return duStatus;
	}

	public void setDuStatus(int duStatus) {
		this.duStatus = duStatus;
	}

	public int getBuStatus() {
		return buStatus;
	}

	public void setBuStatus(int buStatus) {
		this.buStatus = buStatus;
	}

	public int getAgtStatus() {
		return agtStatus;
	}

	public void setAgtStatus(int agtStatus) {
		this.agtStatus = agtStatus;
	}

	public int getCfgStatus() {
		return cfgStatus;
	}

	public void setCfgStatus(int cfgStatus) {
		this.cfgStatus = cfgStatus;
	}

	public long getLastCollectTime() {
		return lastCollectTime;
	}

	public void setLastCollectTime(long lastCollectTime) {
		this.lastCollectTime = lastCollectTime;
	}

	public long getLastServerTime() {
		return lastServerTime;
	}

	public void setLastServerTime(long lastServerTime) {
		this.lastServerTime = lastServerTime;
	}

	public long getUpTime() {
		return upTime;
	}

	public void setUpTime(long upTime) {
		this.upTime = upTime;
	}
}
