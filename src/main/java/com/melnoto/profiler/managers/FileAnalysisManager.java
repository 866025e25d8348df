package com.melnoto.profiler.managers;

import com.melnoto.profiler.domain.EntFileAgeCatCurrent;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.TimeUtils;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Gives the file analysis target console the data of one target (file system or share) of a
 * device.
 */
public class FileAnalysisManager {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** @return groupId to groupName of the groups the device belongs to */
	public Map groupDetailsOfTarget(int deviceId, String targetName) {
		final Map groups = new LinkedHashMap();
		SpringApplicationContext.createJdbcTemplate().query("SELECT g.groupId, g.groupName FROM groups g"
				+ " INNER JOIN devicetogroups dg ON dg.groupId = g.groupId WHERE dg.deviceId = ? ORDER BY g.groupName",
				new Object[] { deviceId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						groups.put(Integer.valueOf(rs.getInt(1)), rs.getString(2));
						return null;
					}
				});
		return groups;
	}

	/** @return the EntFileAgeCatCurrent rows of the target */
	public List fileAgeCatDetailsOfTarget(int deviceId, String targetName) {
		return SpringApplicationContext.createJdbcTemplate().query("SELECT * FROM ent_file_age_cat_current WHERE deviceId = ? AND FileSystemId = ?",
				new Object[] { deviceId, targetName }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						EntFileAgeCatCurrent c = new EntFileAgeCatCurrent();
						c.setDeviceId(rs.getInt("deviceId"));
						c.setFileSystemId(rs.getString("FileSystemId"));
						c.setTargetType(rs.getInt("targetType"));
						c.setDirCount(getLong(rs, "dirCount"));
						c.setAccessCount1(getLong(rs, "accessCount1"));
						c.setAccessCount2(getLong(rs, "accessCount2"));
						c.setAccessCount3(getLong(rs, "accessCount3"));
						c.setAccessCount4(getLong(rs, "accessCount4"));
						c.setAccessCount5(getLong(rs, "accessCount5"));
						c.setAccessCount6(getLong(rs, "accessCount6"));
						c.setAccessCat1(getLong(rs, "accessCat1"));
						c.setAccessCat2(getLong(rs, "accessCat2"));
						c.setAccessCat3(getLong(rs, "accessCat3"));
						c.setAccessCat4(getLong(rs, "accessCat4"));
						c.setAccessCat5(getLong(rs, "accessCat5"));
						c.setAccessCat6(getLong(rs, "accessCat6"));
						c.setModCount1(getLong(rs, "modCount1"));
						c.setModCount2(getLong(rs, "modCount2"));
						c.setModCount3(getLong(rs, "modCount3"));
						c.setModCount4(getLong(rs, "modCount4"));
						c.setModCount5(getLong(rs, "modCount5"));
						c.setModCount6(getLong(rs, "modCount6"));
						c.setModCat1(getLong(rs, "modCat1"));
						c.setModCat2(getLong(rs, "modCat2"));
						c.setModCat3(getLong(rs, "modCat3"));
						c.setModCat4(getLong(rs, "modCat4"));
						c.setModCat5(getLong(rs, "modCat5"));
						c.setModCat6(getLong(rs, "modCat6"));
						return c;
					}
				});
	}

	private static Long getLong(ResultSet rs, String column) throws SQLException {
		long v = rs.getLong(column);
		return rs.wasNull() ? null : Long.valueOf(v);
	}

	/**
	 * @return last scan time (formatted), proxy host name and proxy device id of the target's
	 *         latest scan; empty when it was never scanned
	 */
	public List lastScanDetailsOfTarget(int deviceId, String targetName, int targetType) {
		List rows = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT e.Time, d.DeviceHostName AS hostName, e.ProxyDeviceId FROM ent_user_file_analysis e LEFT JOIN devices d ON d.deviceId = e.ProxyDeviceId"
						+ " WHERE e.DeviceId = ? AND e.dkFileSystemId = ? ORDER BY e.Time DESC LIMIT 1", deviceId, targetName);
		List details = new ArrayList();
		if (!rows.isEmpty()) {
			Map row = (Map) rows.get(0);
			details.add(TimeUtils.convertToDateTime(((Number) row.get("Time")).longValue(), true));
			details.add(row.get("hostName") == null ? "N/A" : (String) row.get("hostName"));
			details.add(Integer.valueOf(row.get("ProxyDeviceId") == null ? 0 : ((Number) row.get("ProxyDeviceId")).intValue()));
		}
		return details;
	}

	/**
	 * @return Object[] {day (ms) as BigInteger, size in MB as Double} of the file system for the
	 *         last thirty days, as FileSystemHistoryTag reads them
	 */
	public List thirtyDaysHistoryForFileSystem(int deviceId, String targetName) {
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT UNIX_TIMESTAMP(FROM_DAYS(TO_DAYS(FROM_UNIXTIME(Time/1000)))) * 1000 AS day, (SUM(SizeBytes)/1024)/1024 AS size"
						+ " FROM ent_user_file_analysis WHERE DeviceId = ? AND dkFileSystemId = ? AND Time >= ? GROUP BY day ORDER BY day",
				new Object[] { deviceId, targetName, System.currentTimeMillis() - 30 * DAY }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Object[] { BigInteger.valueOf(rs.getLong(1)), Double.valueOf(rs.getDouble(2)) };
					}
				});
	}

	/**
	 * @return Object[] {time (ms), size in bytes}, both BigInteger, of each scan of the share
	 *         target in the last thirty days, as FileSystemHistoryTag reads them
	 */
	public List thirtyDaysHistoryForTarget(int deviceId, int targetType, String targetName) {
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT Time AS day, SUM(SizeBytes) AS size FROM ent_user_file_analysis"
						+ " WHERE DeviceId = ? AND dkFileSystemId = ? AND targetType = ? AND Time >= ? GROUP BY Time ORDER BY Time",
				new Object[] { deviceId, targetName, targetType, System.currentTimeMillis() - 30 * DAY }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Object[] { BigInteger.valueOf(rs.getLong(1)), BigInteger.valueOf(rs.getLong(2)) };
					}
				});
	}

	/** @return the ten file types using the most space in the target's latest scan */
	public List topTenFileTypesInfo(int deviceId, int targetType, String targetName) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT dkFileTypeName AS fileType, COUNT(*) AS fileCount, (SUM(SizeBytes)/1024)/1024 AS size FROM ent_user_file_analysis_current"
						+ " WHERE DeviceId = ? AND dkFileSystemId = ? GROUP BY dkFileTypeName ORDER BY size DESC LIMIT 10",
				deviceId, targetName);
	}

	/** @return the ten owners using the most space in the target's latest scan */
	public List topTenUsersInfo(int deviceId, int targetType, String targetName) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT dkCommonName AS userName, COUNT(*) AS fileCount, (SUM(SizeBytes)/1024)/1024 AS size FROM ent_user_file_analysis_current"
						+ " WHERE DeviceId = ? AND dkFileSystemId = ? GROUP BY dkCommonName ORDER BY size DESC LIMIT 10",
				deviceId, targetName);
	}

	/** @return per file rule the number and size in MB of the target's files it selected */
	public List fileRuleSummaryForTarget(int deviceId, int targetType, String targetName) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT r.ruleId, r.ruleName, COUNT(*) AS fileCount, (SUM(f.sizeBytes)/1024)/1024 AS size FROM ent_rules_files f"
						+ " INNER JOIN sys_rules r ON r.ruleId = f.ruleId WHERE f.DeviceId = ? AND f.tlDirName = ? GROUP BY r.ruleId, r.ruleName ORDER BY r.ruleName",
				deviceId, targetName);
	}
}
