/*
 * Stand-in for the maker's Orion integration module (not served by any package registry): ends
 * the integration with an Orion server by removing its stored connection settings and shared key
 * (tables orion_integration_config and orion_integration_dk_values).
 */
package com.solarwinds.stm.orion.integration;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class OrionIntegrationManager {

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public void removeOrionIntegration() throws Exception {
		jdbcTemplate.update("DELETE FROM orion_integration_config");
		jdbcTemplate.update("DELETE FROM orion_integration_dk_values");
	}
}
