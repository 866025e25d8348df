/*
 * Holds one watched process: an id, the OS it applies to, its name and a description. Only the
 * description has a setter, so the other values are fixed at construction.
 */
package com.melnoto.domain;

/**
 * A process the agents watch for on hosts of an operating system (a row of processes_list).
 */
public class Process {

	private int processId;
	private String os;
	private String processName;
	private String description;

	public Process() {
	}

	public Process(int processId, String os, String processName, String description) {
		this.processId = processId;
		this.os = os;
		this.processName = processName;
		this.description = description;
	}

	/**
	 * processId stays 0 with this constructor.
	 */
	public Process(String os, String processName, String description) {
		this.os = os;
		this.processName = processName;
		this.description = description;
	}

	public int getProcessId() {
		return processId;
	}

	public String getOs() {
		return os;
	}

	public String getProcessName() {
		return processName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
