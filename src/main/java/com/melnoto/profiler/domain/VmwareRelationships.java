package com.melnoto.profiler.domain;

/**
 * A relationship between VMware devices (a row of vmware_relationships).
 */
public class VmwareRelationships {

	private VmwareRelationshipsId id;

	public VmwareRelationshipsId getId() {
		return id;
	}

	public void setId(VmwareRelationshipsId id) {
		this.id = id;
	}
}
