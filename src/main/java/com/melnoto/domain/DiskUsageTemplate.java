/*
 * Collects disk usage for a set of hosts as a mutable bean: DiskUsageMetaData adds to usedMb and
 * freeMb and increments hosts and fileSystems through the getters and setters, and for per-OS
 * results it also sets os and fills the forecast list. The numbers start at 0 and the list starts
 * null, so setConsoleForecastTemplates must run before anything is added to the list that the
 * getter returns.
 */
package com.melnoto.domain;

/**
 * Disk usage of a set of hosts: used and free MB, the hosts, their file systems and forecasts.
 */
public class DiskUsageTemplate {

	private String hostName;
	private String os;
	private String fileSystemId;
	private double usedMb;
	private double freeMb;
	private int hosts;
	private int fileSystems;
	/**
	 * In DiskUsageMetaData's per-OS results this holds one ConsoleForecastTemplate per file
	 * system; the getter returns the stored list itself.
	 */
	private java.util.List consoleForecastTemplates;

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

	public String getFileSystemId() {
		return fileSystemId;
	}

	public void setFileSystemId(String fileSystemId) {
		this.fileSystemId = fileSystemId;
	}

	public double getUsedMb() {
		return usedMb;
	}

	public void setUsedMb(double usedMb) {
		this.usedMb = usedMb;
	}

	public double getFreeMb() {
		return freeMb;
	}

	public void setFreeMb(double freeMb) {
		this.freeMb = freeMb;
	}

	public int getHosts() {
		return hosts;
	}

	public void setHosts(int hosts) {
		this.hosts = hosts;
	}

	public int getFileSystems() {
		return fileSystems;
	}

	public void setFileSystems(int fileSystems) {
		this.fileSystems = fileSystems;
	}

	public java.util.List getConsoleForecastTemplates() {
		return consoleForecastTemplates;
	}

	public void setConsoleForecastTemplates(java.util.List consoleForecastTemplates) {
		this.consoleForecastTemplates = consoleForecastTemplates;
	}
}
