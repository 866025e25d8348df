/*
 * Holds the data for a network discovery form: IP ranges, credential entries, a map of default
 * credentials, device types, the current device type and a range count. The fields are
 * package-private, so code in the same package can read and write them without the accessors.
 */
package com.melnoto.profiler.web.command;

import java.util.List;
import java.util.Map;

public class NetworkDiscoveryCommand {
	List ipRanges;
	List credentials;
	Map defaultCredentials;
	List deviceTypes;
	String curDeviceType;
	/**
	 * Declared as Integer rather than int, so it stays null until set. Its accessors,
	 * getiPRangeCount and setiPRangeCount, keep the field's lowercase first letter.
	 */
	Integer iPRangeCount;
	
	
	public List getIpRanges() {
		return ipRanges;
	}
	public void setIpRanges(List ipRanges) {
		this.ipRanges = ipRanges;
	}
	public List getCredentials() {
		return credentials;
	}
	public void setCredentials(List credentials) {
		this.credentials = credentials;
	}
	public Map getDefaultCredentials() {
		return defaultCredentials;
	}
	public void setDefaultCredentials(Map defaultCredentials) {
		this.defaultCredentials = defaultCredentials;
	}
	public List getDeviceTypes() {
		return deviceTypes;
	}
	public void setDeviceTypes(List deviceTypes) {
		this.deviceTypes = deviceTypes;
	}
	public String getCurDeviceType() {
		return curDeviceType;
	}
	public void setCurDeviceType(String curDeviceType) {
		this.curDeviceType = curDeviceType;
	}
	public Integer getiPRangeCount() {
		return iPRangeCount;
	}
	public void setiPRangeCount(Integer iPRangeCount) {
		this.iPRangeCount = iPRangeCount;
	}
	
	

}
