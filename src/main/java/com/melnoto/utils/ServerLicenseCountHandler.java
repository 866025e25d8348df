package com.melnoto.utils;

import com.melnoto.spring.SpringApplicationContext;

/**
 * Tells the licensing how many licensed elements (monitored devices) the server uses.
 */
public class ServerLicenseCountHandler {

	/** @return the number of devices that are not retired */
	public int getLicenseCount(String productKey) {
		return SpringApplicationContext.createJdbcTemplate().queryForInt("SELECT COUNT(*) FROM devices WHERE retire = 0");
	}
}
