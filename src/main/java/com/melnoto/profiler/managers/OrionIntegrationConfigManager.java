package com.melnoto.profiler.managers;

import com.melnoto.profiler.domain.OrionIntegrationConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The settings of the integration with an Orion server, kept in orion_integration_config.
 */
public class OrionIntegrationConfigManager {

	/** Id of the row of the Orion server this server is integrated with. */
	private static final String ORION_CONFIG_ID = "Orion";

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * @return the config of this id, or null when there is none
	 */
	public OrionIntegrationConfig findById(String id) {
		List found = jdbcTemplate.query("SELECT id, orionHostnameOrSwisUrl, orionLoginName, orionPassword FROM orion_integration_config WHERE id = ?",
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						OrionIntegrationConfig c = new OrionIntegrationConfig();
						c.setId(rs.getString("id"));
						c.setOrionHostnameOrSwisUrl(rs.getString("orionHostnameOrSwisUrl"));
						c.setOrionLoginName(rs.getString("orionLoginName"));
						c.setOrionPassword(rs.getString("orionPassword"));
						return c;
					}
				}, id);
		return found.isEmpty() ? null : (OrionIntegrationConfig) found.get(0);
	}

	/**
	 * @return true when this server is integrated with an Orion server (its address is configured)
	 */
	public boolean isOrionIntegrationMode() {
		OrionIntegrationConfig config = findById(ORION_CONFIG_ID);
		return config != null && config.getOrionHostnameOrSwisUrl() != null && config.getOrionHostnameOrSwisUrl().trim().length() > 0;
	}
}
