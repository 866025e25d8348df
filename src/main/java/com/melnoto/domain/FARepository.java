/*
 * Every field is fixed at construction except id, which setId can change afterwards.
 */
package com.melnoto.domain;

/**
 * A file analysis repository: a named share or export on a host, and the path within it.
 */
public class FARepository {

	private int id;
	private String displayName;
	private String ipAddress;
	private String shareName;
	private String exportName;
	private String path;

	public FARepository(String displayName, String ipAddress, String shareName, String exportName, String path) {
		// The constructor without an id stores 0 as the id, so such an object carries 0 until
		// setId gives it another value.
		this(0, displayName, ipAddress, shareName, exportName, path);
	}

	public FARepository(int id, String displayName, String ipAddress, String shareName, String exportName, String path) {
		this.id = id;
		this.displayName = displayName;
		this.ipAddress = ipAddress;
		this.shareName = shareName;
		this.exportName = exportName;
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getShareName() {
		return shareName;
	}

	public String getExportName() {
		return exportName;
	}

	public String getPath() {
		return path;
	}
}
