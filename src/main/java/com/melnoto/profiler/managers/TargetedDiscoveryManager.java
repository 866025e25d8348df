package com.melnoto.profiler.managers;

import com.melnoto.profiler.domain.DiscoveryConfigurations;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Stores targeted discoveries: the provider connections (discovery_configurations) and the nodes
 * found through them (discovery_nodes). Parameter maps are kept as "name=value;...".
 */
public class TargetedDiscoveryManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static String toParams(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder();
		if (map != null)
			for (Map.Entry<String, ?> e : map.entrySet())
				sb.append(sb.length() == 0 ? "" : ";").append(e.getKey()).append('=').append(e.getValue());
		return sb.toString();
	}

	/**
	 * The id of the report template (category "Help") that helps with the device type, 0 when there is none.
	 */
	public int getDeviceHelpTemplateId(String deviceType) {
		Number id = jdbc().queryForObject("SELECT MIN(TemplateId) FROM reporter_templates WHERE OS = ? AND Category = 'Help'",
				new Object[] { deviceType }, Integer.class);
		return id == null ? 0 : id.intValue();
	}

	/**
	 * The provider addresses discovered for the device type, sorted.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getAllConfigIpByDeviceType(String deviceType) {
		return jdbc().queryForList("SELECT ipAddress FROM discovery_configurations WHERE type = ? ORDER BY ipAddress",
				new Object[] { deviceType }, String.class);
	}

	/**
	 * The connection used for the provider address, null when it was never discovered.
	 */
	public DiscoveryConfigurations getDiscoveryConfig(String ipAddress) {
		List list = jdbc().query("SELECT ipAddress, type, userName, password, params, time FROM discovery_configurations WHERE ipAddress = ?",
				new Object[] { ipAddress }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						DiscoveryConfigurations c = new DiscoveryConfigurations();
						c.setIpAddress(rs.getString(1));
						c.setType(rs.getString(2));
						c.setUserName(rs.getString(3));
						c.setPassword(rs.getString(4));
						c.setParams(rs.getString(5));
						c.setTime(rs.getLong(6));
						return c;
					}
				});
		return list.isEmpty() ? null : (DiscoveryConfigurations) list.get(0);
	}

	/**
	 * Stores the connection of a discovery (the password encrypted), replacing the address's earlier one.
	 */
	public void insertDiscoveryConfig(String ipAddress, String type, String userName, String encryptedPassword, Map<String, String> params) {
		jdbc().update("REPLACE INTO discovery_configurations (ipAddress, type, userName, password, params, time) VALUES (?, ?, ?, ?, ?, ?)",
				ipAddress, type, userName, encryptedPassword, toParams(params), System.currentTimeMillis());
	}

	public void deleteAllNodesForIp(String ipAddress) {
		int n = jdbc().update("DELETE FROM discovery_nodes WHERE providerIp = ?", ipAddress);
		LOG.info("Deleted " + n + " discovered nodes of provider " + ipAddress);
	}

	/**
	 * Stores a discovered node with its remaining attributes.
	 */
	public void insertNode(String name, String providerIp, int agentTypeId, String type, Map<String, Object> attributes, Integer availableInSRM) {
		jdbc().update("INSERT INTO discovery_nodes (name, providerIp, agentTypeId, type, configParams, availableInOrion, discoveredTime)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", name, providerIp, agentTypeId, type, toParams(attributes),
				availableInSRM == null ? 0 : availableInSRM, System.currentTimeMillis());
	}
}
