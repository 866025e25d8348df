package com.melnoto.profiler.managers;

import com.melnoto.domain.HpPolyServeVolumeUsageTemplate;
import com.melnoto.profiler.domain.EntHostDiskUsageCurrent;
import com.melnoto.profiler.domain.EntHostDiskUsageCurrentId;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the collected data of HP PolyServe clusters for their console page.
 */
public class HpPolyServeManager {

	/**
	 * @return total, used and free MB of the cluster's file systems
	 */
	public HpPolyServeVolumeUsageTemplate getVolumeUsage(Integer deviceId) {
		double[] usage = getFileSystemUsage(deviceId);
		return new HpPolyServeVolumeUsageTemplate(usage[0], usage[1], usage[2]);
	}

	/**
	 * @return the ten fullest file systems of the cluster (EntHostDiskUsageCurrent)
	 */
	public List getTopTenVolumesList(Integer deviceId) {
		return getTopTenFileSystems(deviceId);
	}

	/**
	 * @return number of volumes, their fragments and their size in MB, as text
	 */
	public String[] getTotalVolumesInfo(Integer deviceId) {
		return countVolumes(deviceId, 0);
	}

	/**
	 * @return number of dynamic volumes, their fragments and their size in MB, as text
	 */
	public String[] getTotalDynVolumesInfo(Integer deviceId) {
		return countVolumes(deviceId, 1);
	}

	/**
	 * @return number of disks, the number of them imported into the cluster and their size in MB, as text
	 */
	public String[] getTotalDisksInfo(Integer deviceId) {
		return (String[]) SpringApplicationContext.createJdbcTemplate().queryForObject(
				"SELECT COUNT(*), COALESCE(SUM(Imported), 0), COALESCE(SUM(SizeMB), 0) FROM hp_polyserve_disks WHERE DeviceId = ?",
				new Object[] {deviceId}, STRINGS);
	}

	private String[] countVolumes(Integer deviceId, int dynamic) {
		return (String[]) SpringApplicationContext.createJdbcTemplate().queryForObject(
				"SELECT COUNT(*), COALESCE(SUM(Fragments), 0), COALESCE(SUM(SizeMB), 0) FROM hp_polyserve_volumes WHERE DeviceId = ? AND IsDynamic = ?",
				new Object[] {deviceId, new Integer(dynamic)}, STRINGS);
	}

	private static final RowMapper STRINGS = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new String[] {rs.getString(1), rs.getString(2), rs.getString(3)};
		}
	};

	/**
	 * Sums free, used and total MB of the device's file systems in ent_host_disk_usage_current.
	 *
	 * @return {total, used, free}
	 */
	static double[] getFileSystemUsage(Integer deviceId) {
		return (double[]) SpringApplicationContext.createJdbcTemplate().queryForObject(
				"SELECT COALESCE(SUM(TotalMB), 0), COALESCE(SUM(UsedMB), 0), COALESCE(SUM(FreeMB), 0) FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = 'FS'",
				new Object[] {deviceId}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new double[] {rs.getDouble(1), rs.getDouble(2), rs.getDouble(3)};
					}
				});
	}

	/**
	 * @return the device's ten fullest file systems of ent_host_disk_usage_current, fullest first
	 */
	static List getTopTenFileSystems(Integer deviceId) {
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT DeviceId, FileSystemId, spType, Time, FreeMB, UsedMB, TotalMB FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = 'FS' ORDER BY UsedMB/TotalMB DESC LIMIT 10",
				new Object[] {deviceId}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						EntHostDiskUsageCurrentId id = new EntHostDiskUsageCurrentId();
						id.setDeviceId(rs.getInt(1));
						id.setFileSystemId(rs.getString(2));
						id.setSpType(rs.getString(3));
						EntHostDiskUsageCurrent row = new EntHostDiskUsageCurrent();
						row.setId(id);
						row.setTime(rs.getLong(4));
						row.setFreeMb(rs.getDouble(5));
						row.setUsedMb(rs.getDouble(6));
						row.setTotalMb(rs.getDouble(7));
						return row;
					}
				});
	}
}
