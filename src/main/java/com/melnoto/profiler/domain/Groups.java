/*
 * Holds one group's settings as nullable boxed or String fields, with an optional parent id that
 * makes it a sub group. Equality and hashing rest on the group id alone, so two instances with the
 * same id match in sets and maps whatever their other fields hold.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the groups table. A group with a super group (superGroupId) is a sub group: a group
 * of backup clients (device_to_backupgroups) below that group.
 */
public class Groups implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer groupId;
	private String groupName;
	private String description;
	private Long chargeBack;
	/**
	 * The window times and zone id are strings. Nothing here parses them or checks the zone id.
	 */
	private String backupWindowStartTime;
	private String backupWindowEndTime;
	private String backupWindowTimeZoneId;
	private Long clientBackupFrequency;
	private Integer superGroupId;

	public Groups() {
	}

	/**
	 * Sets only the id and name; every other field stays null.
	 */
	public Groups(Integer groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public Integer getGroupId() { return groupId; }
	public void setGroupId(Integer groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Long getChargeBack() { return chargeBack; }
	public void setChargeBack(Long chargeBack) { this.chargeBack = chargeBack; }
	public String getBackupWindowStartTime() { return backupWindowStartTime; }
	public void setBackupWindowStartTime(String backupWindowStartTime) { this.backupWindowStartTime = backupWindowStartTime; }
	public String getBackupWindowEndTime() { return backupWindowEndTime; }
	public void setBackupWindowEndTime(String backupWindowEndTime) { this.backupWindowEndTime = backupWindowEndTime; }
	public String getBackupWindowTimeZoneId() { return backupWindowTimeZoneId; }
	public void setBackupWindowTimeZoneId(String backupWindowTimeZoneId) { this.backupWindowTimeZoneId = backupWindowTimeZoneId; }
	public Long getClientBackupFrequency() { return clientBackupFrequency; }
	public void setClientBackupFrequency(Long clientBackupFrequency) { this.clientBackupFrequency = clientBackupFrequency; }
	public Integer getSuperGroupId() { return superGroupId; }
	public void setSuperGroupId(Integer superGroupId) { this.superGroupId = superGroupId; }

	/**
	 * A null groupId matches only the same instance. With ids set, new Groups(5, "A") equals new
	 * Groups(5, "B"). A null argument fails the instanceof test and gives false.
	 */
	public boolean equals(Object o) {
		return this == o || (o instanceof Groups && groupId != null && groupId.equals(((Groups) o).groupId));
	}

	/**
	 * Agrees with equals: equal ids give equal hashes, and a null id hashes to 0. Changing groupId
	 * while the object is a key in a hash set or map strands it under the old hash.
	 */
	public int hashCode() {
		return groupId == null ? 0 : groupId.hashCode();
	}
}
