package com.melnoto.domain;

import java.io.Serializable;

/**
 * A device group: id and name.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 1L;

	private int groupId;
	private String groupName;

	public Group() {
	}

	public Group(int groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public int getGroupId() { return groupId; }
	public void setGroupId(int groupId) { this.groupId = groupId; }
	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }

	private java.util.List subGroups;

	/**
	 * The groups whose super group is this one, loaded on first use; empty when it has none.
	 */
	public java.util.List getSubGroups() {
		if (subGroups == null) subGroups = GroupMetaData.getSubGroupsForGroup(groupId);
		return subGroups;
	}

	private String[] backupWindow;

	/** The group's backup window (groups.backupWindowStartTime, backupWindowEndTime, backupWindowTimeZoneId), loaded on first use. */
	private String backupWindow(int i) {
		if (backupWindow == null) backupWindow = GroupMetaData.getBackupWindow(groupId);
		return backupWindow[i];
	}

	public String getBackupWindowStartTime() { return backupWindow(0); }
	public String getBackupWindowEndTime() { return backupWindow(1); }
	public String getBackupWindowTimeZoneId() { return backupWindow(2); }
}
