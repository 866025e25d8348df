package com.melnoto.domain.module;

/**
 * The status an agent reported for one of its modules (a row of sys_agent_modstatus).
 */
public class ModuleStatus {

	private String name;
	private int type;
	private String versionId;
	private String status;
	private long time;

	public ModuleStatus(String name, int type, String versionId, String status, long time) {
		this.name = name;
		this.type = type;
		this.versionId = versionId;
		this.status = status;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getVersionId() {
		return versionId;
	}

	public String getStatus() {
		return status;
	}

	/** When the status was recorded, in milliseconds since the epoch. */
	public long getTime() {
		return time;
	}
}
