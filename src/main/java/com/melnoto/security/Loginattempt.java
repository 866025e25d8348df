package com.melnoto.security;

/**
 * A failed login: when it happened, the login name and the password that were given.
 */
public class Loginattempt {

	private long attemptTime;
	private String loginName;
	private String password;

	public Loginattempt(long attemptTime, String loginName, String password) {
		this.attemptTime = attemptTime;
		this.loginName = loginName;
		this.password = password;
	}

	public long getAttemptTime() { return attemptTime; }
	public String getLoginName() { return loginName; }
	public String getPassword() { return password; }
}
