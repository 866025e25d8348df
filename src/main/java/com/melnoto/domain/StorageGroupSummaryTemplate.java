package com.melnoto.domain;

import java.util.List;

/**
 * Storage of one group: its size, usage, file systems and growth rate. Group id 0 or below stands for the unassigned file systems.
 */
public class StorageGroupSummaryTemplate {

	private int groupId;
	private String groupName;
	private String chargeBack;
	private double groupTotalMB;
	private double groupUsedMB;
	private List fileSystems;
	private double growthRateMBPerDay;

	public StorageGroupSummaryTemplate(int groupId, String groupName, String chargeBack, double groupTotalMB, double groupUsedMB, List fileSystems, double growthRateMBPerDay) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.chargeBack = chargeBack;
		this.groupTotalMB = groupTotalMB;
		this.groupUsedMB = groupUsedMB;
		this.fileSystems = fileSystems;
		this.growthRateMBPerDay = growthRateMBPerDay;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getChargeBack() {
		return chargeBack;
	}

	public double getGroupTotalMB() {
		return groupTotalMB;
	}

	public double getGroupUsedMB() {
		return groupUsedMB;
	}

	public List getFileSystems() {
		return fileSystems;
	}

	public double getGrowthRateMBPerDay() {
		return growthRateMBPerDay;
	}

	/**
	 * @return the daily growth as a percentage of the group's size, 0 for an empty group
	 */
	public double getGrowthRatePercentagePerDay() {
		return groupTotalMB > 0 ? growthRateMBPerDay * 100.0 / groupTotalMB : 0.0;
	}
}
