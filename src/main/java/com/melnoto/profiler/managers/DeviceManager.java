package com.melnoto.profiler.managers;

import com.melnoto.domain.DeviceMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.domain.VCMetaData;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.security.User;
import com.melnoto.utils.AgentTypeConstants;
import com.melnoto.utils.license.LicenseUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Looks up the monitored devices (table devices) for the controllers. Retired devices are left out.
 */
public class DeviceManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** The columns DEVICE_MAPPER reads, of the devices table as alias d. */
	static final String DEVICE_COLUMNS = "d.DeviceId, d.DeviceHostName, d.DeviceIPAddress, d.HostOS, d.HostOSName, d.LastCollectTime";

	static final RowMapper DEVICE_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			Device device = new Device(rs.getInt(1));
			device.setDeviceHostName(rs.getString(2));
			device.setDeviceIpAddress(rs.getString(3));
			device.setHostOs(rs.getString(4));
			device.setHostOsName(rs.getString(5));
			device.setLastCollectTime(rs.getLong(6));
			return device;
		}
	};

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * The device as the controllers show it; null for null.
	 */
	static Device toDevice(com.melnoto.domain.Device d) {
		if (d == null)
			return null;
		Device device = new Device(d.getDeviceId());
		device.setDeviceHostName(d.getHostName());
		device.setDeviceIpAddress(d.getDeviceIPAdress());
		device.setHostOs(d.getOs());
		device.setHostOsName(d.getHostOsName());
		device.setLastCollectTime(d.getLastCollectTime());
		return device;
	}

	static List toDevices(List devices) {
		List result = new ArrayList();
		for (Iterator it = devices.iterator(); it.hasNext();)
			result.add(toDevice((com.melnoto.domain.Device) it.next()));
		return result;
	}

	/**
	 * Null when there is no such device.
	 */
	public Device findById(int deviceId) {
		return toDevice(DeviceMetaData.getDevice(deviceId));
	}

	public Device getDevice(int deviceId) {
		return findById(deviceId);
	}

	/**
	 * The user's devices whose OS is in the OS role, only those of the group unless groupId is -1.
	 *
	 * @return one Object[] { Integer deviceId, String host name } per device
	 */
	public List getDevicesForUser(String userId, String osRole, int groupId) {
		List devices = DeviceMetaData.getDevicesForUser(Integer.parseInt(userId), false, Collections.singletonList(osRole), null);
		Set inGroup = new HashSet();
		if (groupId != -1)
			for (Iterator it = DeviceMetaData.getDevicesForGroup(groupId).iterator(); it.hasNext();)
				inGroup.add(new Integer(((com.melnoto.domain.Device) it.next()).getDeviceId()));
		List result = new ArrayList();
		for (Iterator it = devices.iterator(); it.hasNext();) {
			com.melnoto.domain.Device d = (com.melnoto.domain.Device) it.next();
			if (groupId == -1 || inGroup.contains(new Integer(d.getDeviceId())))
				result.add(new Object[] { new Integer(d.getDeviceId()), d.getHostName() });
		}
		return result;
	}

	/**
	 * The number of devices whose OS is in the OS role.
	 */
	public long countDevicesByRole(String osRole) {
		return DeviceMetaData.getDevicesForOsList(OsRoleMetaData.getOsListForRole(osRole)).size();
	}

	/**
	 * [0]: virtual machines that no ESX host holds; [1]: ESX hosts that belong to no virtual
	 * center, data center or cluster.
	 */
	public int[] countByUnassignedVMwareDevice() {
		int vms = jdbcTemplate.queryForInt("SELECT COUNT(*) FROM devices WHERE HostOS = ? AND Retire <> 1 AND DeviceId NOT IN "
				+ "(SELECT toId FROM vmware_relationships WHERE type = ?)", AgentTypeConstants.VMWARE_VM, VCMetaData.ESX_TO_VM);
		return new int[] { vms, VCMetaData.getUnassignedESX().size() };
	}

	/**
	 * The ESX hosts that hold a licence: the monitored (active) ones while virtualization is
	 * licensed, none otherwise.
	 */
	public List getAllLicensedEsxDevices() {
		List result = new ArrayList();
		if (!LicenseUtils.getInstance().isVirtualizationLicensed())
			return result;
		for (Iterator it = DeviceMetaData.getDevicesForOsList(Collections.singletonList(AgentTypeConstants.VMWARE_ESX_AGENT)).iterator(); it.hasNext();) {
			com.melnoto.domain.Device d = (com.melnoto.domain.Device) it.next();
			if (d.getActive() == 1)
				result.add(toDevice(d));
		}
		return result;
	}

	/**
	 * One page of the user's devices whose host name or IP address is like the query (SQL LIKE
	 * pattern), sorted by host name, IP address or OS.
	 */
	public PageableSearchResult findByIpAddressOrHostName(User user, int startIndex, int rowsPerPage, String sortBy,
			String sortDir, String query) {
		String key = sortBy == null ? "" : sortBy.toLowerCase();
		String column = key.indexOf("ip") >= 0 ? "DeviceIPAddress" : key.endsWith("os") ? "HostOS" : "DeviceHostName";
		String from = " FROM devices d WHERE d.Retire <> 1 AND (d.DeviceHostName LIKE ? OR d.DeviceIPAddress LIKE ?) AND (? = 1 OR d.DeviceId IN "
				+ "(SELECT dg.DeviceId FROM devicetogroups dg INNER JOIN usertogroups ug ON ug.groupId = dg.GroupId WHERE ug.userId = ?))";
		Object[] args = new Object[] { query, query, new Integer(user.isRootAdmin() ? 1 : 0), new Integer(user.getUserId()) };
		PageableSearchResult result = new PageableSearchResult();
		result.setTotalRecords(jdbcTemplate.queryForLong("SELECT COUNT(*)" + from, args));
		result.setResults(jdbcTemplate.query("SELECT " + DEVICE_COLUMNS + from + " ORDER BY d." + column
				+ ("desc".equalsIgnoreCase(sortDir) ? " DESC" : " ASC") + " LIMIT " + Math.max(startIndex, 0) + ", " + Math.max(rowsPerPage, 0),
				args, DEVICE_MAPPER));
		if (LOG.isDebugEnabled())
			LOG.debug("Device search " + query + ": " + result.getTotalRecords() + " found");
		return result;
	}
}
