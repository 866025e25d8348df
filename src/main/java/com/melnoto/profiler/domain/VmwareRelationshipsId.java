package com.melnoto.profiler.domain;

/**
 * The key of a VMware relationship: the device ids it links, from (e.g. an ESX host) to (e.g. one
 * of its virtual machines).
 */
public class VmwareRelationshipsId {

	private String fromId;

	private String toId;

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}
}
