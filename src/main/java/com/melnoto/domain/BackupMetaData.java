package com.melnoto.domain;

import com.melnoto.domain.reporter.ReporterUtils;
import com.melnoto.domain.reporter.data.DataObject;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.TimeUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Backup data of the backup servers.
 * <p>
 * ent_bu_client_summary holds one row per client (ClientDevId) and backup cycle (Time, the
 * cycle's start) with its final status (Successful, Warning, Failed, Missed, InActive or In
 * Progress), backup type and amount in MB. bu_jobs holds the backup jobs (status Queued, Active
 * or Done, with the exit code, nbu_status_codes explaining it) and bu_drive_status the tape drive
 * intervals. bu_activity_thresholds sets the expected number of jobs per hour of a server,
 * tsm_nodes and tsm_node_associations the TSM nodes and which file system node each database
 * node belongs to, and legato_devices, legato_volumes and legato_savesets a NetWorker server's
 * devices, volumes and save sets.
 * <p>
 * A backup cycle is the 24 hours from the backup window start (server setting backupStartTime,
 * military time, or a device's own window).
 */
public class BackupMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final long DAY = 86400000L;

	private static final String CLIENT_SELECT = "SELECT c.DeviceId, c.Time, c.ClientDevId, c.clientName, d.DeviceHostName, c.finalStatus,"
			+ " c.backedupAmount, c.successfulDuration, c.clientStartTime, c.clientEndTime FROM ent_bu_client_summary c"
			+ " LEFT JOIN devices d ON d.DeviceId = c.DeviceId WHERE ";

	private static final RowMapper CLIENT_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			BackupClientTemplate client = new BackupClientTemplate();
			client.setDeviceId(rs.getInt(1));
			client.setTime(rs.getLong(2));
			client.setClientDevId(rs.getInt(3));
			client.setClientName(rs.getString(4));
			client.setServerName(rs.getString(5));
			client.setFinalStatus(rs.getString(6));
			client.setBackedupAmount(rs.getDouble(7));
			client.setSuccessfulDuration(rs.getLong(8));
			client.setClientStartTime(rs.getLong(9));
			client.setClientEndTime(rs.getLong(10));
			return client;
		}
	};

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static String direction(String sortDirection) {
		return "DESC".equalsIgnoreCase(sortDirection) ? " DESC" : " ASC";
	}

	/**
	 * The column of ent_bu_client_summary (alias c) a client list sorts by.
	 */
	private static String clientSortColumn(String sortField) {
		String f = sortField == null ? "" : sortField.toLowerCase();
		if (f.contains("end"))
			return "c.clientEndTime";
		if (f.contains("client") && f.contains("name") || f.equals("client") || f.equals("name"))
			return "c.clientName";
		if (f.contains("server"))
			return "d.DeviceHostName";
		if (f.contains("status"))
			return "c.finalStatus";
		if (f.contains("amount"))
			return "c.backedupAmount";
		if (f.contains("duration"))
			return "c.successfulDuration";
		return "c.clientStartTime";
	}

	/**
	 * Client list filter: "1" only clients whose backup failed or was missed, "2" all but inactive
	 * clients, anything else all; a backup type other than "All" keeps that type only.
	 */
	private static String clientFilter(String filter, String buType, List<Object> args) {
		StringBuilder sb = new StringBuilder();
		if ("1".equals(filter))
			sb.append(" AND c.finalStatus IN ('Failed', 'Missed')");
		else if ("2".equals(filter))
			sb.append(" AND c.finalStatus <> 'InActive'");
		if (buType != null && !"All".equals(buType)) {
			sb.append(" AND c.backupType = ?");
			args.add(buType);
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static List<BackupClientTemplate> clients(String deviceFilter, long start, long end, String sortField, String sortDirection,
			String filter, String buType) {
		List<Object> args = new ArrayList<Object>();
		args.add(start);
		args.add(end);
		String sql = CLIENT_SELECT + deviceFilter + " AND c.Time >= ? AND c.Time < ?" + clientFilter(filter, buType, args) + " ORDER BY "
				+ clientSortColumn(sortField) + direction(sortDirection);
		return jdbc().query(sql, args.toArray(), CLIENT_MAPPER);
	}

	/**
	 * The client summaries of the backup servers for the cycles starting in [start, end).
	 */
	public static List<BackupClientTemplate> getBackupClients(List devices, long start, long end, String sortField, String sortDirection,
			String filter, String buType) {
		return clients(ReporterUtils.getDeviceFilter(devices, "c.DeviceId"), start, end, sortField, sortDirection, filter, buType);
	}

	/**
	 * The summaries of the clients (devices or ids) for the cycles starting in [start, end).
	 */
	public static List<BackupClientTemplate> getBackupClientSummariesForClients(List clients, long start, long end, String sortField,
			String sortDirection, String filter, String buType) {
		return clients(ReporterUtils.getDeviceFilter(clients, "c.ClientDevId"), start, end, sortField, sortDirection, filter, buType);
	}

	/**
	 * The client's newest summary of the cycle starting at cycleStart, null when there is none.
	 */
	public static BackupClientTemplate getBackupClientSummary(int clientDevId, long cycleStart) {
		List clients = jdbc().query(CLIENT_SELECT + "c.ClientDevId = ? AND c.Time >= ? AND c.Time < ? ORDER BY c.clientStartTime DESC",
				new Object[] { clientDevId, cycleStart, cycleStart + DAY }, CLIENT_MAPPER);
		return clients.isEmpty() ? null : (BackupClientTemplate) clients.get(0);
	}

	/**
	 * True when any of the devices is a client of a backup server.
	 */
	public static boolean checkDevicesForClients(List devices) {
		return jdbc().queryForInt("SELECT COUNT(*) FROM ent_bu_client_summary c WHERE " + ReporterUtils.getDeviceFilter(devices, "c.ClientDevId")) > 0;
	}

	/**
	 * The host names of the backup clients, indexed by the client's device id.
	 */
	public static String[] getBackupClientNames() {
		List<Map<String, Object>> rows = jdbc().queryForList("SELECT ClientDevId, MAX(clientName) clientName FROM ent_bu_client_summary"
				+ " WHERE ClientDevId >= 0 GROUP BY ClientDevId ORDER BY ClientDevId");
		String[] names = new String[rows.isEmpty() ? 0 : ((Number) rows.get(rows.size() - 1).get("ClientDevId")).intValue() + 1];
		for (Map<String, Object> row : rows)
			names[((Number) row.get("ClientDevId")).intValue()] = (String) row.get("clientName");
		return names;
	}

	/**
	 * The clients of the backup servers in the cycle starting at cycleStart: every client the
	 * servers back up, those that succeeded (also with warnings), failed, are running, and the
	 * rest, which did not run.
	 */
	public static BackupServerSummaryTemplate getClientSummary(List devices, long cycleStart) {
		String filter = ReporterUtils.getDeviceFilter(devices, "c.DeviceId");
		JdbcTemplate jdbcTemplate = jdbc();
		int numClients = jdbcTemplate.queryForInt("SELECT COUNT(DISTINCT c.ClientDevId) FROM ent_bu_client_summary c WHERE " + filter);
		Map<String, Object> row = jdbcTemplate.queryForMap("SELECT COUNT(DISTINCT IF(c.finalStatus IN ('Successful', 'Warning'), c.ClientDevId, NULL)) ok,"
				+ " COUNT(DISTINCT IF(c.finalStatus = 'Failed', c.ClientDevId, NULL)) failed, COUNT(DISTINCT IF(c.finalStatus = 'In Progress', c.ClientDevId, NULL)) running"
				+ " FROM ent_bu_client_summary c WHERE " + filter + " AND c.Time >= ? AND c.Time < ?", cycleStart, cycleStart + DAY);
		int ok = ((Number) row.get("ok")).intValue();
		int failed = ((Number) row.get("failed")).intValue();
		int running = ((Number) row.get("running")).intValue();
		return new BackupServerSummaryTemplate(numClients, ok, failed, running, Math.max(0, numClients - ok - failed - running), cycleStart);
	}

	/**
	 * The clients' final statuses and backed up amount over the 24 hours from start; type
	 * "Clients" takes the devices as backup clients, otherwise as backup servers.
	 */
	public static BackupClientTrendTemplate getClientTrendSummary(List devices, long start, String type) {
		String filter = ReporterUtils.getDeviceFilter(devices, "Clients".equals(type) ? "ClientDevId" : "DeviceId");
		Map<String, Object> row = jdbc().queryForMap("SELECT COALESCE(SUM(finalStatus = 'Successful'), 0) successful, COALESCE(SUM(finalStatus = 'Warning'), 0) warning,"
				+ " COALESCE(SUM(finalStatus = 'Failed'), 0) failed, COALESCE(SUM(finalStatus = 'Missed'), 0) missed,"
				+ " COALESCE(SUM(finalStatus = 'In Progress'), 0) inProgress, COALESCE(SUM(backedupAmount), 0) amount"
				+ " FROM ent_bu_client_summary WHERE " + filter + " AND Time >= ? AND Time < ?", start, start + DAY);
		BackupClientTrendTemplate trend = new BackupClientTrendTemplate();
		trend.setWindowStart(start);
		trend.setSuccessful(((Number) row.get("successful")).intValue());
		trend.setWarning(((Number) row.get("warning")).intValue());
		trend.setFailed(((Number) row.get("failed")).intValue());
		trend.setMissed(((Number) row.get("missed")).intValue());
		trend.setInProgress(((Number) row.get("inProgress")).intValue());
		trend.setBackedupAmount(((Number) row.get("amount")).doubleValue());
		return trend;
	}

	/**
	 * The start of the backup cycle (server setting backupStartTime) that the time falls in.
	 */
	public static long getCycleStartTime(long time) {
		Integer start = (Integer) new ServerSetupMetaData().getServerSetupParameterValue("backupStartTime");
		return cycleStart(time, start == null ? 0 : start.intValue(), TimeZone.getDefault());
	}

	/**
	 * The start of the device's backup cycle (its own window start and time zone, else the
	 * server's) that the time falls in.
	 */
	public static long getCycleStartTime(long time, int deviceId) {
		Device device = DeviceMetaData.getDevice(deviceId);
		try {
			return cycleStart(time, Integer.parseInt(device.getBackupWindowStartTime()), TimeZone.getTimeZone(device.getBackupServerTimeZoneId()));
		} catch (RuntimeException e) {
			LOG.debug("No backup window of device " + deviceId + ", using the server's: " + e);
			return getCycleStartTime(time);
		}
	}

	private static long cycleStart(long time, int militaryTime, TimeZone timeZone) {
		Calendar cal = Calendar.getInstance(timeZone);
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, militaryTime / 100);
		cal.set(Calendar.MINUTE, militaryTime % 100);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (cal.getTimeInMillis() > time)
			cal.add(Calendar.DATE, -1);
		return cal.getTimeInMillis();
	}

	/**
	 * The server's expected number of jobs per hour of the day: rows of {hour, minimum jobs,
	 * maximum jobs} (Integers).
	 */
	public static Object[][] getActivityThreshold(int deviceId) {
		List<Map<String, Object>> rows = jdbc().queryForList("SELECT hourOfDay, minJobs, maxJobs FROM bu_activity_thresholds WHERE DeviceId = ? ORDER BY hourOfDay",
				deviceId);
		Object[][] thresholds = new Object[rows.size()][];
		for (int i = 0; i < thresholds.length; i++) {
			Map<String, Object> row = rows.get(i);
			thresholds[i] = new Object[] { ((Number) row.get("hourOfDay")).intValue(), ((Number) row.get("minJobs")).intValue(),
					((Number) row.get("maxJobs")).intValue() };
		}
		return thresholds;
	}

	/**
	 * Per tape drive of the server in [start, end): busy and down time (ms), busy intervals and
	 * utilization (percent of the period busy), as Maps with drive, mediaServer, busyTime,
	 * downTime, busyCount and utilization; at most limit drives.
	 */
	public static List<Map<String, Object>> getBEXDriveUsageSummary(int deviceId, long start, long end, String sortField, String sortDirection, int limit) {
		String f = sortField == null ? "" : sortField.toLowerCase();
		String order = f.contains("media") ? "mediaServer" : f.contains("down") ? "downTime" : f.contains("count") ? "busyCount"
				: f.contains("busy") || f.contains("util") ? "busyTime" : "drive";
		String overlap = "(LEAST(endTime, ?) - GREATEST(startTime, ?))";
		return jdbc().queryForList("SELECT driveName drive, mediaServer, COALESCE(SUM(IF(status = 'Busy', " + overlap + ", 0)), 0) busyTime,"
				+ " COALESCE(SUM(IF(status = 'Down', " + overlap + ", 0)), 0) downTime, SUM(status = 'Busy') busyCount,"
				+ " COALESCE(SUM(IF(status = 'Busy', " + overlap + ", 0)), 0) * 100 / ? utilization FROM bu_drive_status"
				+ " WHERE DeviceId = ? AND startTime < ? AND endTime > ? GROUP BY driveName, mediaServer ORDER BY " + order + direction(sortDirection)
				+ " LIMIT ?", end, start, end, start, end, start, Math.max(1, end - start), deviceId, end, start, limit);
	}

	/**
	 * SQL condition on the job status (alias j): All, Active, Queued, Done, Successful (exit code
	 * 0), Partial (1) or Failed (above 1).
	 */
	private static String jobStatusFilter(String status, List<Object> args) {
		if (status == null || "All".equals(status) || status.length() == 0)
			return "";
		if ("Successful".equals(status))
			return " AND j.status = 'Done' AND j.exitCode = 0";
		if ("Partial".equals(status))
			return " AND j.status = 'Done' AND j.exitCode = 1";
		if ("Failed".equals(status))
			return " AND j.status = 'Done' AND j.exitCode > 1";
		args.add(status);
		return " AND j.status = ?";
	}

	/**
	 * The jobs of the devices still queued or running or started within timeLimit (ms) from now.
	 */
	private static String jobWindow(List devices, String timeLimit, List<Object> args) {
		args.add(System.currentTimeMillis() - Long.parseLong(timeLimit));
		return ReporterUtils.getDeviceFilter(devices, "j.DeviceId") + " AND (j.status <> 'Done' OR j.startTime >= ?)";
	}

	/**
	 * Per backup server (all of the devices, or only buServer, a device id): its jobs queued,
	 * active, done and failed, the amount backed up (KB) and the newest job start, as Maps with
	 * DeviceId, DeviceHostName, queued, active, done, failed, kilobytes and lastStartTime.
	 */
	public static List<Map<String, Object>> getBackupMonitorServers(List devices, String status, String timeLimit, String buServer, String sortField,
			String sortDirection) {
		List<Object> args = new ArrayList<Object>();
		String where = jobWindow(devices, timeLimit, args) + jobStatusFilter(status, args);
		if (buServer != null && !"All".equals(buServer)) {
			where += " AND j.DeviceId = ?";
			args.add(Integer.parseInt(buServer));
		}
		List<String> sortable = Arrays.asList("DeviceHostName", "queued", "active", "done", "failed", "kilobytes", "lastStartTime");
		return jdbc().queryForList("SELECT j.DeviceId, d.DeviceHostName, SUM(j.status = 'Queued') queued, SUM(j.status = 'Active') active,"
				+ " SUM(j.status = 'Done') done, SUM(j.status = 'Done' AND j.exitCode > 1) failed, COALESCE(SUM(j.kilobytes), 0) kilobytes,"
				+ " MAX(j.startTime) lastStartTime FROM bu_jobs j INNER JOIN devices d ON d.DeviceId = j.DeviceId WHERE " + where
				+ " GROUP BY j.DeviceId, d.DeviceHostName ORDER BY " + (sortable.contains(sortField) ? sortField : "DeviceHostName")
				+ direction(sortDirection), args.toArray());
	}

	/**
	 * Per backup server and job group (policy): its jobs, active jobs, failed jobs, amount (KB)
	 * and first start and last end, as Maps with DeviceId, DeviceHostName, groupName, jobs,
	 * active, failed, kilobytes, startTime and endTime.
	 */
	public static List<Map<String, Object>> getBackupMonitorJobsByGroup(List devices, String status, String timeLimit, String sortField,
			String sortDirection) {
		List<Object> args = new ArrayList<Object>();
		String where = jobWindow(devices, timeLimit, args) + jobStatusFilter(status, args);
		List<String> sortable = Arrays.asList("DeviceHostName", "groupName", "jobs", "active", "failed", "kilobytes", "startTime", "endTime");
		return jdbc().queryForList("SELECT j.DeviceId, d.DeviceHostName, j.groupName, COUNT(*) jobs, SUM(j.status = 'Active') active,"
				+ " SUM(j.status = 'Done' AND j.exitCode > 1) failed, COALESCE(SUM(j.kilobytes), 0) kilobytes, MIN(j.startTime) startTime,"
				+ " MAX(j.endTime) endTime FROM bu_jobs j INNER JOIN devices d ON d.DeviceId = j.DeviceId WHERE " + where
				+ " GROUP BY j.DeviceId, d.DeviceHostName, j.groupName ORDER BY " + (sortable.contains(sortField) ? sortField : "groupName")
				+ direction(sortDirection), args.toArray());
	}

	/**
	 * The jobs of the devices, of the job group and job id when given, as Maps with DeviceId,
	 * DeviceHostName, jobId, client, groupName, scheduleName, backupType, status, exitCode,
	 * message, startTime, endTime, kilobytes and files.
	 */
	public static List<Map<String, Object>> getBackupMonitorJobsByClient(List devices, String status, String timeLimit, String groupName,
			String sortField, String sortDirection, String jobId) {
		List<Object> args = new ArrayList<Object>();
		StringBuilder where = new StringBuilder(jobWindow(devices, timeLimit, args)).append(jobStatusFilter(status, args));
		if (groupName != null) {
			where.append(" AND j.groupName = ?");
			args.add(groupName);
		}
		if (jobId != null && jobId.length() > 0 && !"null".equals(jobId)) {
			where.append(" AND j.jobId = ?");
			args.add(jobId);
		}
		List<String> sortable = Arrays.asList("DeviceHostName", "jobId", "client", "groupName", "scheduleName", "backupType", "status", "exitCode",
				"startTime", "endTime", "kilobytes", "files");
		return jdbc().queryForList("SELECT j.DeviceId, d.DeviceHostName, j.jobId, j.clientName client, j.groupName, j.scheduleName, j.backupType,"
				+ " j.status, j.exitCode, s.message, j.startTime, j.endTime, j.kilobytes, j.files FROM bu_jobs j INNER JOIN devices d ON d.DeviceId = j.DeviceId"
				+ " LEFT JOIN nbu_status_codes s ON s.exitCode = j.exitCode WHERE " + where + " ORDER BY "
				+ (sortable.contains(sortField) ? sortField : "client") + direction(sortDirection), args.toArray());
	}

	private static boolean given(String value) {
		return value != null && value.length() > 0 && !"null".equals(value);
	}

	/**
	 * The server's failed jobs (exit code not 0) started in [start, end), newest first, at most
	 * numErrors: of the client when clientName is given, of the job group when group is given,
	 * of the clients of the backup client group when groupName is given. Maps with jobId, client,
	 * groupName, scheduleName, backupType, exitCode, message, action, startTime, endTime.
	 */
	public static List<Map<String, Object>> getBackupExceptions(int deviceId, String clientName, String group, String groupName, long start, long end,
			int numErrors) {
		List<Object> args = new ArrayList<Object>();
		args.add(deviceId);
		args.add(start);
		args.add(end);
		StringBuilder where = new StringBuilder("j.DeviceId = ? AND j.startTime >= ? AND j.startTime < ? AND j.exitCode <> 0");
		if (given(clientName)) {
			where.append(" AND j.clientName = ?");
			args.add(clientName);
		}
		if (given(group)) {
			where.append(" AND j.groupName = ?");
			args.add(group);
		}
		if (given(groupName)) {
			where.append(" AND j.ClientDevId IN (SELECT b.DeviceId FROM device_to_backupgroups b INNER JOIN groups g ON g.groupId = b.GroupId WHERE g.groupName = ?)");
			args.add(groupName);
		}
		args.add(numErrors);
		return jdbc().queryForList("SELECT j.jobId, j.clientName client, j.groupName, j.scheduleName, j.backupType, j.exitCode, s.message, s.action,"
				+ " j.startTime, j.endTime FROM bu_jobs j LEFT JOIN nbu_status_codes s ON s.exitCode = j.exitCode WHERE " + where
				+ " ORDER BY j.startTime DESC LIMIT ?", args.toArray());
	}

	/**
	 * The rows of the backup dashboard for the last days (the last one today's cycle): per backup
	 * client group ("clientGroup") or client of the groups (groupIds, comma separated, and their
	 * client sub groups), a Map with id, name, group and days, a List of cells (Maps with day, the
	 * number of days back, date, status Successful, Failed or None, and icon).
	 */
	public static DataObject getClientDailySummary(String level, int days, String groupIds, String contextPath) {
		boolean groups = "clientGroup".equals(level);
		String ids = groupIds.replaceAll("[^0-9,]", "");
		if (ids.length() == 0)
			ids = "-1";
		long today = getCycleStartTime(System.currentTimeMillis());
		Map<Integer, Map<String, Object>> rows = new LinkedHashMap<Integer, Map<String, Object>>();
		SimpleDateFormat df = new SimpleDateFormat("EEE MM/dd");
		for (int i = days - 1; i >= 0; i--) {
			long start = today - i * DAY;
			List<Map<String, Object>> statuses = jdbc().queryForList("SELECT " + (groups ? "g.groupId id, g.groupName name, g.groupName grp"
					: "c.ClientDevId id, MAX(c.clientName) name, MAX(g.groupName) grp") + ", SUM(c.finalStatus IN ('Failed', 'Missed')) failures"
					+ " FROM ent_bu_client_summary c INNER JOIN device_to_backupgroups b ON b.DeviceId = c.ClientDevId INNER JOIN groups g ON g.groupId = b.GroupId"
					+ " WHERE (g.groupId IN (" + ids + ") OR g.SuperGroupId IN (" + ids + ")) AND c.Time >= ? AND c.Time < ? AND c.finalStatus <> 'InActive'"
					+ " GROUP BY " + (groups ? "g.groupId, g.groupName" : "c.ClientDevId") + " ORDER BY name", start, start + DAY);
			for (Map<String, Object> status : statuses) {
				Integer id = ((Number) status.get("id")).intValue();
				Map<String, Object> row = rows.get(id);
				if (row == null) {
					row = new HashMap<String, Object>();
					row.put("id", id);
					row.put("name", status.get("name"));
					row.put("group", status.get("grp"));
					List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
					for (int k = days - 1; k >= 0; k--)
						cells.add(cell(k, df.format(new Date(today - k * DAY)), "None", contextPath));
					row.put("days", cells);
					rows.put(id, row);
				}
				boolean failed = ((Number) status.get("failures")).intValue() > 0;
				((List<Map<String, Object>>) row.get("days")).set(days - 1 - i, cell(i, df.format(new Date(start)), failed ? "Failed" : "Successful",
						contextPath));
			}
		}
		return new DataObject(new ArrayList<Map<String, Object>>(rows.values()));
	}

	private static Map<String, Object> cell(int day, String date, String status, String contextPath) {
		Map<String, Object> cell = new HashMap<String, Object>();
		cell.put("day", day);
		cell.put("date", date);
		cell.put("status", status);
		cell.put("icon", contextPath + "/images/" + ("Failed".equals(status) ? "rt_error_dot.gif" : "None".equals(status) ? "rt_unknown_dot.gif" : "rt_normal_dot.gif"));
		return cell;
	}

	/**
	 * The client backups of the cycle day days back, of the clients of the backup client group
	 * ("clientGroup") or of the client, as the JSON a YUI DataSource reads ({"ResultSet":
	 * {"Result": [...]}}, fields client, group, status, ClickUrl, startTimeLong, startTimeString,
	 * endTimeLong, endTimeString, amountMb).
	 */
	public static String getClientActivityForDay(String level, int id, int day, String contextPath) {
		long start = getCycleStartTime(System.currentTimeMillis()) - day * DAY;
		String filter = "clientGroup".equals(level) ? "c.ClientDevId IN (SELECT DeviceId FROM device_to_backupgroups WHERE GroupId = ?)" : "c.ClientDevId = ?";
		List<Map<String, Object>> rows = jdbc().queryForList("SELECT c.ClientDevId, c.clientName, (SELECT MAX(g.groupName) FROM device_to_backupgroups b"
				+ " INNER JOIN groups g ON g.groupId = b.GroupId WHERE b.DeviceId = c.ClientDevId) groupName, c.finalStatus, c.clientStartTime, c.clientEndTime,"
				+ " c.backedupAmount FROM ent_bu_client_summary c WHERE " + filter + " AND c.Time >= ? AND c.Time < ? ORDER BY c.clientStartTime",
				id, start, start + DAY);
		JSONArray result = new JSONArray();
		for (Map<String, Object> row : rows) {
			long startTime = ((Number) row.get("clientStartTime")).longValue();
			long endTime = ((Number) row.get("clientEndTime")).longValue();
			JSONObject o = new JSONObject();
			o.put("client", row.get("clientName"));
			o.put("group", row.get("groupName"));
			o.put("status", row.get("finalStatus"));
			o.put("ClickUrl", contextPath + "/ConsoleBackupClientServlet?DeviceId=" + row.get("ClientDevId"));
			o.put("startTimeLong", startTime);
			o.put("startTimeString", startTime > 0 ? TimeUtils.convertToDateTime(startTime) : "");
			o.put("endTimeLong", endTime);
			o.put("endTimeString", endTime > 0 ? TimeUtils.convertToDateTime(endTime) : "");
			o.put("amountMb", ((Number) row.get("backedupAmount")).doubleValue());
			result.add(o);
		}
		JSONObject resultSet = new JSONObject();
		resultSet.put("Result", result);
		JSONObject json = new JSONObject();
		json.put("ResultSet", resultSet);
		return json.toString();
	}

	/**
	 * The NetWorker save sets of the servers completed in [start, end), of the status unless it
	 * is empty, as Maps with DeviceId, ssid, clientName, saveSetName, level, status, sizeKB,
	 * files, saveTime, completedTime, volume and pool.
	 */
	public static List<Map<String, Object>> getLegatoSaveSets(List devices, String status, long start, long end) {
		List<Object> args = new ArrayList<Object>();
		args.add(start);
		args.add(end);
		String statusFilter = "";
		if (status != null && status.length() > 0) {
			statusFilter = " AND s.status = ?";
			args.add(status);
		}
		return jdbc().queryForList("SELECT s.DeviceId, s.ssid, s.clientName, s.saveSetName, s.level, s.status, s.sizeKB, s.files, s.saveTime, s.completedTime,"
				+ " s.volume, s.pool FROM legato_savesets s WHERE " + ReporterUtils.getDeviceFilter(devices, "s.DeviceId")
				+ " AND s.completedTime >= ? AND s.completedTime < ?" + statusFilter + " ORDER BY s.completedTime DESC", args.toArray());
	}

	/**
	 * The NetWorker server's volumes marked suspect or bad, as Maps with volumeName, pool,
	 * location, mediaType and status.
	 */
	public static List<Map<String, Object>> getLegatoBadTapes(int deviceId) {
		return jdbc().queryForList("SELECT volumeName, pool, location, mediaType, status FROM legato_volumes WHERE DeviceId = ? AND status IN ('suspect', 'bad')"
				+ " ORDER BY volumeName", deviceId);
	}

	/**
	 * The NetWorker server's devices: {enabled, not enabled}.
	 */
	public static int[] getLegatoDevices(int deviceId) {
		Map<String, Object> row = jdbc().queryForMap("SELECT COALESCE(SUM(enabled = 'Yes'), 0) enabled, COALESCE(SUM(enabled <> 'Yes'), 0) disabled"
				+ " FROM legato_devices WHERE DeviceId = ?", deviceId);
		return new int[] { ((Number) row.get("enabled")).intValue(), ((Number) row.get("disabled")).intValue() };
	}

	/**
	 * The number of the NetWorker server's devices that need cleaning.
	 */
	public static int getLegatoCleanRequired(int deviceId) {
		return jdbc().queryForInt("SELECT COUNT(*) FROM legato_devices WHERE DeviceId = ? AND cleaningRequired = 1", deviceId);
	}

	/**
	 * The TSM server's nodes as Maps with nodeName and nodeType (FS or DB).
	 */
	public static List<Map<String, Object>> getTSMNodes(int deviceId) {
		return jdbc().queryForList("SELECT nodeName, nodeType FROM tsm_nodes WHERE DeviceId = ? ORDER BY nodeType, nodeName", deviceId);
	}

	public static boolean isNodeAvialable(int deviceId) {
		return jdbc().queryForInt("SELECT COUNT(*) FROM tsm_nodes WHERE DeviceId = ?", deviceId) > 0;
	}

	/**
	 * The TSM server's associations: database node to the file system node it belongs to.
	 */
	public static Map<String, String> getTSMAssociation(int deviceId) {
		Map<String, String> associations = new LinkedHashMap<String, String>();
		for (Map<String, Object> row : jdbc().queryForList("SELECT dbNode, fsNode FROM tsm_node_associations WHERE DeviceId = ? ORDER BY dbNode", deviceId))
			associations.put((String) row.get("dbNode"), (String) row.get("fsNode"));
		return associations;
	}

	/**
	 * Associates the database node with the file system node (replacing its former one).
	 */
	public static void addTSMAssociation(String fsNode, String dbNode, int deviceId) {
		jdbc().update("REPLACE INTO tsm_node_associations (DeviceId, dbNode, fsNode) VALUES (?, ?, ?)", deviceId, dbNode, fsNode);
	}

	public static void deleteTSMAssociation(String fsNode, String dbNode, int deviceId) {
		jdbc().update("DELETE FROM tsm_node_associations WHERE DeviceId = ? AND fsNode = ? AND dbNode = ?", deviceId, fsNode, dbNode);
	}
}
