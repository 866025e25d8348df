/*
 * Holds the outcome of pinging one host: its name, whether the ping failed, and the command's
 * output or the error message.
 */
package com.melnoto.dnspoller.domain;

/**
 * The outcome of pinging one host.
 */
public class PingResults {

	private String host;

	private boolean failed;

	private String output;

	public PingResults(String host, boolean failed, String output) {
		this.host = host;
		this.failed = failed;
		this.output = output;
	}

	public String getHost() {
		return host;
	}

	public boolean isFailed() {
		return failed;
	}

	public String getOutput() {
		return output;
	}
}
