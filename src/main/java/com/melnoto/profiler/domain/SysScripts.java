/*
 * Carries one stored script row: name, description, file name, owning user id and last update
 * time. The class has no behavior.
 */
package com.melnoto.profiler.domain;

import java.io.Serializable;

/**
 * One row of the scripts table; scriptId is null for a script not stored yet.
 */
public class SysScripts implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed type is needed here, because an int would read 0 and could not mark a script that
	 * has no row yet.
	 */
	private Integer scriptId;
	private String scriptName;
	private String description;
	private String fileName;
	/**
	 * userId and lastUpdatedTime are boxed too, so on a script that has not been filled in they
	 * read null and not 0.
	 */
	private Integer userId;
	private Long lastUpdatedTime;

	public Integer getScriptId() { return scriptId; }
	public void setScriptId(Integer scriptId) { this.scriptId = scriptId; }
	public String getScriptName() { return scriptName; }
	public void setScriptName(String scriptName) { this.scriptName = scriptName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public Integer getUserId() { return userId; }
	public void setUserId(Integer userId) { this.userId = userId; }
	public Long getLastUpdatedTime() { return lastUpdatedTime; }
	public void setLastUpdatedTime(Long lastUpdatedTime) { this.lastUpdatedTime = lastUpdatedTime; }
}
