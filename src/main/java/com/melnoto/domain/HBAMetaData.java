/*
 * Builds a list of HbaTemplate objects for one device. An outer query reads the device's adapters
 * ordered by hbaWWN. For each adapter row, a nested query reads that adapter's ports ordered by
 * PortWWN. So one device costs one query plus one per adapter.
 */
package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the host bus adapters collected from a device (hba_attributes) and their ports (hba_port_attributes).
 */
public class HBAMetaData {

	/**
	 * @return the device's adapters (HbaTemplate), each with its ports (HbaPortTemplate)
	 */
	public static List getHbaData(final int deviceId) {
		final JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		return jdbcTemplate.query(
				"SELECT DeviceId, Time, hbaWWN, Manufacturer, Model FROM hba_attributes WHERE DeviceId = ? ORDER BY hbaWWN",
				new Object[] {new Integer(deviceId)}, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						// The WWN is read once so that the same value keys the port query and the
						// resulting HbaTemplate.
						String hba = rs.getString(3);
						// This runs while the outer result set is still open and uses the same
						// JdbcTemplate; an adapter without port rows gets an empty list, not null.
						List ports = jdbcTemplate.query(
								"SELECT Time, PortWWN, PortState FROM hba_port_attributes WHERE DeviceId = ? AND hbaWWN = ? ORDER BY PortWWN",
								new Object[] {new Integer(deviceId), hba}, new RowMapper() {
									public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
										return new HbaPortTemplate(rs.getLong(1), rs.getString(2), rs.getString(3));
									}
								});
						return new HbaTemplate(rs.getInt(1), rs.getLong(2), hba, rs.getString(4), rs.getString(5), ports);
					}
				});
	}
}
