/*
 * Holds two gigabyte figures, allocated and unallocated raw capacity, set through the constructor
 * or the setters. The no-argument constructor leaves both at 0.0.
 */
package com.melnoto.domain;

/**
 * Raw storage capacity in GB: allocated and unallocated.
 */
public class RawStorageTemplate {

	private double allocatedGb;
	private double unallocatedGb;

	public RawStorageTemplate() {
	}

	public RawStorageTemplate(double allocatedGb, double unallocatedGb) {
		this.allocatedGb = allocatedGb;
		this.unallocatedGb = unallocatedGb;
	}

	public double getAllocatedGb() {
		return allocatedGb;
	}

	public void setAllocatedGb(double allocatedGb) {
		this.allocatedGb = allocatedGb;
	}

	public double getUnallocatedGb() {
		return unallocatedGb;
	}

	public void setUnallocatedGb(double unallocatedGb) {
		this.unallocatedGb = unallocatedGb;
	}
}
