package com.melnoto.profiler.managers;

import com.melnoto.domain.OsRoleMetaData;
import com.melnoto.model.StorageArray;
import com.melnoto.utils.license.LicenseUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * How the storage arrays' disks are licensed when this server is integrated with an Orion server:
 * by the Orion SRM licence (the arrays the Orion server records in orion_srm_licensed_arrays), by
 * this server's storage (STM) licence (the arrays monitored here, their disks in
 * storage_array_disks), or by both (shared: a monitored array whose identifier, agent setup
 * parameter 3108, is an SRM array's).
 */
public class LicenseManager {

	private static final int ARRAY_IDENTIFIER_PARAM = 3108;

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * @return the arrays licensed in SRM by serial number followed by identifier
	 */
	public Map<String, StorageArray> getLicensedArraysInSRM() {
		final Map<String, StorageArray> arrays = new HashMap<String, StorageArray>();
		jdbcTemplate.query("SELECT serialNumber, identifier, name FROM orion_srm_licensed_arrays", new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				StorageArray a = new StorageArray(rs.getString(1), rs.getString(2), rs.getString(3));
				arrays.put(a.getKey(), a);
			}
		});
		return arrays;
	}

	/**
	 * @return one row per array: arrayName, identifier, diskCount and allocation ("SRM", "STM" or
	 *         "Shared"), SRM-only arrays first
	 */
	private List<Map<String, Object>> allocations() {
		List<Map<String, Object>> srm = jdbcTemplate.queryForList("SELECT name arrayName, identifier, diskCount FROM orion_srm_licensed_arrays ORDER BY name");
		List osList = OsRoleMetaData.getOsListForRole("osRoleGeneralStorageArray");
		List<Object> args = new ArrayList<Object>(osList);
		args.add(0, Integer.valueOf(ARRAY_IDENTIFIER_PARAM));
		StringBuilder in = new StringBuilder("NULL");
		for (int i = 0; i < osList.size(); i++)
			in.append(",?");
		List<Map<String, Object>> local = jdbcTemplate.queryForList("SELECT d.DeviceHostName arrayName, v.deviceValue identifier, (SELECT COUNT(*)"
				+ " FROM storage_array_disks s WHERE s.deviceId = d.DeviceId) diskCount FROM devices d LEFT JOIN sp_agent_values v"
				+ " ON v.deviceId = d.DeviceId AND v.paramId = ? WHERE d.Retire <> 1 AND d.HostOS IN (" + in + ") ORDER BY d.DeviceHostName", args.toArray());
		Set<Object> srmIds = new HashSet<Object>();
		for (Map<String, Object> row : srm)
			srmIds.add(row.get("identifier"));
		Set<Object> localIds = new HashSet<Object>();
		for (Map<String, Object> row : local)
			localIds.add(row.get("identifier"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : srm)
			if (row.get("identifier") == null || !localIds.contains(row.get("identifier")))
				rows.add(allocation(row, "SRM"));
		for (Map<String, Object> row : local)
			rows.add(allocation(row, row.get("identifier") != null && srmIds.contains(row.get("identifier")) ? "Shared" : "STM"));
		return rows;
	}

	private static Map<String, Object> allocation(Map<String, Object> array, String allocation) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("arrayName", array.get("arrayName"));
		row.put("identifier", array.get("identifier"));
		row.put("diskCount", Integer.valueOf(((Number) array.get("diskCount")).intValue()));
		row.put("allocation", allocation);
		return row;
	}

	/**
	 * @return the disks licensed by SRM only ("SRM_DiskCount"), by STM only ("STM_DiskCount") and
	 *         by both ("Shared_DiskCount")
	 */
	public Map<String, Integer> getDiskCountsForSrmStmAndSharedArrays() {
		int[] counts = new int[3];
		for (Iterator<Map<String, Object>> it = allocations().iterator(); it.hasNext();) {
			Map<String, Object> row = it.next();
			String allocation = (String) row.get("allocation");
			counts["SRM".equals(allocation) ? 0 : "STM".equals(allocation) ? 1 : 2] += ((Integer) row.get("diskCount")).intValue();
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("SRM_DiskCount", Integer.valueOf(counts[0]));
		map.put("STM_DiskCount", Integer.valueOf(counts[1]));
		map.put("Shared_DiskCount", Integer.valueOf(counts[2]));
		return map;
	}

	/**
	 * @return "arrays": the allocation rows of the arrays; "stmDisksLicensed": whether the storage
	 *         licence covers the disks only STM licenses
	 */
	public Map<String, Object> getLicenseAllocationReport() {
		Map<String, Object> report = new HashMap<String, Object>();
		report.put("arrays", allocations());
		report.put("stmDisksLicensed", Boolean.valueOf(LicenseUtils.getInstance().isStorageLicensed(
				getDiskCountsForSrmStmAndSharedArrays().get("STM_DiskCount").longValue())));
		return report;
	}

	/**
	 * @return the disks of all arrays licensed by SRM, STM or both
	 */
	public int getTotalDiskCountFromSTMAndSRM() {
		int total = 0;
		for (Iterator<Integer> it = getDiskCountsForSrmStmAndSharedArrays().values().iterator(); it.hasNext();)
			total += it.next().intValue();
		return total;
	}
}
