package com.melnoto.profiler.domain;

/**
 * A file type group (a row of file_type_groups); group 1 holds the unassigned file types.
 */
public class FileTypeGroups {

	private Integer groupId;

	private String groupName;

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
