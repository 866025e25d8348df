package com.melnoto.profiler.managers;

import com.melnoto.spring.SpringApplicationContext;

import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The addresses host discovery pings (host_discovery_config, include true) and skips (include
 * false). An entry is one address or a range "start -> end".
 */
public class HostDiscoveryConfigManager {

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	@SuppressWarnings("unchecked")
	private static List<String> list(boolean include) {
		return jdbc().queryForList("SELECT ipAddress FROM host_discovery_config WHERE include = ? ORDER BY ipAddress",
				new Object[] { include }, String.class);
	}

	private static void insert(List ipAddresses, boolean include) {
		JdbcTemplate jdbcTemplate = jdbc();
		for (Iterator it = ipAddresses.iterator(); it.hasNext();) {
			String ip = String.valueOf(it.next()).trim();
			if (ip.length() > 0)
				jdbcTemplate.update("INSERT IGNORE INTO host_discovery_config (ipAddress, include) VALUES (?, ?)", ip, include);
		}
	}

	public List<String> getIncludedIpAddresses() {
		return list(true);
	}

	public List<String> getExcludedIpAddresses() {
		return list(false);
	}

	/**
	 * Removes the entries from the included (include true) or excluded list.
	 */
	public void deleteElement(List ipAddresses, boolean include) {
		JdbcTemplate jdbcTemplate = jdbc();
		for (Iterator it = ipAddresses.iterator(); it.hasNext();)
			jdbcTemplate.update("DELETE FROM host_discovery_config WHERE ipAddress = ? AND include = ?", String.valueOf(it.next()), include);
	}

	public void updateIncludedIpAddress(List ipAddresses) {
		insert(ipAddresses, true);
	}

	public void updateExcludedIpAddress(List ipAddresses) {
		insert(ipAddresses, false);
	}
}
