package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.support.PageableSearchResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The storage arrays (devices whose OS has the role osRoleGeneralStorageArray) and the agents that
 * poll them (their parent devices).
 */
public class ArrayAssignmentManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Agent setup parameter holding the identifier of the array at its provider. */
	private static final int ARRAY_IDENTIFIER_PARAM = 3108;

	/** Push types of a device's configuration and of a device removed from its old agent. */
	private static final int CONFIGURATION_PUSH_TYPE = 102;
	private static final int REASSIGNED_PUSH_TYPE = 106;

	/** Sort keys of the array table to their columns. */
	private static final Map SORT_COLUMNS = new HashMap();
	static {
		SORT_COLUMNS.put("arrayId", "d.DeviceId");
		SORT_COLUMNS.put("arrayName", "d.DeviceHostName");
		SORT_COLUMNS.put("pollerName", "p.DeviceHostName");
		SORT_COLUMNS.put("arrayType", "d.HostOS");
		SORT_COLUMNS.put("arrayIdentifier", "arrayIdentifier");
	}

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	private static Device device(ResultSet rs, String prefix) throws SQLException {
		Device d = new Device(rs.getInt(prefix + "DeviceId"));
		d.setDeviceHostName(rs.getString(prefix + "DeviceHostName"));
		d.setDeviceIpAddress(rs.getString(prefix + "DeviceIPAddress"));
		d.setHostOs(rs.getString(prefix + "HostOS"));
		d.setHostOsName(rs.getString(prefix + "HostOSName"));
		return d;
	}

	/**
	 * One page of the arrays whose host name matches the pattern (null or empty: all), each row
	 * { array Device, polling agent Device or null, array identifier }.
	 *
	 * @param dir 0 ascending, 1 descending
	 */
	public PageableSearchResult findArrays(int startIndex, int results, String sortBy, int dir, boolean caseSensitive, String regEx) {
		List osList = OsRoleMetaData.getOsListForRole("osRoleGeneralStorageArray");
		StringBuilder where = new StringBuilder(" FROM devices d LEFT JOIN devices p ON p.DeviceId = d.parentDeviceId AND d.parentDeviceId > 0"
				+ " WHERE d.Retire <> 1 AND d.HostOS IN (NULL");
		List args = new ArrayList();
		for (int i = 0; i < osList.size(); i++) {
			where.append(",?");
			args.add(osList.get(i));
		}
		where.append(')');
		if (regEx != null && regEx.length() > 0) {
			where.append(caseSensitive ? " AND BINARY d.DeviceHostName REGEXP ?" : " AND LOWER(d.DeviceHostName) REGEXP LOWER(?)");
			args.add(regEx);
		}
		long total = jdbcTemplate.queryForObject("SELECT COUNT(*)" + where, args.toArray(), Long.class).longValue();

		String sortColumn = sortBy == null ? null : (String) SORT_COLUMNS.get(sortBy.substring(sortBy.lastIndexOf('.') + 1));
		args.add(Integer.valueOf(startIndex));
		args.add(Integer.valueOf(results));
		List rows = jdbcTemplate.query("SELECT d.DeviceId, d.DeviceHostName, d.DeviceIPAddress, d.HostOS, d.HostOSName, p.DeviceId pDeviceId,"
				+ " p.DeviceHostName pDeviceHostName, p.DeviceIPAddress pDeviceIPAddress, p.HostOS pHostOS, p.HostOSName pHostOSName,"
				+ " (SELECT MAX(v.deviceValue) FROM sp_agent_values v WHERE v.deviceId = d.DeviceId AND v.paramId = " + ARRAY_IDENTIFIER_PARAM
				+ ") arrayIdentifier" + where + " ORDER BY " + (sortColumn == null ? "d.DeviceHostName" : sortColumn) + (dir == 1 ? " DESC" : " ASC")
				+ " LIMIT ?, ?", args.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				rs.getInt("pDeviceId");
				Device poller = rs.wasNull() ? null : device(rs, "p");
				return new Object[] { device(rs, ""), poller, rs.getString("arrayIdentifier") };
			}
		});

		PageableSearchResult result = new PageableSearchResult();
		result.setResults(rows);
		result.setTotalRecords(total);
		return result;
	}

	/**
	 * Makes the agent poll the arrays: an array's old agent is told to drop it and the array's
	 * configuration is pushed to the new one.
	 */
	public void assignArrays(String[] arrayIds, int agentDeviceId) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < arrayIds.length; i++) {
			int arrayId = Integer.parseInt(arrayIds[i].trim());
			List parents = jdbcTemplate.queryForList("SELECT COALESCE(parentDeviceId, 0) FROM devices WHERE DeviceId = ?", Integer.class, arrayId);
			if (parents.isEmpty()) {
				LOG.error("Array " + arrayId + " not found; not assigned to agent " + agentDeviceId);
				continue;
			}
			int oldAgentId = ((Integer) parents.get(0)).intValue();
			if (oldAgentId == agentDeviceId)
				continue;
			if (oldAgentId > 0)
				AgentSetupMetaData.insertPushItem(new AgentPushItem(oldAgentId, now, "Deleted", 0L, 0, REASSIGNED_PUSH_TYPE, arrayId, "ReAssigning"));
			jdbcTemplate.update("UPDATE devices SET parentDeviceId = ? WHERE DeviceId = ?", agentDeviceId, arrayId);
			AgentSetupMetaData.insertPushItem(new AgentPushItem(arrayId, now, "Configuration", 0L, 0, CONFIGURATION_PUSH_TYPE, arrayId, "Configuration"));
			LOG.info("Array " + arrayId + " assigned to agent " + agentDeviceId);
		}
	}
}
