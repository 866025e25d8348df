/*
 * Carries host and share choices for assigning shares on one host, held only in its fields. The
 * accessors read and write those fields directly, and any returned list is the stored object
 * itself.
 */
package com.melnoto.profiler.web.command;

import java.util.ArrayList;
import java.util.List;

public class LocalSharesAssignmentCommand {
	public List availableHosts;
	/**
	 * As an int it reads 0 until set, so an id of 0 cannot be told apart from no choice.
	 */
	private int selectedHostDeviceId;
	private List availableShares;
	private List selectedShares;
	/**
	 * Starts as an empty list rather than null, unlike selectedShares, so callers may iterate it
	 * before any setter runs.
	 */
	private List selectedSharesList = new ArrayList();
	private int shareDepth;
	private List availableSharesList = new ArrayList();

	public List getAvailableHosts() {
		return availableHosts;
	}

	public void setAvailableHosts(List availableHosts) {
		this.availableHosts = availableHosts;
	}

	public List getAvailableShares() {
		return availableShares;
	}

	public void setAvailableShares(List availableShares) {
		this.availableShares = availableShares;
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

	public int getShareDepth() {
		return shareDepth;
	}

	public void setShareDepth(int shareDepth) {
		this.shareDepth = shareDepth;
	}

	public List getAvailableSharesList() {
		return availableSharesList;
	}

	public void setAvailableSharesList(List availableSharesList) {
		this.availableSharesList = availableSharesList;
	}

	public int getSelectedHostDeviceId() {
		return selectedHostDeviceId;
	}

	public void setSelectedHostDeviceId(int selectedHostDeviceId) {
		this.selectedHostDeviceId = selectedHostDeviceId;
	}
	
	
}
