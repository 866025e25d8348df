/*
 * Holds the latest free, used and total space of one file system under a separate key object. The
 * sample time is kept outside the key.
 */
package com.melnoto.profiler.domain;

/**
 * A row of ent_host_disk_usage_current: the latest space figures of one file system, in MB.
 */
public class EntHostDiskUsageCurrent implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private EntHostDiskUsageCurrentId id;
	private long time;
	/**
	 * The three double figures are stored independently. Nothing derives one from the others or
	 * checks that free plus used equals total.
	 */
	private double freeMb;
	private double usedMb;
	private double totalMb;

	public EntHostDiskUsageCurrent() {
	}

	public EntHostDiskUsageCurrentId getId() {
		return id;
	}

	public void setId(EntHostDiskUsageCurrentId id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getFreeMb() {
		return freeMb;
	}

	public void setFreeMb(double freeMb) {
		this.freeMb = freeMb;
	}

	public double getUsedMb() {
		return usedMb;
	}

	public void setUsedMb(double usedMb) {
		this.usedMb = usedMb;
	}

	public double getTotalMb() {
		return totalMb;
	}

	public void setTotalMb(double totalMb) {
		this.totalMb = totalMb;
	}

}
