/*
 * Two independent fields set through setters after the no-argument constructor. deviceId reads 0
 * and clusterName reads null until set.
 */
package com.melnoto.profiler.domain;

/**
 * Key of a row of isilon_cluster_status: device and cluster name.
 */
public class IsilonClusterStatusId implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	/**
	 * Kept as given; null is accepted.
	 */
	private String clusterName;

	public IsilonClusterStatusId() {
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

}
