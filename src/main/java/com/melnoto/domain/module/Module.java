package com.melnoto.domain.module;

/**
 * An agent module the server can push to agents (a row of sys_modules): its file is uploaded to
 * the agent and installed by an upgrade request.
 */
public class Module {

	private int id;
	private String name;
	private String displayName;
	private int type;
	private String version;
	private String filePath;

	public Module(int id, String name, String displayName, int type, String version, String filePath) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.type = type;
		this.version = version;
		this.filePath = filePath;
	}

	public int getId() {
		return id;
	}

	/** The name the agent knows the module by. */
	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	/** The module file on the server. */
	public String getFilePath() {
		return filePath;
	}
}
