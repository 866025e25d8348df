package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * Key of a user of the users table: its id and login name.
 */
public class UserId implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private String loginName;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
}
