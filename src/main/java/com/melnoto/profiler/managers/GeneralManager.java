package com.melnoto.profiler.managers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * The version of the database schema and its patch history, kept in db_version (one row per
 * version the schema was brought to).
 */
public class GeneralManager {

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * @return the newest version of the database schema
	 */
	public String getServerVersion() {
		return jdbcTemplate.queryForObject("SELECT version FROM db_version ORDER BY versionTime DESC LIMIT 1", String.class);
	}

	/**
	 * @return version to the time (ms) the schema was brought to it, oldest first
	 */
	public Map getVersionTime() {
		final Map versions = new LinkedHashMap();
		jdbcTemplate.query("SELECT version, versionTime FROM db_version ORDER BY versionTime", new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				versions.put(rs.getString("version"), Long.valueOf(rs.getLong("versionTime")));
			}
		});
		return versions;
	}
}
