package com.melnoto.profiler.managers;

import com.melnoto.spring.SpringApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the volumes, SnapDiff changes and SnapMirror relationships collected from NetApp filers.
 * Lists for a user cover the filers that DeviceManager.getDevicesForUser gives the user.
 */
public class NetAppFilerManager {

	private static final String FILER_ROLE = "osRoleGeneralNetappOrClone";

	private static final List VOL_CHANGE_COLUMNS = Arrays.asList(new String[] {"DeviceHostName", "VolumeName",
			"BaseSnapshot", "DiffSnapshot", "StartTime", "EndTime", "FilesAdded", "FilesDeleted", "FilesModified", "ChangedKB"});

	private static final List FILE_CHANGE_COLUMNS = Arrays.asList(new String[] {"FileName", "ChangeType", "FileSizeKB",
			"Owner", "Time"});

	private static final List SNAPMIRROR_COLUMNS = Arrays.asList(new String[] {"DeviceHostName", "Source", "Destination",
			"Status", "State", "LagSeconds", "LastTransferSizeKB", "LastTransferDuration", "Time"});

	/**
	 * @param deviceId a filer id, or -1 for all of the user's filers (of the group unless groupId is -1)
	 * @return the volume names (String) of the filers
	 */
	public List getFilerVolumes(int userId, int groupId, int deviceId) {
		List args = new ArrayList();
		String in = filerIn(userId, groupId, deviceId, args);
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT fileSystemId FROM netapp_volumes_to_aggregates_current WHERE DeviceId IN (" + in
						+ ") AND instr(fileSystemId, '/.snapshot') = 0 ORDER BY fileSystemId", args.toArray(), String.class);
	}

	public int getVolChangeSummaryCount(int userId, int groupId, int deviceId, long startTime, long endTime, String volumeName) {
		List args = new ArrayList();
		String where = volChangeWhere(userId, groupId, deviceId, startTime, endTime, volumeName, args);
		return SpringApplicationContext.createJdbcTemplate().queryForInt(
				"SELECT COUNT(*) FROM netapp_snapdiff_volume_changes v " + where, args.toArray());
	}

	/**
	 * @return one page of the volume changes found between snapshots taken within the time range, as rows
	 */
	public List getVolChangeSummary(int startIndex, int rowsPerPage, String sortBy, int userId, int groupId, int deviceId,
			int sortDir, long startTime, long endTime, String volumeName) {
		List args = new ArrayList();
		String where = volChangeWhere(userId, groupId, deviceId, startTime, endTime, volumeName, args);
		return page("SELECT v.DeviceId, d.DeviceHostName, v.VolumeName, v.BaseSnapshot, v.DiffSnapshot, v.StartTime, v.EndTime, "
				+ "v.FilesAdded, v.FilesDeleted, v.FilesModified, v.ChangedKB FROM netapp_snapdiff_volume_changes v "
				+ "INNER JOIN devices d ON v.DeviceId = d.DeviceId " + where, args,
				orderBy(sortBy, VOL_CHANGE_COLUMNS, "EndTime", sortDir), startIndex, rowsPerPage);
	}

	/**
	 * @return per change type, the number and size in KB of the files changed on the volume within the time range
	 */
	public List getChangedFilesSummary(int deviceId, String volumeName, long startTime, long endTime) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT ChangeType, COUNT(*) AS Files, COALESCE(SUM(FileSizeKB), 0) AS SizeKB FROM netapp_snapdiff_file_changes "
						+ "WHERE DeviceId = ? AND VolumeName = ? AND Time >= ? AND Time <= ? GROUP BY ChangeType ORDER BY ChangeType",
				new Object[] {new Integer(deviceId), volumeName, new Long(startTime), new Long(endTime)});
	}

	/**
	 * @return one page of the files changed on the volume within the time range, as rows
	 */
	public List getChangeDetails(int deviceId, String volumeName, long startTime, long endTime, int startIndex,
			int rowsPerPage, String sortBy, int sortDir) {
		List args = new ArrayList(Arrays.asList(new Object[] {new Integer(deviceId), volumeName, new Long(startTime), new Long(endTime)}));
		return page("SELECT FileName, ChangeType, FileSizeKB, Owner, Time FROM netapp_snapdiff_file_changes "
				+ "WHERE DeviceId = ? AND VolumeName = ? AND Time >= ? AND Time <= ?", args,
				orderBy(sortBy, FILE_CHANGE_COLUMNS, "FileName", sortDir), startIndex, rowsPerPage);
	}

	public int getChangeDetailsCount(int deviceId, String volumeName, long startTime, long endTime) {
		return SpringApplicationContext.createJdbcTemplate().queryForInt(
				"SELECT COUNT(*) FROM netapp_snapdiff_file_changes WHERE DeviceId = ? AND VolumeName = ? AND Time >= ? AND Time <= ?",
				new Object[] {new Integer(deviceId), volumeName, new Long(startTime), new Long(endTime)});
	}

	/**
	 * @return the SnapMirror states in use with the number of relationships in each (Status, Count)
	 */
	public List getSnapMirrorStatus() {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT Status, COUNT(*) AS Count FROM netapp_snapmirror_status GROUP BY Status ORDER BY Status");
	}

	public int getSnapMirrorRecordsCount(int userId, int groupId, int filerId, String status) {
		List args = new ArrayList();
		String where = snapMirrorWhere(userId, groupId, filerId, status, args);
		return SpringApplicationContext.createJdbcTemplate().queryForInt(
				"SELECT COUNT(*) FROM netapp_snapmirror_status s " + where, args.toArray());
	}

	/**
	 * @return one page of the SnapMirror relationships of the user's filers, as rows
	 */
	public List getSnapMirrorStatus(int startIndex, int rowsPerPage, String sortBy, int userId, int groupId, int filerId,
			int ascOrDescFlag, String status) {
		List args = new ArrayList();
		String where = snapMirrorWhere(userId, groupId, filerId, status, args);
		return page("SELECT s.DeviceId, d.DeviceHostName, s.Source, s.Destination, s.Status, s.State, s.LagSeconds, "
				+ "s.LastTransferSizeKB, s.LastTransferDuration, s.Time FROM netapp_snapmirror_status s "
				+ "INNER JOIN devices d ON s.DeviceId = d.DeviceId " + where, args,
				orderBy(sortBy, SNAPMIRROR_COLUMNS, "Source", ascOrDescFlag), startIndex, rowsPerPage);
	}

	/**
	 * @return the schedule entries of the SnapMirror relationship from source to destination on the filer
	 */
	public List getSnapMirrorScheduleDetails(String source, String destination, int deviceId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT Source, Destination, Minute, Hour, DayOfMonth, DayOfWeek, Options FROM netapp_snapmirror_schedule "
						+ "WHERE DeviceId = ? AND Source = ? AND Destination = ?",
				new Object[] {new Integer(deviceId), source, destination});
	}

	private String volChangeWhere(int userId, int groupId, int deviceId, long startTime, long endTime, String volumeName,
			List args) {
		String where = "WHERE v.DeviceId IN (" + filerIn(userId, groupId, deviceId, args) + ") AND v.EndTime >= ? AND v.EndTime <= ?";
		args.add(new Long(startTime));
		args.add(new Long(endTime));
		if (volumeName != null && volumeName.length() > 0 && !"ALL".equalsIgnoreCase(volumeName)) {
			where += " AND v.VolumeName = ?";
			args.add(volumeName);
		}
		return where;
	}

	private String snapMirrorWhere(int userId, int groupId, int filerId, String status, List args) {
		String where = "WHERE s.DeviceId IN (" + filerIn(userId, groupId, filerId, args) + ")";
		if (status != null && status.length() > 0 && !"ALL".equalsIgnoreCase(status)) {
			where += " AND s.Status = ?";
			args.add(status);
		}
		return where;
	}

	/**
	 * Adds the ids of the user's filers (only deviceId when it is one of them and not -1) to args.
	 *
	 * @return the matching "?" placeholders, or "-1" when the user has none
	 */
	private String filerIn(int userId, int groupId, int deviceId, List args) {
		List devices = ((DeviceManager) SpringApplicationContext.getBean("deviceManager")).getDevicesForUser(
				String.valueOf(userId), FILER_ROLE, groupId);
		StringBuffer in = new StringBuffer();
		for (Iterator iter = devices.iterator(); iter.hasNext();) {
			Object id = ((Object[]) iter.next())[0];
			if (deviceId == -1 || String.valueOf(deviceId).equals(String.valueOf(id))) {
				in.append(in.length() == 0 ? "?" : ", ?");
				args.add(id);
			}
		}
		return in.length() == 0 ? "-1" : in.toString();
	}

	private String orderBy(String sortBy, List columns, String defaultColumn, int sortDir) {
		String column = defaultColumn;
		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			String c = (String) iter.next();
			if (c.equalsIgnoreCase(sortBy)) {
				column = c;
			}
		}
		return " ORDER BY " + column + (sortDir == 0 ? " ASC" : " DESC");
	}

	private List page(String query, List args, String orderBy, int startIndex, int rowsPerPage) {
		args.add(new Integer(startIndex));
		args.add(new Integer(rowsPerPage));
		return SpringApplicationContext.createJdbcTemplate().queryForList(query + orderBy + " LIMIT ?, ?", args.toArray());
	}
}
