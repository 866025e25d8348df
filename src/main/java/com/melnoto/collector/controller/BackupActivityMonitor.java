package com.melnoto.collector.controller;

import com.melnoto.domain.Device;
import com.melnoto.spring.SpringApplicationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Tells whether the backup servers are running backups now.
 */
public class BackupActivityMonitor {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static final String STATUS_ACTIVE = "Active";
	public static final String STATUS_IDLE = "Idle";

	/**
	 * Maps the device id (Integer) of each given backup server to STATUS_ACTIVE when one of its
	 * clients has a backup in progress, else STATUS_IDLE.
	 */
	public Map getStatusOfBackupDevices(List devices) {
		Map statusMap = new HashMap();
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		for (Iterator it = devices.iterator(); it.hasNext();) {
			Device device = (Device) it.next();
			int running = jdbcTemplate.queryForInt(
					"SELECT COUNT(*) FROM ent_bu_client_summary WHERE DeviceId = ? AND finalStatus = 'In Progress'",
					new Object[] { device.getDeviceId() });
			statusMap.put(new Integer(device.getDeviceId()), running > 0 ? STATUS_ACTIVE : STATUS_IDLE);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("backup device status: " + statusMap);
		}
		return statusMap;
	}
}
