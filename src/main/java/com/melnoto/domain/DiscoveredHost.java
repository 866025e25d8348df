/*
 * Plain holder for one host found during discovery, with its IP address, name, OS and full OS
 * description. The constructor sets all four, and each one can be replaced through its setter.
 */
package com.melnoto.domain;

/**
 * Holds discovered host info 
 * i.e. ip address for smis,netapp,vmware components discovery
 */

public class DiscoveredHost {
	private String ipAddresss;
	private String name;
	private String os;
	private String fullOsDescription;
	
	public DiscoveredHost(String ipAddresss, String name, String os,
			String fullOsDescription) {
		this.ipAddresss = ipAddresss;
		this.name = name;
		this.os = os;
		this.fullOsDescription = fullOsDescription;
	}
	
	public String getFullOsDescription() {
		return fullOsDescription;
	}
	public void setFullOsDescription(String fullOsDescription) {
		this.fullOsDescription = fullOsDescription;
	}
	public String getIpAddresss() {
		return ipAddresss;
	}
	public void setIpAddresss(String ipAddresss) {
		this.ipAddresss = ipAddresss;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
}
