/*
 * Holds agent type names as the exact strings stored in the database, so any comparison with
 * device or agent_types rows must match them in case and spacing. aNametoId turns such a name into
 * its numeric id with a fresh database query through the Spring-held data source on every call.
 */
package com.melnoto.utils;

import com.melnoto.spring.SpringApplicationContext;

import java.util.List;

/**
 * Agent type names (the HostOs of a device and AgentName of agent_types) and agent type ids.
 */
public class AgentTypeConstants {

	/**
	 * These values are matched as stored text, so renaming one here without the matching rows
	 * breaks lookups by name; for example, aNametoId would then return -1 for it.
	 */
	public static final String WINDOWSAGENT = "Windows";
	public static final String LINUXAGENT = "Linux";
	public static final String SUNAGENT = "Solaris";
	public static final String AIXAGENT = "AIX";
	public static final String HPUXAGENT = "HP-UX";
	public static final String SNMPAGENT = "SNMP";
	public static final String ORACLEAGENT = "Oracle";
	public static final String SQLSERVERAGENT = "SQL Server";
	public static final String DNS_AGENT = "DNS";
	public static final String SERVICES_DEV_AGENT = "Internet Services";
	public static final String EMAIL_EXCHANGE_2003_AGENT = "Exchange 2003";
	public static final String EMAIL_EXCHANGE_2007_AGENT = "Exchange 2007";

	public static final String BACKUP_CLIENT_AGENT = "Backup Client";
	public static final String ARCSERVE_BACKUP_AGENT = "ARCserve";
	public static final String BACKUPEXEC_BACKUP_AGENT = "Backup Exec";
	public static final String BACKUPEXPRESS_BACKUP_AGENT = "BackupExpress";
	public static final String COMMVAULT_GALAXY_BACKUP_AGENT = "CommVault Galaxy";
	public static final String LEGATO_BACKUP_AGENT = "Legato";
	public static final String NETBACKUP_BACKUP_AGENT = "NetBackup";
	public static final String TSM_AGENT = "TSM";

	public static final String NETAPP_AGENT = "NetApp";
	public static final String NETAPP_VFILER = "VFiler";
	public static final String EMC_AGENT = "Storage Array EMC VNX/CLARiiON";
	public static final String EMC_CELERRA_AGENT = "EMC Celerra";
	public static final String EMC_DATA_MOVER = "EMC Data Mover";
	public static final String EMC_VIRTUAL_DATA_MOVER = "EMC Virtual Data Mover";
	public static final String GENERIC_NAS_AGENT = "Generic NAS";
	public static final String GENERIC_SAN_AGENT = "Generic SAN";
	public static final String XIOTECH_AGENT = "Xiotech";
	public static final String XIOTECH_MAG3D = "Magnitude 3D 3000";
	public static final String XIOTECH_MAG3D_3100 = "Magnitude 3D 3100";
	public static final String XIOTECH_MAG3D_4000 = "Magnitude 3D 4000";
	public static final String XIOTECH_MAG750 = "Magnitude 750";
	public static final String XIOTECH_EMPRISE = "Emprise 5000";
	public static final String XIOTECH_EMPRISE_7000 = "Emprise 7000";
	public static final String FIBRE_ALLIANCE_AGENT = "FibreChannel";
	public static final String CISCO_MDS_AGENT = "Cisco MDS";

	public static final String VMWARE_VC_AGENT = "VMware VC";
	public static final String VMWARE_ESX_AGENT = "VMware ESX";
	public static final String VMWARE_VM = "VMware VM";
	public static final String VMWARE_DC = "VMware DC";
	public static final String VMWARE_CS = "VMware CLUSTER";

	/**
	 * Unlike the names above, these ids are given directly rather than found through aNametoId.
	 */
	public static final int NETAPP_OPERATIONS_MANAGER_ID = 405;
	public static final int IBM_OPERATIONS_MANAGER_ID = 406;

	/** Service types of the internet service monitor (HTTP, HTTPS, FTP, SMTP, POP3, DNS); the first is the default. */
	public static final int[] INTERNET_SERVICE_TYPE_IDS = { 1, 2, 3, 4, 5, 6 };

	/**
	 * The agent type id of an agent type name, -1 when agent_types has no such name.
	 */
	public static int aNametoId(String agentName) {
		// Each call builds a new JdbcTemplate over the dataSource bean, so
		// SpringApplicationContext must already hold the application context. A null name binds as
		// SQL NULL, which matches no row, so the method returns -1.
		List ids = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT AgentTypeId FROM agent_types WHERE AgentName = ?", new Object[] { agentName }, Integer.class);
		// If several rows share the name, only the first row returned counts; no row gives -1, so
		// aNametoId("Unknown") returns -1 unless agent_types has that name.
		return ids.isEmpty() ? -1 : ((Integer) ids.get(0)).intValue();
	}
}
