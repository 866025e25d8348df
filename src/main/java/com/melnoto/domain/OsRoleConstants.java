package com.melnoto.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The OS roles the application knows. A role ("osRoleGeneralDas") is shown by its name, the words
 * of the role after "osRole" ("General Das").
 */
public class OsRoleConstants {

	private static final String PREFIX = "osRole";

	private static final String[] ROLES = {
			"osRoleBackupHasServerTimeZoneAndWindow", "osRoleCanDiscoverCifsShares", "osRoleCanDiscoverNfsShares",
			"osRoleCanHaveLocalShares", "osRoleCollectionTypeSmis", "osRoleCollectionTypeSnmp",
			"osRoleGeneralApplication", "osRoleGeneralBackup", "osRoleGeneralBackupClient", "osRoleGeneralBackupServers",
			"osRoleGeneralDNS", "osRoleGeneralDas", "osRoleGeneralDatabase", "osRoleGeneralEmail",
			"osRoleGeneralHasProcesses", "osRoleGeneralHost", "osRoleGeneralHpP4000", "osRoleGeneralIService",
			"osRoleGeneralNas", "osRoleGeneralNetApp", "osRoleGeneralNetappOrClone", "osRoleGeneralNoRulesPush",
			"osRoleGeneralQuantum", "osRoleGeneralQuantumSmis", "osRoleGeneralQuantumiLayer", "osRoleGeneralSan",
			"osRoleGeneralStorageArray", "osRoleGeneralStorageArrayLsiClones", "osRoleGeneralStorageLunGroup",
			"osRoleGeneralVmwareDevices", "osRoleGeneralVmwareESXGroups", "osRoleGeneralVmwareGroups",
			"osRoleGeneralXiotechMagnitude", "osRoleGettingStartedApps", "osRoleGettingStartedBackups",
			"osRoleGettingStartedFc", "osRoleGettingStartedServers", "osRoleGettingStartedStorageArrays",
			"osRoleGettingStartedVm", "osRoleGroupTypeBackupClients", "osRoleGroupTypeBackupServers",
			"osRoleGroupTypeDatabases", "osRoleGroupTypeEmail", "osRoleGroupTypeFcPortGroups",
			"osRoleGroupTypeFileSystem", "osRoleGroupTypeHostGroups", "osRoleGroupTypeLun", "osRoleGroupTypeQtree",
			"osRoleGroupTypeQuantum", "osRoleGroupTypeSanGroups", "osRoleGroupTypeSanSwithPorts",
			"osRoleGroupTypeShares", "osRoleGroupTypeSubGroups", "osRoleGroupTypeUsers",
			"osRoleGuiDoNotIncludeInUsageByOsTag", "osRoleGuiHasHostConsole", "osRoleGuiShowHostConfigLink",
			"osRoleGuiShowSubHostConfigLink", "osRoleMiscIsReassignable", "osRoleMiscSubagentPushId",
			"osRoleNetAppProxyAgent"
	};

	/**
	 * The names of all roles, in a new list.
	 */
	public static List getAllRoleNames() {
		List names = new ArrayList(ROLES.length);
		for (String role : ROLES)
			names.add(getRoleName(role));
		return names;
	}

	/**
	 * The role with the name, null when no role has it.
	 */
	public static String getRole(String roleName) {
		for (String role : ROLES)
			if (getRoleName(role).equals(roleName))
				return role;
		return null;
	}

	/**
	 * The name of the role: its words after "osRole", e.g. "General Vmware ESX Groups".
	 */
	public static String getRoleName(String role) {
		String words = role.startsWith(PREFIX) ? role.substring(PREFIX.length()) : role;
		return words.replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ");
	}
}
