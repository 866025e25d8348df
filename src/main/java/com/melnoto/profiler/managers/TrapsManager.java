package com.melnoto.profiler.managers;

import com.melnoto.domain.OsRolesManager;
import com.melnoto.profiler.domain.Device;
import com.melnoto.profiler.domain.Trapsinfo;
import com.melnoto.profiler.managers.support.PageableSearchResult;
import com.melnoto.profiler.managers.support.TrapCount;
import com.melnoto.security.User;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The events (received traps) of the trapsinfo table: search, count, edit, acknowledge and clear.
 * A cleared event is moved to trapsinfo_history.
 */
public class TrapsManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String COLUMNS = "trapEntryId, trapID, deviceId, hostName, enterpriseOID, enterpriseName, genTrapType, spTrapType, "
			+ "trapName, severity, description, detailedDesc, suggCorrectiveAction, takenCorrectiveAction, overrideSnmptrapsDef, "
			+ "varBindings, originalTrap, trapsummary, eventSource, generatingAgentIP, sendingAgentIP, status, counter, "
			+ "firstTimeStamp, lastTimeStamp, ackTimeStamp, clearedBy, clearedTimeStamp, clearComment";

	/** Sort keys of the event monitor that name a trapsinfo column. */
	private static final List TRAP_SORT_COLUMNS = Arrays.asList(new String[] { "trapentryid", "hostname", "enterpriseoid",
			"enterprisename", "trapname", "severity", "description", "eventsource", "generatingagentip", "sendingagentip", "status",
			"counter", "firsttimestamp", "lasttimestamp", "acktimestamp" });

	/** Sort keys of the event monitor that name a devices column. */
	private static final List DEVICE_SORT_COLUMNS = Arrays.asList(new String[] { "devicehostname", "deviceipaddress", "hostos" });

	private static final RowMapper TRAP_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			Trapsinfo t = new Trapsinfo();
			t.setTrapEntryId(Integer.valueOf(rs.getInt("trapEntryId")));
			t.setTrapId(rs.getInt("trapID"));
			int deviceId = rs.getInt("deviceId");
			t.setDeviceId(rs.wasNull() ? null : Integer.valueOf(deviceId));
			t.setHostName(rs.getString("hostName"));
			t.setEnterpriseOid(rs.getString("enterpriseOID"));
			t.setEnterpriseName(rs.getString("enterpriseName"));
			t.setGenTrapType(rs.getInt("genTrapType"));
			t.setSpTrapType(rs.getInt("spTrapType"));
			t.setTrapName(rs.getString("trapName"));
			t.setSeverity(rs.getInt("severity"));
			t.setDescription(rs.getString("description"));
			t.setDetailedDesc(rs.getString("detailedDesc"));
			t.setSuggCorrectiveAction(rs.getString("suggCorrectiveAction"));
			t.setTakenCorrectiveAction(rs.getString("takenCorrectiveAction"));
			t.setOverrideSnmptrapsDef(rs.getBoolean("overrideSnmptrapsDef"));
			t.setVarBindings(rs.getString("varBindings") == null ? "" : rs.getString("varBindings"));
			t.setOriginalTrap(rs.getString("originalTrap"));
			byte[] summary = rs.getBytes("trapsummary");
			t.setTrapsummary(summary == null ? new byte[0] : summary);
			t.setEventSource(rs.getString("eventSource"));
			t.setGeneratingAgentIp(rs.getString("generatingAgentIP"));
			t.setSendingAgentIp(rs.getString("sendingAgentIP"));
			t.setStatus(rs.getInt("status"));
			t.setCounter(rs.getInt("counter"));
			t.setFirstTimeStamp(rs.getLong("firstTimeStamp"));
			t.setLastTimeStamp(rs.getLong("lastTimeStamp"));
			t.setAckTimeStamp(longOrNull(rs, "ackTimeStamp"));
			t.setClearedBy(rs.getString("clearedBy"));
			t.setClearedTimeStamp(longOrNull(rs, "clearedTimeStamp"));
			return t;
		}
	};

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	private static Long longOrNull(ResultSet rs, String column) throws SQLException {
		long value = rs.getLong(column);
		return rs.wasNull() ? null : Long.valueOf(value);
	}

	/**
	 * @return the event, or null when there is none with this id
	 */
	public Trapsinfo getTrapInfo(int trapEntryId) {
		List found = jdbcTemplate.query("SELECT " + COLUMNS + " FROM trapsinfo WHERE trapEntryId = ?", TRAP_MAPPER, trapEntryId);
		return found.isEmpty() ? null : (Trapsinfo) found.get(0);
	}

	/**
	 * Marks the events acknowledged (status 1) now.
	 */
	public void acknowledgeEvents(int[] trapEntryIds) {
		List args = new ArrayList();
		long now = System.currentTimeMillis();
		for (int i = 0; i < trapEntryIds.length; i++)
			args.add(new Object[] { Long.valueOf(now), Integer.valueOf(trapEntryIds[i]) });
		jdbcTemplate.batchUpdate("UPDATE trapsinfo SET status = 1, ackTimeStamp = ? WHERE trapEntryId = ?", args);
	}

	/**
	 * Clears the events: records who cleared them, when and why, and moves them to trapsinfo_history.
	 */
	public void clearEvents(int[] trapEntryIds, String clearedBy, String comment) {
		List clearArgs = new ArrayList();
		List idArgs = new ArrayList();
		long now = System.currentTimeMillis();
		for (int i = 0; i < trapEntryIds.length; i++) {
			clearArgs.add(new Object[] { clearedBy, Long.valueOf(now), comment, Integer.valueOf(trapEntryIds[i]) });
			idArgs.add(new Object[] { Integer.valueOf(trapEntryIds[i]) });
		}
		jdbcTemplate.batchUpdate("UPDATE trapsinfo SET clearedBy = ?, clearedTimeStamp = ?, clearComment = ? WHERE trapEntryId = ?", clearArgs);
		jdbcTemplate.batchUpdate("INSERT INTO trapsinfo_history (" + COLUMNS + ") SELECT " + COLUMNS + " FROM trapsinfo WHERE trapEntryId = ?", idArgs);
		jdbcTemplate.batchUpdate("DELETE FROM trapsinfo WHERE trapEntryId = ?", idArgs);
		if (LOG.isInfoEnabled())
			LOG.info(clearedBy + " cleared " + trapEntryIds.length + " events");
	}

	/**
	 * Changes the severity and texts of one event.
	 */
	public void edit(int trapEntryId, int severity, String description, String detailedDesc, String suggCorrectiveAction,
			String takenCorrectiveAction) {
		jdbcTemplate.update("UPDATE trapsinfo SET severity = ?, description = ?, detailedDesc = ?, suggCorrectiveAction = ?, "
				+ "takenCorrectiveAction = ? WHERE trapEntryId = ?", severity, description, detailedDesc, suggCorrectiveAction,
				takenCorrectiveAction, trapEntryId);
	}

	/**
	 * @return the number of open events of each severity (1 critical ... 5 debug)
	 */
	public TrapCount countEvents() {
		final long[] counts = new long[6];
		jdbcTemplate.query("SELECT severity, COUNT(*) FROM trapsinfo WHERE severity BETWEEN 1 AND 5 GROUP BY severity", new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				counts[rs.getInt(1)] = rs.getLong(2);
				return null;
			}
		});
		return new TrapCount(counts[1], counts[2], counts[3], counts[4], counts[5]);
	}

	/**
	 * @return at most maxResults events of this severity or a more severe one, most severe and newest first
	 */
	public Trapsinfo[] findSevereEventsAsArray(int maxResults, int severity) {
		List found = jdbcTemplate.query("SELECT " + COLUMNS + " FROM trapsinfo WHERE severity BETWEEN 1 AND ? "
				+ "ORDER BY severity, lastTimeStamp DESC LIMIT ?", TRAP_MAPPER, severity, maxResults);
		return (Trapsinfo[]) found.toArray(new Trapsinfo[found.size()]);
	}

	/**
	 * One page of the events the user may see, each result row being { Trapsinfo, Device }.
	 *
	 * @param dir 0 ascending, 1 descending (also sort2Dir)
	 * @param time when above 0, only events last seen within this many milliseconds
	 * @param severity when above 0, only events of this severity
	 * @param groupId when not -1, only events of devices in this group
	 * @param deviceId when not -1, only events of this device
	 */
	public PageableSearchResult findEvents(int startIndex, int results, String sortBy, int dir, String sort2, int sort2Dir,
			long time, int severity, int groupId, int deviceId, User user) {
		StringBuilder where = new StringBuilder(" FROM trapsinfo t LEFT JOIN devices d ON d.DeviceId = t.deviceId WHERE 1 = 1");
		List args = new ArrayList();
		if (time > 0) {
			where.append(" AND t.lastTimeStamp >= ?");
			args.add(Long.valueOf(System.currentTimeMillis() - time));
		}
		if (severity > 0) {
			where.append(" AND t.severity = ?");
			args.add(Integer.valueOf(severity));
		}
		if (groupId != -1) {
			where.append(" AND t.deviceId IN (SELECT DeviceId FROM devicetogroups WHERE GroupId = ?)");
			args.add(Integer.valueOf(groupId));
		}
		if (deviceId != -1) {
			where.append(" AND t.deviceId = ?");
			args.add(Integer.valueOf(deviceId));
		}
		if (user != null && !user.isRootAdmin()) {
			where.append(" AND t.deviceId IN (SELECT dg.DeviceId FROM devicetogroups dg INNER JOIN usertogroups ug ON ug.groupId = dg.GroupId WHERE ug.userId = ?)");
			args.add(Integer.valueOf(user.getUserId()));
		}

		long total = jdbcTemplate.queryForObject("SELECT COUNT(*)" + where, args.toArray(), Long.class).longValue();

		StringBuilder order = new StringBuilder();
		appendSort(order, sortBy, dir);
		appendSort(order, sort2, sort2Dir);
		if (order.length() == 0)
			order.append(" ORDER BY t.lastTimeStamp DESC");
		args.add(Integer.valueOf(startIndex));
		args.add(Integer.valueOf(results));

		List rows = jdbcTemplate.query("SELECT t.*, d.DeviceHostName, d.DeviceIPAddress, d.HostOS, d.HostOSName, d.LastCollectTime"
				+ where + order + " LIMIT ?, ?", args.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				Trapsinfo trap = (Trapsinfo) TRAP_MAPPER.mapRow(rs, rowNum);
				Device device = null;
				if (trap.getDeviceId() != null) {
					device = new Device(trap.getDeviceId().intValue());
					device.setDeviceHostName(rs.getString("DeviceHostName"));
					device.setDeviceIpAddress(rs.getString("DeviceIPAddress"));
					device.setHostOs(rs.getString("HostOS"));
					device.setHostOsName(rs.getString("HostOSName"));
					device.setLastCollectTime(rs.getLong("LastCollectTime"));
					device.setHasConsole(OsRolesManager.INSTANCE.getRoleListForOs(device.getHostOs()).contains("osRoleGuiHasHostConsole"));
				}
				return new Object[] { trap, device };
			}
		});

		PageableSearchResult result = new PageableSearchResult();
		result.setResults(rows);
		result.setTotalRecords(total);
		return result;
	}

	/**
	 * Adds the sort key to the ORDER BY clause when it names a sortable column; other keys are ignored.
	 */
	private static void appendSort(StringBuilder order, String key, int dir) {
		if (key == null)
			return;
		String column;
		if (TRAP_SORT_COLUMNS.contains(key.toLowerCase()))
			column = "t." + key;
		else if (DEVICE_SORT_COLUMNS.contains(key.toLowerCase()))
			column = "d." + key;
		else
			return;
		order.append(order.length() == 0 ? " ORDER BY " : ", ").append(column).append(dir == 1 ? " DESC" : " ASC");
	}

	/**
	 * Sets the host name shown on the device's events after the device was renamed.
	 */
	public void updateDeviceHostname(int deviceId, String hostName) {
		jdbcTemplate.update("UPDATE trapsinfo SET hostName = ? WHERE deviceId = ?", hostName, deviceId);
	}
}
