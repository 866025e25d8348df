/*
 * Describes one file action and where it puts files, and builds the "|"-separated location strings
 * for a file and for the action's destination. Local action types (1, 4, 6) need no destination.
 * The remote types use the IP, share, export and path fields, which FileRulesMetaData copies into
 * the action's consequence params. Files are collected as strings through addFile.
 */
package com.melnoto.domain.rule.file;

import java.util.ArrayList;
import java.util.List;

/**
 * An action on files (1 moveLocal, 2 moveRemote, 3 delete, 4 copyLocal, 5 copyRemote,
 * 6 compressMoveLocal, 7 compressMoveRemote), the destination repository and the files of one
 * agent device it applies to.
 */
public class FileAction {

	/** Separates the parts of a location string. */
	public static final String SEPARATOR = "|";

	private int agentDeviceId;
	private int ruleId;
	private int actionType;
	/**
	 * -1 until a repository id is set; FileRulesMetaData writes it as the faRepID param of remote
	 * actions.
	 */
	private int faRepId = -1;
	private String destIpAddress;
	private String destShareName;
	private String destExportName;
	private String destPath;
	/**
	 * getFiles returns this list itself, so callers that add to it change the action.
	 */
	private List files = new ArrayList();

	public FileAction(int actionType) {
		this.actionType = actionType;
	}

	public FileAction(String destIp, String destShare, String destExport, String destPath, int actionType) {
		this(actionType);
		this.destIpAddress = destIp;
		this.destShareName = destShare;
		this.destExportName = destExport;
		this.destPath = destPath;
	}

	/**
	 * agentDeviceId and ruleId stay 0 unless this constructor is used.
	 */
	public FileAction(int agentDeviceId, int ruleId, String destIp, String destShare, String destExport, String destPath, int actionType) {
		this(destIp, destShare, destExport, destPath, actionType);
		this.agentDeviceId = agentDeviceId;
		this.ruleId = ruleId;
	}

	/**
	 * @return the location of one file: time|fileIdent|fsType|ipAddress|shareName|exportName|path|remoteShareDeviceId
	 */
	public static String constructLocationString(long time, String fileIdent, String fsType, String ipAddress,
			String shareName, String exportName, String path, int remoteShareDeviceId) {
		// Example: time 1000, ident "f7", fsType "nfs", ip "h", share "s", export "e", path "/d",
		// device 4 gives "1000|f7|nfs|h|s|e|/d|4"; null parts appear as "null".
		return time + SEPARATOR + fileIdent + SEPARATOR + fsType + SEPARATOR + ipAddress + SEPARATOR + shareName
				+ SEPARATOR + exportName + SEPARATOR + path + SEPARATOR + remoteShareDeviceId;
	}

	/**
	 * @return the destination of this action: local_fs for local actions, else
	 *         remote_share|ipAddress|shareName|exportName|path
	 */
	public String constructLocationString() {
		// Only types 1, 4 and 6 are local. Every other type, 3 (delete) included, gets the remote
		// form, with "null" for destination fields that were never set.
		if (actionType == 1 || actionType == 4 || actionType == 6)
			return "local_fs";
		return "remote_share" + SEPARATOR + destIpAddress + SEPARATOR + destShareName + SEPARATOR + destExportName
				+ SEPARATOR + destPath;
	}

	public void addFile(String fileString) {
		files.add(fileString);
	}

	public List getFiles() { return files; }
	public int getAgentDeviceId() { return agentDeviceId; }
	public int getRuleId() { return ruleId; }
	public int getActionType() { return actionType; }
	public void setActionType(int actionType) { this.actionType = actionType; }
	public int getFaRepId() { return faRepId; }
	public void setFaRepId(int faRepId) { this.faRepId = faRepId; }
	public String getDestIpAddress() { return destIpAddress; }
	public void setDestIpAddress(String destIpAddress) { this.destIpAddress = destIpAddress; }
	public String getDestShareName() { return destShareName; }
	public void setDestShareName(String destShareName) { this.destShareName = destShareName; }
	public String getDestExportName() { return destExportName; }
	public void setDestExportName(String destExportName) { this.destExportName = destExportName; }
	public String getDestPath() { return destPath; }
	public void setDestPath(String destPath) { this.destPath = destPath; }
}
