/*
 * Mutable bean describing the profiler database, filled only through its setters after the
 * no-argument constructor.
 */
package com.melnoto.domain;

/**
 * Settings and size of the profiler database.
 */
public class DatabaseConfig {

	/**
	 * Until a setter runs, each field keeps its Java default: null for the strings and 0 for the
	 * numbers, so a 0 can mean either never set or truly zero. Size and buffer pool are in MB,
	 * uptime in seconds.
	 */
	private String version;
	private String dataDir;
	private long sizeMb;
	private int tableCount;
	private long bufferPoolMb;
	private int maxConnections;
	private long uptimeSeconds;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public long getSizeMb() {
		return sizeMb;
	}

	public void setSizeMb(long sizeMb) {
		this.sizeMb = sizeMb;
	}

	public int getTableCount() {
		return tableCount;
	}

	public void setTableCount(int tableCount) {
		this.tableCount = tableCount;
	}

	public long getBufferPoolMb() {
		return bufferPoolMb;
	}

	public void setBufferPoolMb(long bufferPoolMb) {
		this.bufferPoolMb = bufferPoolMb;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public long getUptimeSeconds() {
		return uptimeSeconds;
	}

	public void setUptimeSeconds(long uptimeSeconds) {
		this.uptimeSeconds = uptimeSeconds;
	}
}
