package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the users table as the user pages edit it: key (id and login name), name, MD5
 * password, role (isAdmin: 1 root administrator, 3 group administrator, 5 user, 6 backup monitor
 * only user, 7 read only administrator) and startup screen.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserId id = new UserId();
	private String userName;
	private String password;
	private int isAdmin;
	private int startUpScreen;

	public UserId getId() { return id; }
	public void setId(UserId id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public int getIsAdmin() { return isAdmin; }
	public void setIsAdmin(int isAdmin) { this.isAdmin = isAdmin; }
	public int getStartUpScreen() { return startUpScreen; }
	public void setStartUpScreen(int startUpScreen) { this.startUpScreen = startUpScreen; }
}
