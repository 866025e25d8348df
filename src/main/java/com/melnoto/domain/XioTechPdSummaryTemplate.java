/*
 * Read-only holder for one disk-class capacity row. The constructor stores the four values, and
 * the getters return them as given.
 */
package com.melnoto.domain;

/**
 * Physical disk capacity of one XioTech disk class, with the system's total capacity.
 */
public class XioTechPdSummaryTemplate {

	private String xioPdClass;
	/**
	 * Nothing here checks that capacityMb stays within capacityTotal or that either value is
	 * non-negative. Callers get back exactly what was passed.
	 */
	private long capacityMb;
	private long totalAvailableMb;
	private long capacityTotal;

	public XioTechPdSummaryTemplate(String xioPdClass, long capacityMb, long totalAvailableMb, long capacityTotal) {
		this.xioPdClass = xioPdClass;
		this.capacityMb = capacityMb;
		this.totalAvailableMb = totalAvailableMb;
		this.capacityTotal = capacityTotal;
	}

	public String getXioPdClass() {
		return xioPdClass;
	}

	public long getCapacityMb() {
		return capacityMb;
	}

	public long getTotalAvailableMb() {
		return totalAvailableMb;
	}

	public long getCapacityTotal() {
		return capacityTotal;
	}
}
