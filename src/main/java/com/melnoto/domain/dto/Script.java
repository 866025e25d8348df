/*
 * Holds one script record; the no-argument constructor leaves ids at 0 and strings null, while the
 * five-argument constructor sets every field.
 */
package com.melnoto.domain.dto;

/**
 * An uploaded script (row of the scripts table).
 */
public class Script {

	private int scriptId;
	private String scriptName;
	private String description;
	private String fileName;
	private int userId;

	public Script() {
	}

	public Script(int scriptId, String scriptName, String description, String fileName, int userId) {
		this.scriptId = scriptId;
		this.scriptName = scriptName;
		this.description = description;
		this.fileName = fileName;
		this.userId = userId;
	}

	public int getScriptId() { return scriptId; }
	public void setScriptId(int scriptId) { this.scriptId = scriptId; }
	public String getScriptName() { return scriptName; }
	public void setScriptName(String scriptName) { this.scriptName = scriptName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	/**
	 * fileName and userId have getters but no setters, so only the five-argument constructor can
	 * give them a value.
	 */
	public String getFileName() { return fileName; }
	public int getUserId() { return userId; }
}
