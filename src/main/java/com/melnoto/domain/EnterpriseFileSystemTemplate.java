/*
 * Describes one storage item for the enterprise usage pages as a value object that only the full
 * constructor fills: its device, group, series label, template id, sizes in MB, a description,
 * lists of top users and top file types, and a type label. Only seriesValue can change afterwards,
 * and the percentage is worked out from the two sizes on each call.
 */
package com.melnoto.domain;

/**
 * A store, file system or file type with its used and total size in MB, for enterprise usage pages.
 */
public class EnterpriseFileSystemTemplate {

	private int deviceId;
	private String groupName;
	private String seriesValue;
	private int templateId;
	private double totalMb;
	private double usedMb;
	private String description;
	private java.util.List topUsers;
	private java.util.List topFileTypes;
	private String type;

	public EnterpriseFileSystemTemplate() {
	}

	public EnterpriseFileSystemTemplate(int deviceId, String groupName, String seriesValue, int templateId, double totalMb, double usedMb, String description, java.util.List topUsers, java.util.List topFileTypes, String type) {
		this.deviceId = deviceId;
		this.groupName = groupName;
		this.seriesValue = seriesValue;
		this.templateId = templateId;
		this.totalMb = totalMb;
		this.usedMb = usedMb;
		this.description = description;
		this.topUsers = topUsers;
		this.topFileTypes = topFileTypes;
		this.type = type;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getSeriesValue() {
		return seriesValue;
	}

	public void setSeriesValue(String seriesValue) {
		this.seriesValue = seriesValue;
	}

	public int getTemplateId() {
		return templateId;
	}

	public double getTotalMb() {
		return totalMb;
	}

	public double getUsedMb() {
		return usedMb;
	}

	public String getDescription() {
		return description;
	}

	public java.util.List getTopUsers() {
		return topUsers;
	}

	public java.util.List getTopFileTypes() {
		return topFileTypes;
	}

	public String getType() {
		return type;
	}

	/**
	 * Used share of the total, in percent.
	 */
	public double getPercentUsed() {
		// Example: 30 MB used of 120 gives 25.0; a total of 0 or below gives 0 instead of
		// dividing, and used above total gives more than 100.
		return totalMb > 0 ? usedMb / totalMb * 100 : 0;
	}

}
