/*
 * Lists SAN switches with the agent that polls them and moves switches to another agent.
 * findSwitches builds one WHERE clause with positional arguments, runs it first as a count and
 * then as a sorted, paged select that left-joins each switch to its parent device. assignSwitches
 * handles each switch in turn: it reads the current parent, queues a removal push for the old
 * agent, sets the new parent and queues a configuration push.
 */
package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentPushItem;
import com.melnoto.domain.AgentSetupMetaData;
import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Which agent polls the fibre channel switches (devices whose OS has the role osRoleGeneralSan):
 * a switch's parentDeviceId.
 */
public class FCAssignmentManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Push types of a device's configuration and of a device removed from its old agent. */
	private static final int CONFIGURATION_PUSH_TYPE = 102;
	private static final int REASSIGNED_PUSH_TYPE = 106;

	/**
	 * Only column expressions from this map reach the ORDER BY text; an unknown key sorts by the
	 * switch host name.
	 */
	private static final Map<String, String> SORT_COLUMNS = new HashMap<String, String>();
	static {
		SORT_COLUMNS.put("switchId", "d.DeviceId");
		SORT_COLUMNS.put("switchName", "d.DeviceHostName");
		SORT_COLUMNS.put("pollerName", "p.DeviceHostName");
		SORT_COLUMNS.put("switchIp", "d.DeviceIPAddress");
		SORT_COLUMNS.put("switchType", "d.HostOS");
	}

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	/**
	 * DeviceId is read once just to test wasNull, since getInt gives 0 for NULL; for prefix "p" a
	 * switch without an agent yields null.
	 */
	private static Device device(ResultSet rs, String prefix) throws SQLException {
		rs.getInt(prefix + "DeviceId");
		if (rs.wasNull())
			return null;
		Device d = new Device(rs.getInt(prefix + "DeviceId"));
		d.setDeviceHostName(rs.getString(prefix + "DeviceHostName"));
		d.setDeviceIpAddress(rs.getString(prefix + "DeviceIPAddress"));
		d.setHostOs(rs.getString(prefix + "HostOS"));
		return d;
	}

	/**
	 * One page of the switches whose host name matches regEx (null or empty: all), each row
	 * { switch Device, polling agent Device or null }.
	 *
	 * @param dir 0 ascending, 1 descending
	 */
	public PageableSearchResult findSwitches(int startIndex, int results, String sortBy, int dir, boolean caseSensitive, String regEx) {
		List osList = OsRoleMetaData.getOsListForRole("osRoleGeneralSan");
		// The list opens with NULL so an empty OS list still gives valid SQL, "IN (NULL)", which
		// matches nothing; two OSes give "IN (NULL,?,?)". The parentDeviceId > 0 join condition
		// treats 0 as no agent.
		StringBuilder where = new StringBuilder(" FROM devices d LEFT JOIN devices p ON p.DeviceId = d.parentDeviceId AND d.parentDeviceId > 0"
				+ " WHERE d.Retire <> 1 AND d.HostOS IN (NULL");
		List<Object> args = new ArrayList<Object>();
		for (Object os : osList) {
			where.append(",?");
			args.add(os);
		}
		where.append(')');
		if (regEx != null && regEx.length() > 0) {
			where.append(caseSensitive ? " AND BINARY d.DeviceHostName REGEXP ?" : " AND LOWER(d.DeviceHostName) REGEXP LOWER(?)");
			args.add(regEx);
		}
		// The count runs before the paging arguments are appended, because it shares args with the
		// page query and needs only the filter values.
		long total = jdbc().queryForObject("SELECT COUNT(*)" + where, args.toArray(), Long.class).longValue();
		// A dotted key keeps its last part, so "x.switchName" becomes "switchName"; without a dot
		// lastIndexOf gives -1, and adding 1 keeps the whole key.
		String sortColumn = sortBy == null ? null : SORT_COLUMNS.get(sortBy.substring(sortBy.lastIndexOf('.') + 1));
		// LIMIT takes offset then row count: startIndex 20 and results 10 return rows 21 to 30.
		args.add(startIndex);
		args.add(results);
		List rows = jdbc().query("SELECT d.DeviceId, d.DeviceHostName, d.DeviceIPAddress, d.HostOS, p.DeviceId pDeviceId, p.DeviceHostName pDeviceHostName,"
				+ " p.DeviceIPAddress pDeviceIPAddress, p.HostOS pHostOS" + where + " ORDER BY " + (sortColumn == null ? "d.DeviceHostName" : sortColumn)
				+ (dir == 1 ? " DESC" : " ASC") + " LIMIT ?, ?", args.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Object[] { device(rs, ""), device(rs, "p") };
					}
				});
		PageableSearchResult result = new PageableSearchResult();
		result.setResults(rows);
		// The total counts all matching switches, not just this page.
		result.setTotalRecords(total);
		return result;
	}

	/**
	 * Makes the agent poll the switches: a switch's old agent is told to drop it and its
	 * configuration is pushed to the new one.
	 */
	public void assignSwitches(String[] switchIds, int agentDeviceId) {
		JdbcTemplate jdbcTemplate = jdbc();
		long now = System.currentTimeMillis();
		for (String id : switchIds) {
			// A non-numeric id throws and stops the loop, leaving the switches handled before it
			// already reassigned.
			int switchId = Integer.parseInt(id.trim());
			// COALESCE turns a NULL parent into 0; an empty list means no such device, which is
			// skipped.
			List parents = jdbcTemplate.queryForList("SELECT COALESCE(parentDeviceId, 0) FROM devices WHERE DeviceId = ?", Integer.class, switchId);
			// A switch already on the target agent is skipped, so no pushes are queued twice.
			if (parents.isEmpty() || ((Integer) parents.get(0)).intValue() == agentDeviceId)
				continue;
			int oldAgentId = ((Integer) parents.get(0)).intValue();
			// An old agent id of 0 means the switch had no agent to be told.
			if (oldAgentId > 0)
				AgentSetupMetaData.insertPushItem(new AgentPushItem(oldAgentId, now, "Deleted", 0L, 0, REASSIGNED_PUSH_TYPE, switchId, "ReAssigning"));
			jdbcTemplate.update("UPDATE devices SET parentDeviceId = ? WHERE DeviceId = ?", agentDeviceId, switchId);
			AgentSetupMetaData.insertPushItem(new AgentPushItem(switchId, now, "Configuration", 0L, 0, CONFIGURATION_PUSH_TYPE, switchId, "Configuration"));
			LOG.info("Switch " + switchId + " assigned to agent " + agentDeviceId);
		}
	}
}
