package com.melnoto.domain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

import com.melnoto.spring.SpringApplicationContext;

/**
 * SAN storage devices: the hosts of given agent types and the asset data of storage arrays
 * (storage_array_asset_current).
 */
public class SANStorageMetaData {

	/** Active devices whose agent type id is in the list, by host name. */
	public static List getSANHosts(List agentTypeIds) {
		StringBuffer ids = new StringBuffer("-1");
		for (Iterator it = agentTypeIds.iterator(); it.hasNext();) {
			ids.append(",").append(Integer.parseInt(String.valueOf(it.next())));
		}
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT d.DeviceId, d.DeviceHostName, d.HostOs FROM devices d INNER JOIN agent_types a ON a.agentName = d.HostOs "
						+ "WHERE d.Retire <> 1 AND a.AgentTypeId IN (" + ids + ") ORDER BY d.DeviceHostName", new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						Device d = new Device(rs.getInt(1));
						d.setHostName(rs.getString(2));
						d.setOs(rs.getString(3));
						return d;
					}
				});
	}

	/** Column name to value of the array's asset row; empty when none was collected. */
	public static Map getStorageArrayAssetInfo(int deviceId) {
		List rows = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT * FROM storage_array_asset_current WHERE DeviceId = ?", deviceId);
		return rows.isEmpty() ? new HashMap() : (Map) rows.get(0);
	}
}
