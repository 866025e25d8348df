/*
 * Holds an Isilon cluster's GUID and health text under a separate key object. The sample time is
 * kept outside the key.
 */
package com.melnoto.profiler.domain;

/**
 * A row of isilon_cluster_status: identity and health of an Isilon cluster.
 */
public class IsilonClusterStatus implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setId is called. The setter keeps the passed object, so editing that object
	 * afterwards changes this row's key.
	 */
	private IsilonClusterStatusId id;
	private long time;
	private String clusterGUID;
	/**
	 * Free text; no health values are fixed here.
	 */
	private String clusterHealth;

	public IsilonClusterStatus() {
	}

	public IsilonClusterStatusId getId() {
		return id;
	}

	public void setId(IsilonClusterStatusId id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getClusterGUID() {
		return clusterGUID;
	}

	public void setClusterGUID(String clusterGUID) {
		this.clusterGUID = clusterGUID;
	}

	public String getClusterHealth() {
		return clusterHealth;
	}

	public void setClusterHealth(String clusterHealth) {
		this.clusterHealth = clusterHealth;
	}

}
