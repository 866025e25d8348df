/*
 * Carries one sample of an HP storage cluster's identity, counts and capacity as independent
 * fields, set one by one after the no-argument constructor.
 */
package com.melnoto.profiler.domain;

/**
 * A row of hp_cluster_asset: an HP storage cluster.
 */
public class HpClusterAsset implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	private long time;
	private String clusterName;
	/**
	 * Kept as text; the address is not parsed here.
	 */
	private String virtualIpAddress;
	/**
	 * Both counts are ints that start at 0 and are stored unchecked.
	 */
	private int storageNodeCount;
	private int volumeCount;
	/**
	 * No free figure is stored. A remainder would be totalMB minus usedMB, for example 1000.0 -
	 * 250.5 = 749.5, and nothing keeps usedMB at or below totalMB.
	 */
	private double totalMB;
	private double usedMB;

	public HpClusterAsset() {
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

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getVirtualIpAddress() {
		return virtualIpAddress;
	}

	public void setVirtualIpAddress(String virtualIpAddress) {
		this.virtualIpAddress = virtualIpAddress;
	}

	public int getStorageNodeCount() {
		return storageNodeCount;
	}

	public void setStorageNodeCount(int storageNodeCount) {
		this.storageNodeCount = storageNodeCount;
	}

	public int getVolumeCount() {
		return volumeCount;
	}

	public void setVolumeCount(int volumeCount) {
		this.volumeCount = volumeCount;
	}

	public double getTotalMB() {
		return totalMB;
	}

	public void setTotalMB(double totalMB) {
		this.totalMB = totalMB;
	}

	public double getUsedMB() {
		return usedMB;
	}

	public void setUsedMB(double usedMB) {
		this.usedMB = usedMB;
	}

}
