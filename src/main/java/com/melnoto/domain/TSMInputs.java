/*
 * Holds one set of settings as a single object: an executable path, user and password, date and
 * time formats, server name, device id, instance type, a manual flag, a terminated flag and two
 * frequency values. The values are only stored and returned; nothing here reads or validates them.
 */
package com.melnoto.domain;

public class TSMInputs {
	private String queryExeFilePath = "";
	private String user = "";
	private String password = "";
	private String dateFormat = "";
	private String timeFormat = "";
	private boolean getManual = false;
	private String terminatedFlag = "Failed";
	private String serverName = "";
	private String deviceId = "0";
	private long buActivityFreq = 300L;
	private long mediaFreq = 86400L;
	private String instanceType = "";
	
    /**
     * This is the only constructor, and it assigns all twelve fields. The initial values declared
     * on the fields are therefore always replaced, and a null argument is stored as null.
     */
    public TSMInputs(String queryExeFilePath, String user, String password, String dateFormat, String timeFormat, boolean getManual, String terminatedFlag, String serverName, String deviceId, long buActivityFreq, long mediaFreq, String instanceType ) {
        this.queryExeFilePath = queryExeFilePath; 
        this.user = user; 
        this.password = password; 
        this.dateFormat = dateFormat; 
        this.timeFormat = timeFormat;
        this.getManual = getManual;
        this.terminatedFlag = terminatedFlag;
        this.serverName = serverName;
        this.deviceId = deviceId;
        this.buActivityFreq = buActivityFreq;
        this.mediaFreq = mediaFreq;
        this.instanceType = instanceType;
    }

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Bean introspection treats this method as the reader of a property named manual. That is a
	 * different property from getManual, which setGetManual writes, so tools that pair getters
	 * with setters will not match these two.
	 */
	public boolean getManual() {
		return getManual;
	}

	public void setGetManual(boolean getManual) {
		this.getManual = getManual;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getQueryExeFilePath() {
		return queryExeFilePath;
	}

	public void setQueryExeFilePath(String queryExeFilePath) {
		this.queryExeFilePath = queryExeFilePath;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTerminatedFlag() {
		return terminatedFlag;
	}

	public void setTerminatedFlag(String terminatedFlag) {
		this.terminatedFlag = terminatedFlag;
	}

	public long getMediaFreq() {
		return mediaFreq;
	}

	public void setMediaFreq(long mediaFreq) {
		this.mediaFreq = mediaFreq;
	}

	public long getBuActivityFreq() {
		return buActivityFreq;
	}

	public void setBuActivityFreq(long buActivityFreq) {
		this.buActivityFreq = buActivityFreq;
	}

	public String getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(String instanceType) {
		this.instanceType = instanceType;
	}
	
	
}
