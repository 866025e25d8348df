package com.melnoto.domain;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.TimeZone;

/**
 * A monitored device (server, array, switch, backup server, virtual center, ...) as a row of the
 * devices table holds it.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private int deviceId;
	private String deviceIPAdress;
	private String hostName;
	private int RMAgentPort;
	private int snmpPort;
	private String readCommunityString;
	private int active;
	private int pollFlag;
	private String os;
	private String parameters;
	private int retire;
	private String hostOsName;
	private String description;
	private String agentVersion;
	private int parentDeviceId;
	private int trapPort;
	private long lastCollectTime;
	private String statusDescription;

	public Device() {
	}

	/**
	 * The device with this id as the database holds it; only the id when there is none.
	 */
	public Device(int deviceId) {
		this.deviceId = deviceId;
		Device stored = DeviceMetaData.getDevice(deviceId, true);
		if (stored != null) {
			this.deviceIPAdress = stored.deviceIPAdress;
			this.hostName = stored.hostName;
			this.RMAgentPort = stored.RMAgentPort;
			this.snmpPort = stored.snmpPort;
			this.readCommunityString = stored.readCommunityString;
			this.active = stored.active;
			this.pollFlag = stored.pollFlag;
			this.os = stored.os;
			this.parameters = stored.parameters;
			this.retire = stored.retire;
			this.hostOsName = stored.hostOsName;
			this.description = stored.description;
			this.agentVersion = stored.agentVersion;
			this.parentDeviceId = stored.parentDeviceId;
			this.trapPort = stored.trapPort;
			this.lastCollectTime = stored.lastCollectTime;
		}
	}

	public Device(int deviceId, String deviceIPAdress, String hostName, int RMAgentPort, int snmpPort,
			String readCommunityString, int active, int pollFlag, String os, String parameters, int retire,
			String hostOsName, String description) {
		this.deviceId = deviceId;
		this.deviceIPAdress = deviceIPAdress;
		this.hostName = hostName;
		this.RMAgentPort = RMAgentPort;
		this.snmpPort = snmpPort;
		this.readCommunityString = readCommunityString;
		this.active = active;
		this.pollFlag = pollFlag;
		this.os = os;
		this.parameters = parameters;
		this.retire = retire;
		this.hostOsName = hostOsName;
		this.description = description;
	}

	/**
	 * @return true when the device's operating system (agent type) belongs to the OS role
	 */
	public boolean isRole(String role) {
		return os != null && OsRoleMetaData.getOsListForRole(role).contains(os);
	}

	/**
	 * Pings the device's address.
	 *
	 * @param byAddress ping the IP address; otherwise the host name
	 * @return the round trip in milliseconds, -1 when the device does not answer
	 */
	public long ping(boolean byAddress) {
		long start = System.currentTimeMillis();
		try {
			if (InetAddress.getByName(byAddress ? deviceIPAdress : hostName).isReachable(5000)) {
				return System.currentTimeMillis() - start;
			}
		} catch (IOException e) {
			// not reachable
		}
		return -1;
	}

	/** The time zone the backup server reports its jobs in: the server's own. */
	public String getBackupServerTimeZoneId() {
		return TimeZone.getDefault().getID();
	}

	/** The hour the backup window starts, from the server setup. */
	public String getBackupWindowStartTime() {
		return String.valueOf(ServerSetupMetaData.getSSPValue("backupStartTime"));
	}

	/** The hour the backup window ends, from the server setup. */
	public String getBackupWindowEndTime() {
		return String.valueOf(ServerSetupMetaData.getSSPValue("backupEndTime"));
	}

	public int getDeviceId() { return deviceId; }
	public int getDeviceID() { return deviceId; }
	public void setDeviceID(int deviceId) { this.deviceId = deviceId; }
	public String getDeviceIPAdress() { return deviceIPAdress; }
	public String getHostName() { return hostName; }
	public void setHostName(String hostName) { this.hostName = hostName; }
	public int getRMAgentPort() { return RMAgentPort; }
	public void setRMAgentPort(int RMAgentPort) { this.RMAgentPort = RMAgentPort; }
	public int getSnmpPort() { return snmpPort; }
	public String getReadCommunityString() { return readCommunityString; }
	public int getActive() { return active; }
	public int getPollFlag() { return pollFlag; }
	public String getOs() { return os; }
	public void setOs(String os) { this.os = os; }
	public String getParameters() { return parameters; }
	public int getRetire() { return retire; }
	public String getHostOsName() { return hostOsName; }
	public String getDescription() { return description; }
	public String getAgentVersion() { return agentVersion; }
	public void setAgentVersion(String agentVersion) { this.agentVersion = agentVersion; }
	public int getParentDeviceId() { return parentDeviceId; }
	public void setParentDeviceId(int parentDeviceId) { this.parentDeviceId = parentDeviceId; }
	public int getTrapPort() { return trapPort; }
	public void setTrapPort(int trapPort) { this.trapPort = trapPort; }
	public long getLastCollectTime() { return lastCollectTime; }
	public void setLastCollectTime(long lastCollectTime) { this.lastCollectTime = lastCollectTime; }
	public String getStatusDescription() { return statusDescription; }
	public void setStatusDescription(String statusDescription) { this.statusDescription = statusDescription; }

	private int statusCode;
	public int getStatusCode() { return statusCode; }
	public void setStatusCode(int statusCode) { this.statusCode = statusCode; }

	/** The same device (same id); PolicyServlet takes the policy's ones out of the available list. */
	public boolean equals(Object o) {
		return o instanceof Device && ((Device) o).deviceId == deviceId;
	}

	public int hashCode() {
		return deviceId;
	}
}
