package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.Groups;
import com.melnoto.security.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a super group, a sub group and the backup clients and users picked for it. The backup
 * window zone id and times are kept as plain text. Nothing here parses them or checks that the
 * start comes before the end. Accessors pass references through without copies.
 */
public class SubGroupsCommand {

	/**
	 * Both groups are null until set. Nothing here checks that they differ or that the sub group
	 * belongs to the super group.
	 */
	private Groups superGroup;

	private Groups subGroup;
	
	/**
	 * The available and all-user lists start null, unlike the *List fields further down.
	 */
	private List availSuperGroups;

	private List availBackupClients;

	private List allUsers;

	/**
	 * backupWindowTimeZoneId
	 */
	private String backupWindowTimeZoneId;

	/**
	 * backupWindowStartTime
	 */
	private String backupWindowStartTime;

	/**
	 * backupWindowEndTime
	 */
	private String backupWindowEndTime;

	private String groupState;

	/**
	 * These two start null, while their *List counterparts start empty. Code that reads them must
	 * handle null.
	 */
	private List selectedBackupClients;

	private List selectedUsers;

	/**
	 * The four *List fields start as empty ArrayLists, so their getters return a usable list until
	 * a setter stores null. Each is a separate list from its unsuffixed counterpart, and nothing
	 * here keeps them in step.
	 */
	private List availBackupClientsList = new ArrayList();

	private List allUsersList = new ArrayList();

	private List selectedBackupClientsList = new ArrayList();

	private List selectedUsersList = new ArrayList();
	
	/**
	 * This is null until set, so readers must treat null as no error.
	 */
	private String errorMsg;
	
	/**
	 * This is the com.melnoto.security.User type, not com.melnoto.profiler.domain.User.
	 */
	private User currUser;

	/**
	 * @return  the availSuperGroups
	 * @uml.property  name="availSuperGroups"
	 */
	public List getAvailSuperGroups() {
		return availSuperGroups;
	}

	/**
	 * @param availSuperGroups  the availSuperGroups to set
	 * @uml.property  name="availSuperGroups"
	 */
	public void setAvailSuperGroups(List availSuperGroups) {
		this.availSuperGroups = availSuperGroups;
	}

	/**
	 * @return  the availBackupClients
	 * @uml.property  name="availBackupClients"
	 */
	public List getAvailBackupClients() {
		return availBackupClients;
	}

	/**
	 * @param availBackupClients  the availBackupClients to set
	 * @uml.property  name="availBackupClients"
	 */
	public void setAvailBackupClients(List availBackupClients) {
		this.availBackupClients = availBackupClients;
	}

	/**
	 * @return  the allUsers
	 * @uml.property  name="allUsers"
	 */
	public List getAllUsers() {
		return allUsers;
	}

	/**
	 * @param allUsers  the allUsers to set
	 * @uml.property  name="allUsers"
	 */
	public void setAllUsers(List allUsers) {
		this.allUsers = allUsers;
	}

	/**
	 * @return  the backupWindowTimeZoneId
	 * @uml.property  name="backupWindowTimeZoneId"
	 */
	public String getBackupWindowTimeZoneId() {
		return backupWindowTimeZoneId;
	}

	/**
	 * @param backupWindowTimeZoneId  the backupWindowTimeZoneId to set
	 * @uml.property  name="backupWindowTimeZoneId"
	 */
	public void setBackupWindowTimeZoneId(String backupWindowTimeZoneId) {
		this.backupWindowTimeZoneId = backupWindowTimeZoneId;
	}

	/**
	 * @return  the backupWindowStartTime
	 * @uml.property  name="backupWindowStartTime"
	 */
	public String getBackupWindowStartTime() {
		return backupWindowStartTime;
	}

	/**
	 * @param backupWindowStartTime  the backupWindowStartTime to set
	 * @uml.property  name="backupWindowStartTime"
	 */
	public void setBackupWindowStartTime(String backupWindowStartTime) {
		this.backupWindowStartTime = backupWindowStartTime;
	}

	/**
	 * @return  the backupWindowEndTime
	 * @uml.property  name="backupWindowEndTime"
	 */
	public String getBackupWindowEndTime() {
		return backupWindowEndTime;
	}

	/**
	 * @param backupWindowEndTime  the backupWindowEndTime to set
	 * @uml.property  name="backupWindowEndTime"
	 */
	public void setBackupWindowEndTime(String backupWindowEndTime) {
		this.backupWindowEndTime = backupWindowEndTime;
	}

	/**
	 * @return  the groupState
	 * @uml.property  name="groupState"
	 */
	public String getGroupState() {
		return groupState;
	}

	/**
	 * @param groupState  the groupState to set
	 * @uml.property  name="groupState"
	 */
	public void setGroupState(String groupState) {
		this.groupState = groupState;
	}

	/**
	 * @return  the selectedBackupClients
	 * @uml.property  name="selectedBackupClients"
	 */
	public List getSelectedBackupClients() {
		return selectedBackupClients;
	}

	/**
	 * @param selectedBackupClients  the selectedBackupClients to set
	 * @uml.property  name="selectedBackupClients"
	 */
	public void setSelectedBackupClients(List selectedBackupClients) {
		this.selectedBackupClients = selectedBackupClients;
	}

	/**
	 * @return  the selectedUsers
	 * @uml.property  name="selectedUsers"
	 */
	public List getSelectedUsers() {
		return selectedUsers;
	}

	/**
	 * @param selectedUsers  the selectedUsers to set
	 * @uml.property  name="selectedUsers"
	 */
	public void setSelectedUsers(List selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	/**
	 * @return  the superGroup
	 * @uml.property  name="superGroup"
	 */
	public Groups getSuperGroup() {
		return superGroup;
	}

	/**
	 * @param superGroup  the superGroup to set
	 * @uml.property  name="superGroup"
	 */
	public void setSuperGroup(Groups superGroup) {
		this.superGroup = superGroup;
	}

	/**
	 * @return  the subGroup
	 * @uml.property  name="subGroup"
	 */
	public Groups getSubGroup() {
		return subGroup;
	}

	/**
	 * @param subGroup  the subGroup to set
	 * @uml.property  name="subGroup"
	 */
	public void setSubGroup(Groups subGroup) {
		this.subGroup = subGroup;
	}

	/**
	 * @return  the availBackupClientsList
	 * @uml.property  name="availBackupClientsList"
	 */
	public List getAvailBackupClientsList() {
		// Returns the stored list itself. Adding to it changes this command, with no setter call
		// needed.
		return availBackupClientsList;
	}

	/**
	 * @param availBackupClientsList  the availBackupClientsList to set
	 * @uml.property  name="availBackupClientsList"
	 */
	public void setAvailBackupClientsList(List availBackupClientsList) {
		this.availBackupClientsList = availBackupClientsList;
	}

	/**
	 * @return  the allUsersList
	 * @uml.property  name="allUsersList"
	 */
	public List getAllUsersList() {
		return allUsersList;
	}

	/**
	 * @param allUsersList  the allUsersList to set
	 * @uml.property  name="allUsersList"
	 */
	public void setAllUsersList(List allUsersList) {
		this.allUsersList = allUsersList;
	}

	/**
	 * @return  the selectedBackupClientsList
	 * @uml.property  name="selectedBackupClientsList"
	 */
	public List getSelectedBackupClientsList() {
		return selectedBackupClientsList;
	}

	/**
	 * @param selectedBackupClientsList  the selectedBackupClientsList to set
	 * @uml.property  name="selectedBackupClientsList"
	 */
	public void setSelectedBackupClientsList(List selectedBackupClientsList) {
		this.selectedBackupClientsList = selectedBackupClientsList;
	}

	/**
	 * @return  the selectedUsersList
	 * @uml.property  name="selectedUsersList"
	 */
	public List getSelectedUsersList() {
		return selectedUsersList;
	}

	/**
	 * @param selectedUsersList  the selectedUsersList to set
	 * @uml.property  name="selectedUsersList"
	 */
	public void setSelectedUsersList(List selectedUsersList) {
		this.selectedUsersList = selectedUsersList;
	}

	/**
	 * @return  the errorMsg
	 * @uml.property  name="errorMsg"
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @param errorMsg  the errorMsg to set
	 * @uml.property  name="errorMsg"
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * @return  the currUser
	 * @uml.property  name="currUser"
	 */
	public User getCurrUser() {
		return currUser;
	}

	/**
	 * @param currUser  the currUser to set
	 * @uml.property  name="currUser"
	 */
	public void setCurrUser(User currUser) {
		this.currUser = currUser;
	}

}
