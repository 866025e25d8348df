/*
 * Holds agent scheduling and mail settings: collector and poller frequencies, SMTP server and
 * sender address are fixed at construction, while the two NetApp frequencies can also be changed
 * later through setters.
 */
package com.melnoto.domain;

public class RMAgentConfig {
	private int collectorFreq;
	private int pollerFreq;
	private String emailServer;
	private String emailFrom;
	private int configNetAppAssetFreq;
	private long configNetAppPerfFreq;
	
	/**
	 * Leaves both NetApp frequencies at 0 unless the setters are called afterwards.
	 */
	public RMAgentConfig(int collFreq, int pollFreq, String smtpServer, String frEmail) {
		this.collectorFreq = collFreq;
		this.pollerFreq = pollFreq;
		this.emailServer = smtpServer;
		this.emailFrom = frEmail;
	}
	
	/**
	 * Sets every field at once, including the NetApp asset and performance frequencies.
	 */
	public RMAgentConfig(int collFreq, int pollFreq, String smtpServer, String frEmail, int configNetAppAssetFreq, long configNetAppPerfFreq) {
		this.collectorFreq = collFreq;
		this.pollerFreq = pollFreq;
		this.emailServer = smtpServer;
		this.emailFrom = frEmail;
		this.configNetAppAssetFreq = configNetAppAssetFreq;
		this.configNetAppPerfFreq = configNetAppPerfFreq;
	}
	
	public String getEmailServer() {
		return emailServer;
	}
	
	public String getEmailFrom() {
		return emailFrom;
	}
	
	public int getCollectorFreq() {
		return collectorFreq;
	}
	
	public int getPollerFreq() {
		return pollerFreq;
	}

	public int getConfigNetAppAssetFreq() {
		return configNetAppAssetFreq;
	}

	public void setConfigNetAppAssetFreq(int configFreq) {
		this.configNetAppAssetFreq = configFreq;
	}

	public long getConfigNetAppPerfFreq() {
		return configNetAppPerfFreq;
	}

	public void setConfigNetAppPerfFreq(long configNetAppPerfFreq) {
		this.configNetAppPerfFreq = configNetAppPerfFreq;
	}
	
}
