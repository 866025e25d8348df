package com.melnoto.utils;

import com.melnoto.spring.SpringApplicationContext;

import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Utility for getting and setting Monitor refresh times.
 * 
 */
public class MonitorRefreshTime {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * get the refresh time for the given column name.
	 * 
	 * @param columnName
	 */
	public static long getRefreshTime(String columnName) {
		// Returns 0 when the table has no rows. Otherwise only the first row's value is used.
		long time = 0;

		// columnName is concatenated into the SQL, so it must be an existing column name of
		// server_refresh_times.
		String query = "select " + columnName + " from "
				+ "server_refresh_times";

		if (LOG.isDebugEnabled()) {
			LOG.debug("query = " + query);
		}

		// A new JdbcTemplate is built on each call over the shared "dataSource" bean.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		List results = jdbcTemplate.queryForList(query, Long.class);
		if (results.iterator().hasNext()) {
			time = (Long) results.iterator().next();
		}
		return time;
	}

	/**
	 * set the time for refreshing the monitors.
	 * 
	 * @param time
	 * @param columnName
	 */
	public static void setRefreshTime(long time, String columnName) {

		// There is no WHERE clause, so every row of the table receives the new time.
		String update = "update server_refresh_times"
				+ " set " + columnName + "=\"" + time + "\"";

		if (LOG.isDebugEnabled()) {
			LOG.debug("update: " + update);
		}
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		jdbcTemplate.update(update);
	}

}
