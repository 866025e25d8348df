package com.melnoto.collector.domain;

import com.melnoto.domain.Device;
import com.melnoto.spring.SpringApplicationContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The collection list: devices queued for the collector to collect from, with a priority.
 */
public class CollectionListMetadata {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Queues the device for collection with the given priority (0 is the highest), replacing an
	 * entry it already has.
	 */
	public static void populateCollectionList(Device device, int priority) {
		SpringApplicationContext.createJdbcTemplate().update(
				"REPLACE INTO collection_list (DeviceId, priority, Time) VALUES (?, ?, ?)",
				new Object[] { device.getDeviceId(), priority, System.currentTimeMillis() });
		if (LOG.isDebugEnabled()) {
			LOG.debug("Device " + device.getDeviceId() + " queued for collection");
		}
	}

	/**
	 * The number of devices in the collection list.
	 */
	public static int getCount() {
		return SpringApplicationContext.createJdbcTemplate().queryForInt("SELECT COUNT(*) FROM collection_list");
	}
}
