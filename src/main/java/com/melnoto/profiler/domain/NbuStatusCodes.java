package com.melnoto.profiler.domain;

/**
 * A row of nbu_status_codes: the message and action for a NetBackup exit code.
 */
public class NbuStatusCodes implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Integer exitCode;
	private String message;
	private String action;

	public Integer getExitCode() {
		return exitCode;
	}

	public void setExitCode(Integer exitCode) {
		this.exitCode = exitCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
