/*
 * Holds the fields of a user account form: group lists, license flags, account state, admin
 * options, startup screen choices, user id, email, password and two user objects. Each accessor
 * reads or replaces one field with no checks. Returned lists and arrays are the stored objects, so
 * changes made through them show up in this command.
 */
package com.melnoto.profiler.web.command;

import com.melnoto.profiler.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * User here means com.melnoto.profiler.domain.User. The security User is written out in full
 * below. The two lists with initializers start empty, and the remaining objects start null.
 */
public class UserAcctCommand {
	
	private List allGroups;
	
	/**
	 * These field names already start with "is", so their boolean accessors are isIsbackupLicense
	 * and isIssanLicense. Both read false until set.
	 */
	private boolean isbackupLicense;
	
	private boolean issanLicense;
	
	private String accountState;
	
	private List adminOptions;
	
	private  String sspValue;
	
	/**
	 * The getter returns this array as is, so writing to its elements changes the array this
	 * command holds.
	 */
	private  String[] startupScreen;
	
	/**
	 * The field name is capitalized, so setUserId assigns it without "this." because its
	 * parameter, userId, differs in case and does not shadow it.
	 */
	private String UserId;
	
	/**
	 * Distinct from selectedUserGroups: the two names differ only by the final s, and setting one
	 * leaves the other unchanged.
	 */
	private List selectedUserGroup;
	
	private String email;
	
	private User currentUser; 
	
	private List allDeviceGroups = new ArrayList();
	
	private List selectedUserGroups = new ArrayList();
	
	private String password;
	
	 
	public List getSelectedUserGroups() {
		return selectedUserGroups;
	}

	public void setSelectedUserGroups(List selectedUserGroups) {
		this.selectedUserGroups = selectedUserGroups;
	}

	public List getAllDeviceGroups() {
		return allDeviceGroups;
	}

	public void setAllDeviceGroups(List allDeviceGroups) {
		this.allDeviceGroups = allDeviceGroups;
	}

	/**
	 * Declared among the methods but still an ordinary instance field, holding the security User
	 * separately from currentUser.
	 */
	private com.melnoto.security.User user;

	public com.melnoto.security.User getUser() {
		return user;
	}

	public void setUser(com.melnoto.security.User user) {
		this.user = user;
	}

	public List getAllGroups() {
		return allGroups;
	}

	public void setAllGroups(List allGroups) {
		this.allGroups = allGroups;
	}

	public boolean isIsbackupLicense() {
		return isbackupLicense;
	}

	public void setIsbackupLicense(boolean isbackupLicense) {
		this.isbackupLicense = isbackupLicense;
	}

	public boolean isIssanLicense() {
		return issanLicense;
	}

	public void setIssanLicense(boolean issanLicense) {
		this.issanLicense = issanLicense;
	}

	public String getAccountState() {
		return accountState;
	}

	public void setAccountState(String accountState) {
		this.accountState = accountState;
	}

	public List getAdminOptions() {
		return adminOptions;
	}

	public void setAdminOptions(List adminOptions) {
		this.adminOptions = adminOptions;
	}

	public String getSspValue() {
		return sspValue;
	}

	public void setSspValue(String sspValue) {
		this.sspValue = sspValue;
	}

	public String[] getStartupScreen() {
		return startupScreen;
	}

	public void setStartupScreen(String[] startupScreen) {
		this.startupScreen = startupScreen;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public List getSelectedUserGroup() {
		return selectedUserGroup;
	}

	public void setSelectedUserGroup(List selectedUserGroup) {
		this.selectedUserGroup = selectedUserGroup;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
 	 
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
}
