package com.melnoto.profiler.managers;

import com.melnoto.domain.FTGroupMetaData;
import com.melnoto.profiler.domain.FileTypeGroups;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;

import java.util.List;

/**
 * The file type groups (file_type_groups) and the file types assigned to them
 * (file_type_assignment), through FTGroupMetaData.
 */
public class FileTypeGroupsManager {

	private static String[] toArray(List fileTypes) {
		return fileTypes == null ? null : (String[]) fileTypes.toArray(new String[fileTypes.size()]);
	}

	/**
	 * The user defined groups (Group objects), sorted by name.
	 */
	public List getFTGroups() {
		return FTGroupMetaData.getFTGroups();
	}

	/**
	 * The group with its name (null when there is no such group).
	 */
	public FileTypeGroups getFTGroupName(int groupId) {
		FileTypeGroups ftg = new FileTypeGroups();
		ftg.setGroupId(groupId);
		ftg.setGroupName(FTGroupMetaData.getFTGroupName(groupId));
		return ftg;
	}

	/**
	 * The unassigned file types matching the regular expression (none or empty: all).
	 */
	public List getAvailFileTypes(String regExp, boolean caseSensitive) {
		return FTGroupMetaData.getAvailFileTypes(regExp, caseSensitive);
	}

	public List getFileTypesForGroup(int groupId) {
		return FTGroupMetaData.getFileTypesForGroup(String.valueOf(groupId));
	}

	/**
	 * Adds the group with the file types (a list of names, may be null).
	 *
	 * @throws DuplicateException when the name is taken or reserved
	 */
	public FileTypeGroups addGroup(String groupName, List fileTypes) throws DuplicateException {
		FileTypeGroups ftg = new FileTypeGroups();
		ftg.setGroupId(FTGroupMetaData.addGroup(groupName, toArray(fileTypes)));
		ftg.setGroupName(groupName);
		return ftg;
	}

	/**
	 * Renames the group to its (new) name and makes the file types its members.
	 *
	 * @throws DuplicateException when another group has the name or it is reserved
	 */
	public void editGroup(FileTypeGroups ftg, List fileTypes) throws DuplicateException {
		if (ftg.getGroupName() != null) {
			if (ftg.getGroupName().equalsIgnoreCase("Unassigned"))
				throw new DuplicateException("Please select another Group Name.");
			if (SpringApplicationContext.createJdbcTemplate().queryForInt("SELECT COUNT(*) FROM file_type_groups WHERE GroupName = ? AND GroupId <> ?",
					ftg.getGroupName(), ftg.getGroupId()) > 0)
				throw new DuplicateException("Group Name already Exists");
			SpringApplicationContext.createJdbcTemplate().update("UPDATE file_type_groups SET GroupName = ? WHERE GroupId = ?", ftg.getGroupName(),
					ftg.getGroupId());
		}
		FTGroupMetaData.editGroup(ftg.getGroupId(), toArray(fileTypes));
	}

	public void deleteGroup(String groupId) {
		FTGroupMetaData.deleteGroup(groupId);
	}

	/**
	 * Adds the file type to the unassigned ones.
	 *
	 * @return null when it was added, else why not (it exists, in which group when includeGroupInfo)
	 */
	public String addNewFileType(String fileType, boolean includeGroupInfo) {
		String message = FTGroupMetaData.addNewFileType(fileType, includeGroupInfo);
		return message == null || message.length() == 0 ? null : message;
	}
}
