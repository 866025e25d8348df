/*
 * Built either empty and filled by setters or through the fourteen-argument constructor, whose
 * argument order (enterpriseReports sixth) differs from the field order and which leaves userId at
 * 0 until setUserId is called. The static isAdmin asks the users table about any user id, while
 * getUserGuiValue reads a setting keyed by this instance's own userId.
 */
package com.melnoto.security;

import com.melnoto.spring.SpringApplicationContext;

import java.io.Serializable;
import java.util.List;

/**
 * The logged in user kept in the session as "sessionCurrentUser": login, name, password hash,
 * role (isAdmin: 1 root administrator, 3 group administrator, 5 user, 6 backup monitor only,
 * 7 read only administrator), start up screen and the 0/1 access flags of the tree menu.
 */
public class User implements Serializable {

	/**
	 * Kept explicit so deserializing a stored session object checks this id instead of one
	 * computed from the class shape, which changes with any member edit.
	 */
	private static final long serialVersionUID = 1L;

	private int userId;
	private String loginName;
	private String userName;
	/**
	 * Holds the MD5 hex string as read from the users table; SecurityMetaData.addUser hashes the
	 * value it finds here before inserting, while saveEditUser writes it unchanged.
	 */
	private String password;
	private int isAdmin;
	private int startUpScreen;
	private int host;
	private int san;
	private int backup;
	private int app;
	private int storageGroups;
	/**
	 * The capitalised name matches the getLUNGroups and setLUNGroups accessors and the constructor
	 * parameter; the users column it maps to is lunGroups.
	 */
	private int LUNGroups;
	private int virtualizationCenter;
	private int managementReports;
	private int enterpriseReports;

	public User() {
	}

	public User(String loginName, String userName, String password, int isAdmin, int startUpScreen,
			int enterpriseReports, int host, int san, int backup, int app, int storageGroups,
			int LUNGroups, int virtualizationCenter, int managementReports) {
		this.loginName = loginName;
		this.userName = userName;
		this.password = password;
		this.isAdmin = isAdmin;
		this.startUpScreen = startUpScreen;
		this.enterpriseReports = enterpriseReports;
		this.host = host;
		this.san = san;
		this.backup = backup;
		this.app = app;
		this.storageGroups = storageGroups;
		this.LUNGroups = LUNGroups;
		this.virtualizationCenter = virtualizationCenter;
		this.managementReports = managementReports;
	}

	/**
	 * Compares against 1 only, so a group administrator (3) or read only administrator (7) gets
	 * false.
	 */
	public boolean isRootAdmin() {
		return isAdmin == 1;
	}

	/**
	 * @return whether the user with this id is a root administrator, who sees every device and group
	 */
	public static boolean isAdmin(int userId) {
		// COUNT(*) always yields one row, so queryForObject has a value even for an unknown id,
		// which gives false; this checks the stored row, not any User in memory.
		return SpringApplicationContext.createJdbcTemplate().queryForObject(
				"SELECT COUNT(*) FROM users WHERE userId = ? AND isAdmin = 1", Integer.class, userId).intValue() > 0;
	}

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public int getIsAdmin() { return isAdmin; }
	public void setIsAdmin(int isAdmin) { this.isAdmin = isAdmin; }
	public int getStartUpScreen() { return startUpScreen; }
	public void setStartUpScreen(int startUpScreen) { this.startUpScreen = startUpScreen; }
	public int getHost() { return host; }
	public void setHost(int host) { this.host = host; }
	public int getSan() { return san; }
	public void setSan(int san) { this.san = san; }
	public int getBackup() { return backup; }
	public void setBackup(int backup) { this.backup = backup; }
	public int getApp() { return app; }
	public void setApp(int app) { this.app = app; }
	public int getStorageGroups() { return storageGroups; }
	public void setStorageGroups(int storageGroups) { this.storageGroups = storageGroups; }
	public int getLUNGroups() { return LUNGroups; }
	public void setLUNGroups(int LUNGroups) { this.LUNGroups = LUNGroups; }
	public int getVirtualizationCenter() { return virtualizationCenter; }
	public void setVirtualizationCenter(int virtualizationCenter) { this.virtualizationCenter = virtualizationCenter; }
	public int getManagementReports() { return managementReports; }
	public void setManagementReports(int managementReports) { this.managementReports = managementReports; }
	public int getEnterpriseReports() { return enterpriseReports; }
	public void setEnterpriseReports(int enterpriseReports) { this.enterpriseReports = enterpriseReports; }

	/**
	 * @return the user's saved choice for a page setting (e.g. 1: the backup server console
	 *         filter), -1 when the user has not chosen
	 */
	public int getUserGuiValue(int guiKey) {
		// Bound to this instance's userId, so a User whose id was never set asks for user 0.
		List<Integer> values = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT guiValue FROM user_gui_values WHERE userId = ? AND guiKey = ?", Integer.class, userId, guiKey);
		// Takes the first row when several match; no row gives -1, so callers can tell an unset
		// choice from a stored 0.
		return values.isEmpty() ? -1 : values.get(0).intValue();
	}
}
