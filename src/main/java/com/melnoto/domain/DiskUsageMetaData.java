/*
 * Reads current disk usage rows from ent_host_disk_usage_current, with a JdbcTemplate taken from
 * SpringApplicationContext for each query, and maps the rows into DiskUsageByFileSystemTemplate,
 * SANGroupInfoTemplate or DiskUsageTemplate objects. The lookups pick an spType and append ORDER
 * BY and LIMIT text built by order and page, which only emit fixed column names and numbers, while
 * device ids and name prefixes go in as bound parameters. getDiskUsage and getDiskUsageByOs fetch
 * each device's full FS list, one query per device, and fold it into running totals through
 * addFileSystems. No state is kept between calls beyond the static mapper.
 */
package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Disk usage of hosts from ent_host_disk_usage_current (spType FS: file systems, Share: local
 * shares, SAN: SAN volumes, SANGroup: SAN groups).
 */
public class DiskUsageMetaData {

	/**
	 * Stateless, so one shared instance serves every query; it reads the columns by name, so any
	 * SELECT using it must return FileSystemId, TotalMB and UsedMB.
	 */
	private static final RowMapper FS_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new DiskUsageByFileSystemTemplate(rs.getString("FileSystemId"), rs.getDouble("TotalMB"), rs.getDouble("UsedMB"));
		}
	};

	private static String order(String orderBy, String orderDir) {
		// orderBy is matched ignoring case against three size columns, and anything else, null
		// included, sorts by FileSystemId; only "desc" in any case gives DESC. Example:
		// order("usedmb", "Desc") gives " ORDER BY UsedMB DESC", and order(null, null) gives "
		// ORDER BY FileSystemId ASC".
		String col = "UsedMB".equalsIgnoreCase(orderBy) ? "UsedMB" : "TotalMB".equalsIgnoreCase(orderBy) ? "TotalMB"
				: "FreeMB".equalsIgnoreCase(orderBy) ? "FreeMB" : "FileSystemId";
		return " ORDER BY " + col + ("DESC".equalsIgnoreCase(orderDir) ? " DESC" : " ASC");
	}

	private static String page(int pageNum, int rowsPerPage) {
		// Zero or negative rowsPerPage means no LIMIT and so all rows; a pageNum below 1 counts as
		// page 1. Example: page 3 with 20 rows gives " LIMIT 40, 20", in offset-then-count form.
		return rowsPerPage > 0 ? " LIMIT " + (Math.max(pageNum, 1) - 1) * rowsPerPage + ", " + rowsPerPage : "";
	}

	private static List usage(int deviceId, String spType, String order, int pageNum, int rowsPerPage) {
		// The order text is appended as is, so callers pass either order(...) or "" for rows in
		// whatever order the database returns.
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT FileSystemId, TotalMB, UsedMB FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = ?"
						+ order + page(pageNum, rowsPerPage), new Object[] { deviceId, spType }, FS_MAPPER);
	}

	/**
	 * The file systems of a device (DiskUsageByFileSystemTemplate), sorted and paged.
	 */
	public static List getDiskUsageForDevice(int deviceId, String orderBy, String orderDir, int pageNum, int rowsPerPage) {
		return usage(deviceId, "FS", order(orderBy, orderDir), pageNum, rowsPerPage);
	}

	/**
	 * The SAN volumes of a device, sorted and paged; category, when given, is the volume's name prefix.
	 */
	public static List getDiskUsageForSANDevice(Device device, String orderBy, String orderDir, int pageNum,
			int rowsPerPage, String category) {
		// A null category, or the text "null" in any case, means no filter, and the pattern "%"
		// then matches every non-null id; with a prefix such as "vol", "vol%" matches ids starting
		// with it, and any % or _ inside the category also acts as a LIKE wildcard.
		String prefix = category == null || category.equalsIgnoreCase("null") ? "" : category;
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT FileSystemId, TotalMB, UsedMB FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = 'SAN'"
						+ " AND FileSystemId LIKE ?" + order(orderBy, orderDir) + page(pageNum, rowsPerPage),
				new Object[] { device.getDeviceId(), prefix + "%" }, FS_MAPPER);
	}

	/**
	 * The local shares of a device, paged.
	 */
	public static List getShareUsageForDevice(int deviceId, int pageNum, int rowsPerPage) {
		// Shares have no caller-chosen sort; order(null, null) fixes it to FileSystemId ascending.
		return usage(deviceId, "Share", order(null, null), pageNum, rowsPerPage);
	}

	/**
	 * The ten fullest file systems of a device.
	 */
	public static List getTopTenFileSystems(int deviceId) {
		// Ranks by used fraction, not size, so a small file system at 90% comes before a large one
		// at 50%; a device with fewer than ten rows yields them all.
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT FileSystemId, TotalMB, UsedMB FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = 'FS'"
						+ " ORDER BY UsedMB/TotalMB DESC LIMIT 10", new Object[] { deviceId }, FS_MAPPER);
	}

	/**
	 * The SAN groups (SANGroupInfoTemplate) of the devices.
	 */
	public static List getSANGroupInfo(List devices) {
		List groups = new ArrayList();
		for (Iterator it = devices.iterator(); it.hasNext();) {
			// Final so the anonymous mapper below can capture it and stamp every row of this
			// device with its id.
			final int deviceId = ((Device) it.next()).getDeviceId();
			groups.addAll(SpringApplicationContext.createJdbcTemplate().query(
					"SELECT FileSystemId, TotalMB, UsedMB FROM ent_host_disk_usage_current WHERE DeviceId = ? AND spType = 'SANGroup'"
							+ " ORDER BY FileSystemId", new Object[] { deviceId }, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							// Columns are read by position, 1 to 3, so they must follow the SELECT
							// order FileSystemId, TotalMB, UsedMB.
							return new SANGroupInfoTemplate(deviceId, rs.getString(1), rs.getDouble(2), rs.getDouble(3));
						}
					}));
		}
		// Groups come out device by device in the order of the given list, each device's groups
		// sorted by id.
		return groups;
	}

	/**
	 * Used and free MB, host and file system counts of the devices' file systems.
	 */
	public static DiskUsageTemplate getDiskUsage(List devices) {
		DiskUsageTemplate usage = new DiskUsageTemplate();
		for (Iterator it = devices.iterator(); it.hasNext();) {
			// Empty order text and rowsPerPage 0 fetch all of the device's FS rows unsorted.
			List fs = usage(((Device) it.next()).getDeviceId(), "FS", "", 0, 0);
			addFileSystems(usage, fs);
		}
		return usage;
	}

	private static void addFileSystems(DiskUsageTemplate usage, List fileSystems) {
		// A device with no file-system rows is not counted as a host.
		if (fileSystems.isEmpty()) {
			return;
		}
		usage.setHosts(usage.getHosts() + 1);
		usage.setFileSystems(usage.getFileSystems() + fileSystems.size());
		for (Iterator it = fileSystems.iterator(); it.hasNext();) {
			DiskUsageByFileSystemTemplate fs = (DiskUsageByFileSystemTemplate) it.next();
			usage.setUsedMb(usage.getUsedMb() + fs.getUsedMb());
			// Free space adds up total minus used per file system. Example: rows of 100/40 and
			// 50/50 MB add 90 used and 60 free, with hosts up by 1 and file systems up by 2.
			usage.setFreeMb(usage.getFreeMb() + fs.getTotalMb() - fs.getUsedMb());
		}
	}

	/**
	 * Disk usage of the devices per operating system (one DiskUsageTemplate per os, with the
	 * forecast rows of its file systems); a device without an OS is left out.
	 */
	public static List getDiskUsageByOs(List devices) {
		// LinkedHashMap keeps each operating system in the order its first device appears, and
		// devices with equal os strings share one entry.
		Map byOs = new LinkedHashMap();
		for (Iterator it = devices.iterator(); it.hasNext();) {
			Device device = (Device) it.next();
			if (device.getOs() == null) {
				continue;
			}
			DiskUsageTemplate usage = (DiskUsageTemplate) byOs.get(device.getOs());
			if (usage == null) {
				usage = new DiskUsageTemplate();
				usage.setOs(device.getOs());
				usage.setConsoleForecastTemplates(new ArrayList());
				byOs.put(device.getOs(), usage);
			}
			// addFileSystems updates this operating system's totals, then the loop adds one
			// forecast row per file system of the same fetched list.
			List fileSystems = usage(device.getDeviceId(), "FS", "", 0, 0);
			addFileSystems(usage, fileSystems);
			for (Iterator fsIt = fileSystems.iterator(); fsIt.hasNext();) {
				DiskUsageByFileSystemTemplate fs = (DiskUsageByFileSystemTemplate) fsIt.next();
				ConsoleForecastTemplate cft = new ConsoleForecastTemplate();
				cft.setDeviceId(device.getDeviceId());
				cft.setHostName(device.getHostName());
				cft.setOs(device.getOs());
				cft.setFileSystemId(fs.getFileSystemId());
				cft.setUsedMb(fs.getUsedMb());
				cft.setFreeMb(fs.getTotalMb() - fs.getUsedMb());
				// Example: 25 MB used of 200 gives 12.5; a total of 0 or below gives 0 rather than
				// a division result.
				cft.setCurSize(fs.getTotalMb() > 0 ? (float) (fs.getUsedMb() / fs.getTotalMb() * 100) : 0f);
				usage.getConsoleForecastTemplates().add(cft);
			}
		}
		// A new list of the per-OS entries, in first-seen order.
		return new ArrayList(byOs.values());
	}
}
