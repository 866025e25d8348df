/*
 * Holds the inputs of a NAS share assignment form: the chosen device type and NAS device, hosts
 * and ESX selections, share type, access type, a regular expression with a case flag, a share
 * depth, and both current and previous share selections. The accessors only read or replace
 * fields. The class does no filtering, matching or validation itself, so any use of regExp,
 * caseSensitive or shareDepth happens in its callers.
 */
package com.melnoto.profiler.web.command;

import java.util.List;

public class NasSharesAssignmentCommand {
	private String deviceTypeSelected;
	private List availableHosts;
	private String accessType;
	private List esxSelected;
	private List nasDevices;
	/**
	 * Both int selectors, this one and availableHostsSel, read 0 until set, so callers see 0 when
	 * no device or host has been chosen.
	 */
	private int nasDeviceSelected;
	private List availableShares;
	private String shareTypeSelected;
	private int availableHostsSel;
	/**
	 * Held as an uncompiled String that may be null, and nothing here checks that it parses as a
	 * pattern.
	 */
	private String regExp;
	private List selectedShares;
	/**
	 * This is a String, unlike the int shareDepth in LocalSharesAssignmentCommand, so any numeric
	 * use needs parsing by the caller.
	 */
	private String shareDepth;
	private List availableSharesList;
	private List selectedSharesList;

	/**
	 * A separate field from selectedShares, and setting one never updates the other.
	 */
	private List selectedSharesPrev;
	private boolean caseSensitive;
	
	public boolean isCaseSensitive() {
		return caseSensitive;
	}
	
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public List getAvailableShares() {
		return availableShares;
	}

	public void setAvailableShares(List availableShares) {
		this.availableShares = availableShares;
	}

	public int getNasDeviceSelected() {
		return nasDeviceSelected;
	}

	public void setNasDeviceSelected(int nasDeviceSelected) {
		this.nasDeviceSelected = nasDeviceSelected;
	}

	public String getShareTypeSelected() {
		return shareTypeSelected;
	}

	public void setShareTypeSelected(String shareTypeSelected) {
		this.shareTypeSelected = shareTypeSelected;
	}

	public String getRegExp() {
		return regExp;
	}

	public void setRegExp(String regExp) {
		this.regExp = regExp;
	}

	public List getSelectedShares() {
		return selectedShares;
	}

	public void setSelectedShares(List selectedShares) {
		this.selectedShares = selectedShares;
	}

	public List getSelectedSharesList() {
		return selectedSharesList;
	}

	public void setSelectedSharesList(List selectedSharesList) {
		this.selectedSharesList = selectedSharesList;
	}

	public int getAvailableHostsSel() {
		return availableHostsSel;
	}

	public void setAvailableHostsSel(int availableHostsSel) {
		this.availableHostsSel = availableHostsSel;
	}

	public String getShareDepth() {
		return shareDepth;
	}

	public void setShareDepth(String shareDepth) {
		this.shareDepth = shareDepth;
	}

	public List getAvailableSharesList() {
		return availableSharesList;
	}

	public void setAvailableSharesList(List availableSharesList) {
		this.availableSharesList = availableSharesList;
	}

	public List getNasDevices() {
		return nasDevices;
	}

	public void setNasDevices(List nasDevices) {
		this.nasDevices = nasDevices;
	}

	public List getSelectedSharesPrev() {
		return selectedSharesPrev;
	}

	public void setSelectedSharesPrev(List selectedSharesPrev) {
		this.selectedSharesPrev = selectedSharesPrev;
	}

	public List getAvailableHosts() {
		return availableHosts;
	}

	public void setAvailableHosts(List availableHosts) {
		this.availableHosts = availableHosts;
	}

	public String getDeviceTypeSelected() {
		return deviceTypeSelected;
	}

	public void setDeviceTypeSelected(String deviceTypeSelected) {
		this.deviceTypeSelected = deviceTypeSelected;
	}

	public List getEsxSelected() {
		return esxSelected;
	}

	public void setEsxSelected(List esxSelected) {
		this.esxSelected = esxSelected;
	}

	/**
	 * These two accessors are final, so a subclass cannot override them as it can the rest.
	 */
	public final String getAccessType() {
		return accessType;
	}

	public final void setAccessType(String accessType) {
		this.accessType = accessType;
	}
	
}
