package com.melnoto.domain;

/**
 * Used and free space (MB) of the file systems of one group.
 */
public class FileSystemGroups {

	private int groupId;
	private String groupName;
	private int used;
	private int free;

	public FileSystemGroups(int groupId, String groupName, int used, int free) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.used = used;
		this.free = free;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getUsed() {
		return used;
	}

	public int getFree() {
		return free;
	}
}
