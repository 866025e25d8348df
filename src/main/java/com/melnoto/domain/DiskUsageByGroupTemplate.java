/*
 * Carries the disk usage of one named group as a mutable bean with no logic of its own: the host
 * entries, a list of operating systems, a sorted map of hosts by operating system, a file-system
 * count and total and used MB. Every value is set from outside, and the getters return the stored
 * collections themselves, so changes made through them show in this object.
 */
package com.melnoto.domain;

/**
 * Disk usage of a group: its hosts (DiskUsageByHostTemplate), their operating systems and totals in MB.
 */
public class DiskUsageByGroupTemplate {

	private String groupName;
	private java.util.List hosts;
	private java.util.List osList;
	/**
	 * Being a TreeMap, iterating it visits the operating-system keys in sorted key order.
	 */
	private java.util.TreeMap hostsByOs;
	private int numFileSystems;
	private double totalMb;
	private double usedMb;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public java.util.List getHosts() {
		return hosts;
	}

	public void setHosts(java.util.List hosts) {
		this.hosts = hosts;
	}

	public java.util.List getOsList() {
		return osList;
	}

	public void setOsList(java.util.List osList) {
		this.osList = osList;
	}

	public java.util.TreeMap getHostsByOs() {
		return hostsByOs;
	}

	public void setHostsByOs(java.util.TreeMap hostsByOs) {
		this.hostsByOs = hostsByOs;
	}

	public int getNumFileSystems() {
		return numFileSystems;
	}

	public void setNumFileSystems(int numFileSystems) {
		this.numFileSystems = numFileSystems;
	}

	public double getTotalMb() {
		return totalMb;
	}

	public void setTotalMb(double totalMb) {
		this.totalMb = totalMb;
	}

	public double getUsedMb() {
		return usedMb;
	}

	public void setUsedMb(double usedMb) {
		this.usedMb = usedMb;
	}
}
