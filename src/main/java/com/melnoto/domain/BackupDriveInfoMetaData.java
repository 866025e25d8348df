package com.melnoto.domain;

import com.melnoto.chart.jfree.datasetobj.TapeDriveUtilDataObj;
import com.melnoto.domain.reporter.data.DataObject;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.jdbc.core.RowMapper;

/**
 * Tape drive status intervals of the backup servers (bu_drive_status: the master server's
 * DeviceId, media server, drive, status Busy/Up/Down, start and end time, jobs run).
 */
public class BackupDriveInfoMetaData {

	private static final int DAYS = 7;

	/** Milliseconds from midnight to a military time (e.g. 2030 = 20:30). */
	private static long militaryOffset(Integer militaryTime) {
		return (militaryTime.intValue() / 100) * 3600000L + (militaryTime.intValue() % 100) * 60000L;
	}

	private static String groupColumn(String level) {
		return "MediaServer".equals(level) ? "s.mediaServer" : "d.DeviceHostName";
	}

	/**
	 * One row per master or media server (level) with the drive status of each of the seven days
	 * from startDay, in the backup window ("BW") or over the whole day: Busy when a drive was busy,
	 * else Down when a drive was down, else Up.
	 */
	public static DataObject getDriveDailySummary(String level, String timerange, Calendar startDay, String contextPath) {
		Calendar day = (Calendar) startDay.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long openOffset = 0;
		long closeOffset = 86400000L;
		if ("BW".equals(timerange)) {
			ServerSetupMetaData setup = new ServerSetupMetaData();
			openOffset = militaryOffset((Integer) setup.getServerSetupParameterValue("backupStartTime"));
			closeOffset = militaryOffset((Integer) setup.getServerSetupParameterValue("backupEndTime"));
			if (closeOffset <= openOffset) {
				openOffset -= 86400000L;
			}
		}
		String group = groupColumn(level);
		Map rows = new LinkedHashMap();
		SimpleDateFormat df = new SimpleDateFormat("yy EEE MM/dd");
		for (int i = 0; i < DAYS; i++, day.add(Calendar.DATE, 1)) {
			long start = day.getTimeInMillis() + openOffset;
			long end = day.getTimeInMillis() + closeOffset;
			List statuses = SpringApplicationContext.createJdbcTemplate().queryForList("SELECT " + group
					+ " AS name, MAX(s.status = 'Busy') AS busy, MAX(s.status = 'Down') AS down"
					+ " FROM bu_drive_status s INNER JOIN devices d ON d.DeviceId = s.DeviceId"
					+ " WHERE s.startTime < ? AND s.endTime > ? GROUP BY " + group + " ORDER BY " + group,
					new Object[] { end, start });
			for (Iterator it = statuses.iterator(); it.hasNext();) {
				Map status = (Map) it.next();
				String name = (String) status.get("name");
				Map row = (Map) rows.get(name);
				if (row == null) {
					row = new HashMap();
					row.put("name", name);
					row.put("days", new ArrayList(Arrays.asList(new Object[DAYS])));
					rows.put(name, row);
				}
				boolean busy = ((Number) status.get("busy")).intValue() == 1;
				boolean down = ((Number) status.get("down")).intValue() == 1;
				Map cell = new HashMap();
				cell.put("status", busy ? "Busy" : down ? "Down" : "Up");
				cell.put("icon", contextPath + "/images/" + (busy ? "rt_normal_dot.gif" : down ? "rt_error_dot.gif" : "rt_unknown_dot.gif"));
				cell.put("day", df.format(day.getTime()));
				((List) row.get("days")).set(i, cell);
			}
		}
		return new DataObject(new ArrayList(rows.values()));
	}

	/**
	 * The status intervals between startTime and endTime of the drives of the servers named in
	 * idstring (comma separated; master server host names or media server names by level). Each
	 * drive gets its own statusIndex, in order of drive name.
	 */
	public static List generateDriveUtilChart(final long startTime, final long endTime, String level, String idstring) {
		List names = idstring == null ? new ArrayList() : Arrays.asList(idstring.split(","));
		final Map driveIndex = new HashMap();
		if (names.isEmpty()) {
			return new ArrayList();
		}
		List args = new ArrayList();
		StringBuilder marks = new StringBuilder();
		for (Iterator it = names.iterator(); it.hasNext();) {
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(((String) it.next()).trim());
		}
		args.add(endTime);
		args.add(startTime);
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT s.driveName, s.mediaServer, s.status, s.jobs, s.startTime, s.endTime, " + groupColumn(level) + " FROM bu_drive_status s"
						+ " INNER JOIN devices d ON d.DeviceId = s.DeviceId WHERE " + groupColumn(level) + " IN (" + marks + ")"
						+ " AND s.startTime < ? AND s.endTime > ? ORDER BY s.driveName, " + groupColumn(level) + ", s.startTime",
				args.toArray(), new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						String drive = rs.getString(1);
						List key = Arrays.asList(new Object[] { drive, rs.getString(7) });
						Integer index = (Integer) driveIndex.get(key);
						if (index == null) {
							index = new Integer(driveIndex.size());
							driveIndex.put(key, index);
						}
						return new TapeDriveUtilDataObj(index.intValue(), drive, rs.getString(2), rs.getString(3),
								rs.getString(4), Math.max(rs.getLong(5), startTime), Math.min(rs.getLong(6), endTime));
					}
				});
	}

	/**
	 * JSON with the drive name and the bu_jobs rows (jobId, client, policy, status, size in KB) of
	 * the jobs (comma separated in jobs) it ran on the servers that have a drive of that name.
	 */
	public static String getTapeDriveDetails(String tapeDrive, String jobs) {
		JSONObject details = new JSONObject();
		details.put("tapeDrive", tapeDrive);
		List args = new ArrayList();
		StringBuilder marks = new StringBuilder();
		if (jobs != null) {
			for (Iterator it = Arrays.asList(jobs.split(",")).iterator(); it.hasNext();) {
				String job = ((String) it.next()).trim();
				if (job.length() > 0) {
					marks.append(marks.length() == 0 ? "?" : ", ?");
					args.add(job);
				}
			}
		}
		args.add(tapeDrive);
		details.put("jobs", marks.length() == 0 ? new JSONArray() : JSONArray.fromObject(SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT j.jobId, j.clientName AS client, j.groupName AS policy, j.status, j.kilobytes AS size FROM bu_jobs j WHERE j.jobId IN ("
						+ marks + ") AND j.DeviceId IN (SELECT s.DeviceId FROM bu_drive_status s WHERE s.driveName = ?) ORDER BY j.jobId",
				args.toArray())));
		return details.toString();
	}
}
