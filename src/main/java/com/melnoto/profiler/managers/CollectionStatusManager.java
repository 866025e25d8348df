package com.melnoto.profiler.managers;

import com.melnoto.profiler.domain.DeviceCollectionStatus;
import com.melnoto.profiler.domain.SysCollectionStatusConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The collection status of the devices: for each kind of collected data of
 * sys_collection_status_config, whether a device's newest row is late (status -1) or not
 * (status 1), kept per device in device_collection_status.
 */
public class CollectionStatusManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Message of a device that has no collected data yet; the consoles compare with it. */
	private static final String NOT_COLLECTED_MSG = "Device has not collected yet.";

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * @return all SysCollectionStatusConfig rows
	 */
	public List findCollectionStatusConfigValues() {
		return jdbcTemplate.query("SELECT id, name, tableName, timeColumn, lateMinutes FROM sys_collection_status_config ORDER BY id",
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						SysCollectionStatusConfig c = new SysCollectionStatusConfig();
						c.setId(Integer.valueOf(rs.getInt("id")));
						c.setName(rs.getString("name"));
						c.setTableName(rs.getString("tableName"));
						c.setTimeColumn(rs.getString("timeColumn"));
						c.setLateMinutes(Integer.valueOf(rs.getInt("lateMinutes")));
						return c;
					}
				});
	}

	/**
	 * Updates the status of every device that has rows in the config's table.
	 */
	public void processCollectionStatusConfig(SysCollectionStatusConfig config) {
		updateStatus(config, null);
	}

	/**
	 * Updates the status of one device for every config.
	 */
	public void refreshCollectionStatus(int deviceId) {
		for (Iterator it = findCollectionStatusConfigValues().iterator(); it.hasNext();)
			updateStatus((SysCollectionStatusConfig) it.next(), Integer.valueOf(deviceId));
	}

	/**
	 * Stores for the device (all devices when null) whether its newest row in the config's table is
	 * older than the config's late minutes.
	 */
	private void updateStatus(final SysCollectionStatusConfig config, Integer deviceId) {
		final long now = System.currentTimeMillis();
		final long lateMs = config.getLateMinutes().longValue() * 60000L;
		String sql = "SELECT DeviceId, MAX(" + config.getTimeColumn() + ") FROM " + config.getTableName()
				+ (deviceId == null ? "" : " WHERE DeviceId = ?") + " GROUP BY DeviceId";
		List rows = jdbcTemplate.query(sql, deviceId == null ? new Object[0] : new Object[] { deviceId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				long last = rs.getLong(2);
				boolean late = now - last > lateMs;
				String msg = late ? config.getName() + " data has not been collected since " + new Date(last) + " (more than "
						+ config.getLateMinutes() + " minutes)." : config.getName() + " data is being collected.";
				return new Object[] { Integer.valueOf(rs.getInt(1)), config.getId(), Integer.valueOf(late ? -1 : 1), msg, Long.valueOf(now) };
			}
		});
		jdbcTemplate.batchUpdate("REPLACE INTO device_collection_status (deviceId, configId, status, statusMsg, lastUpdated) VALUES (?, ?, ?, ?, ?)", rows);
		if (LOG.isDebugEnabled())
			LOG.debug("Collection status of " + config.getName() + " updated for " + rows.size() + " devices");
	}

	/**
	 * @return -1 with the message of the first late data kind, else 1 when the device collected
	 *         data, else 0 with NOT_COLLECTED_MSG
	 */
	public DeviceCollectionStatus getOverallCollectionStatusForDevice(int deviceId) {
		List errors = jdbcTemplate.queryForList("SELECT statusMsg FROM device_collection_status WHERE deviceId = ? AND status = -1 ORDER BY configId",
				String.class, deviceId);
		if (!errors.isEmpty())
			return new DeviceCollectionStatus(deviceId, Integer.valueOf(-1), (String) errors.get(0));
		int collected = jdbcTemplate.queryForObject("SELECT (SELECT COUNT(*) FROM device_collection_status WHERE deviceId = ? AND status = 1)"
				+ " + (SELECT COUNT(*) FROM devices WHERE DeviceId = ? AND LastCollectTime > 0)", Integer.class, deviceId, deviceId).intValue();
		return collected > 0 ? new DeviceCollectionStatus(deviceId, Integer.valueOf(1), null)
				: new DeviceCollectionStatus(deviceId, Integer.valueOf(0), NOT_COLLECTED_MSG);
	}

	/**
	 * @return the number of devices with this status for at least one data kind
	 */
	public int getDeviceCountForStatus(int status) {
		return jdbcTemplate.queryForObject("SELECT COUNT(DISTINCT deviceId) FROM device_collection_status WHERE status = ?", Integer.class, status)
				.intValue();
	}

	/**
	 * Dismisses all stored statuses; the next run of the configs sets them again.
	 */
	public void clearAll() {
		jdbcTemplate.update("DELETE FROM device_collection_status");
	}
}
