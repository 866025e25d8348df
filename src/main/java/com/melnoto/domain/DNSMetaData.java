package com.melnoto.domain;

import com.melnoto.domain.reportScheduling.TimePeriodTemplate;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the DNS server checks of dns_monitor: latest state, availability summaries and outages.
 */
public class DNSMetaData {

	private static final String COLUMNS = "m.DeviceId, d.DeviceHostName, d.DeviceIPAddress, m.Time, m.nsSuccessful,"
			+ " m.pingSuccessful, m.portScanSuccessful, m.responseTime FROM dns_monitor m INNER JOIN devices d ON d.DeviceId = m.DeviceId";

	private static final RowMapper MONITOR_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new DNSMonitorTemplate(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getLong(4),
					rs.getInt(5) == 1, rs.getInt(6) == 1, rs.getInt(7) == 1, rs.getLong(8));
		}
	};

	/**
	 * The latest check of each of the given devices that has one.
	 */
	public static List getDNSMonitorTemplates(List devices) {
		List templates = new ArrayList();
		for (Iterator it = devices.iterator(); it.hasNext();) {
			List latest = SpringApplicationContext.createJdbcTemplate().query("SELECT " + COLUMNS
					+ " WHERE m.DeviceId = ? ORDER BY m.Time DESC LIMIT 1",
					new Object[] { ((Device) it.next()).getDeviceId() }, MONITOR_MAPPER);
			templates.addAll(latest);
		}
		return templates;
	}

	/**
	 * Availability of a DNS server (deviceId -1: all servers) over the time period: a check fails
	 * when its name lookup, ping or port scan failed.
	 */
	public static DNSSummaryTemplate getDNSSummaryTemplate(final int deviceId, final TimePeriodTemplate timePeriod) {
		return (DNSSummaryTemplate) SpringApplicationContext.createJdbcTemplate().queryForObject(
				"SELECT COUNT(*), COALESCE(SUM(IF(nsSuccessful = 1 AND pingSuccessful = 1 AND portScanSuccessful = 1, 0, 1)), 0),"
						+ " COALESCE(AVG(responseTime), 0) FROM dns_monitor WHERE (? = -1 OR DeviceId = ?) AND Time >= ? AND Time < ?",
				new Object[] { deviceId, deviceId, timePeriod.getStartTime(), timePeriod.getEndTime() }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						int checks = rs.getInt(1);
						int failures = rs.getInt(2);
						double upTime = checks == 0 ? 0 : (checks - failures) * 100.0 / checks;
						return new DNSSummaryTemplate(deviceId, timePeriod.getName(), checks, failures, upTime, rs.getDouble(3));
					}
				});
	}

	/**
	 * The failed checks of a DNS server in the time period, latest first.
	 */
	public static List getDNSOutages(int deviceId, TimePeriodTemplate timePeriod) {
		return SpringApplicationContext.createJdbcTemplate().query("SELECT " + COLUMNS
				+ " WHERE m.DeviceId = ? AND m.Time >= ? AND m.Time < ?"
				+ " AND NOT (m.nsSuccessful = 1 AND m.pingSuccessful = 1 AND m.portScanSuccessful = 1) ORDER BY m.Time DESC",
				new Object[] { deviceId, timePeriod.getStartTime(), timePeriod.getEndTime() }, MONITOR_MAPPER);
	}
}
