/*
 * Reads the monitoring server's own state and returns it to callers. Most methods query the
 * application's database through one JdbcTemplate, built by setDataSource, which must therefore be
 * called before any query method. Agent statistics share one SQL prefix and one row mapper.
 * Service memory settings come from .conf files on disk. The usage thresholds come from the server
 * setup parameters.
 */
package com.melnoto.profiler.managers;

import com.melnoto.collector.domain.CollectionListMetadata;
import com.melnoto.domain.AgentMetrics;
import com.melnoto.domain.DatabaseConfig;
import com.melnoto.domain.ServerSetupMetaData;
import com.melnoto.domain.ServiceConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Gathers the health of the server itself: database, agents, collection jobs, services.
 */
public class HealthStatusOverviewManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Milliseconds in 24 hours, used as the cutoff for recent collection.
	 */
	private static final long DAY_MS = 86400000L;

	private JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		// Until this runs, jdbcTemplate is null and every database method fails.
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * The correlated subquery keeps only each device's rows at its latest Time. Two rows sharing
	 * that Time both come back. Callers append further AND conditions to this text.
	 */
	private static final String AGENT_COLUMNS = "SELECT a.DeviceId, d.DeviceHostName, d.HostOs, a.cpuPercent, a.memoryPercent,"
			+ " a.diskPercent, a.diskForecast, a.Time FROM agent_rt_stats a INNER JOIN devices d ON d.DeviceId = a.DeviceId"
			+ " WHERE a.Time = (SELECT MAX(t.Time) FROM agent_rt_stats t WHERE t.DeviceId = a.DeviceId)";

	private static final RowMapper AGENT_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			AgentMetrics m = new AgentMetrics();
			m.setDeviceId(rs.getInt(1));
			m.setHostName(rs.getString(2));
			m.setAgentType(rs.getString(3));
			m.setCpuPercent(rs.getDouble(4));
			m.setMemoryPercent(rs.getDouble(5));
			m.setDiskPercent(rs.getDouble(6));
			// A null forecast column becomes a readable message rather than null.
			m.setDiskForecast(rs.getString(7) == null ? "Not enough data." : rs.getString(7));
			m.setTime(rs.getLong(8));
			return m;
		}
	};

	/**
	 * Version, data directory, size, table count and main settings of the database.
	 */
	public DatabaseConfig getDatabaseConfigDetails() {
		DatabaseConfig config = new DatabaseConfig();
		Map vars = jdbcTemplate.queryForMap("SELECT VERSION() AS version, @@datadir AS dataDir,"
				+ " @@max_connections AS maxConnections, @@innodb_buffer_pool_size AS bufferPool");
		config.setVersion((String) vars.get("version"));
		config.setDataDir((String) vars.get("dataDir"));
		config.setMaxConnections(((Number) vars.get("maxConnections")).intValue());
		// Integer division by 1048576 (bytes per MiB) truncates; for example, 134217728 bytes
		// gives 128.
		config.setBufferPoolMb(((Number) vars.get("bufferPool")).longValue() / 1048576);
		Map size = jdbcTemplate.queryForMap("SELECT COUNT(*) AS tables, COALESCE(SUM(data_length + index_length), 0) AS bytes"
				+ " FROM information_schema.TABLES WHERE table_schema = DATABASE()");
		config.setTableCount(((Number) size.get("tables")).intValue());
		config.setSizeMb(((Number) size.get("bytes")).longValue() / 1048576);
		List uptime = jdbcTemplate.queryForList("SHOW GLOBAL STATUS LIKE 'Uptime'");
		// SHOW GLOBAL STATUS returns Variable_name/Value rows. With no row, uptime is simply left
		// unset.
		if (!uptime.isEmpty()) {
			config.setUptimeSeconds(Long.parseLong(String.valueOf(((Map) uptime.get(0)).get("Value"))));
		}
		return config;
	}

	/**
	 * Tables of the database the server cannot open (no engine reported).
	 */
	public List<String> getListOfCrashedTables() {
		// The BASE TABLE filter keeps views out, since views also report a null engine.
		return jdbcTemplate.queryForList("SELECT table_name FROM information_schema.TABLES"
				+ " WHERE table_schema = DATABASE() AND table_type = 'BASE TABLE' AND engine IS NULL ORDER BY table_name", String.class);
	}

	/**
	 * Latest real-time statistics of the agent on the collector host.
	 */
	public List<AgentMetrics> getLatestRtStatForNativeAgent() {
		// Appends the device filter to the shared prefix, so only the collector host's latest rows
		// are returned.
		return jdbcTemplate.query(AGENT_COLUMNS + " AND d.DeviceId = ?", new Object[] { collectorDeviceId() }, AGENT_MAPPER);
	}

	/**
	 * Latest core metrics (all columns) of the agent on the collector host.
	 */
	public List getLatestCoreMetricsForNativeAgent() {
		// Returns raw column maps rather than AgentMetrics; LIMIT 1 yields at most one row.
		return jdbcTemplate.queryForList("SELECT * FROM agent_rt_stats WHERE DeviceId = ? ORDER BY Time DESC LIMIT 1",
				new Object[] { collectorDeviceId() });
	}

	private int collectorDeviceId() {
		return com.melnoto.domain.DeviceMetaData.getCollectorDeviceId();
	}

	/**
	 * Latest real-time statistics of the proxy agents run by the collector, the collector included.
	 */
	public List<AgentMetrics> getLatestRtStatForProxyAgents(int collectorDeviceId) {
		// The same id is bound twice: once to match the collector itself and once to match devices
		// whose parent is the collector. Retired devices are excluded.
		return jdbcTemplate.query(AGENT_COLUMNS + " AND (d.DeviceId = ? OR d.ParentDeviceId = ?) AND d.Retire <> 1 ORDER BY d.DeviceHostName",
				new Object[] { collectorDeviceId, collectorDeviceId }, AGENT_MAPPER);
	}

	public int getCountOfAgentsInCollectionList() {
		// Reads a count held by CollectionListMetadata; no database query is made here.
		return CollectionListMetadata.getCount();
	}

	public List getLastTenCompletedJobs() {
		// The LEFT JOIN keeps jobs whose device row is gone, with a null host name. Rows come
		// newest endTime first, at most ten.
		return jdbcTemplate.queryForList("SELECT j.DeviceId, d.DeviceHostName, j.jobName, j.startTime, j.endTime, j.status"
				+ " FROM collector_jobs j LEFT JOIN devices d ON d.DeviceId = j.DeviceId WHERE j.status = ? ORDER BY j.endTime DESC LIMIT 10",
				new Object[] { "Completed" });
	}

	public List getLastTenFailedJobs() {
		// Same query as the completed list, bound to the "Failed" status instead.
		return jdbcTemplate.queryForList("SELECT j.DeviceId, d.DeviceHostName, j.jobName, j.startTime, j.endTime, j.status"
				+ " FROM collector_jobs j LEFT JOIN devices d ON d.DeviceId = j.DeviceId WHERE j.status = ? ORDER BY j.endTime DESC LIMIT 10",
				new Object[] { "Failed" });
	}

	/**
	 * Initial and maximum memory of each service, from the *.conf files (wrapper.java.initmemory,
	 * wrapper.java.maxmemory) in the directory named by the server setup value serviceConfigDir.
	 */
	public List<ServiceConfig> readMemorySettingsFromServiceConfig() {
		List<ServiceConfig> configs = new ArrayList<ServiceConfig>();
		Object dir = new ServerSetupMetaData().getServerSetupParameterValue("serviceConfigDir");
		// A missing setup value, or a path listFiles cannot read as a directory, yields null. The
		// method then returns an empty list.
		File[] files = dir == null ? null : new File(dir.toString()).listFiles();
		if (files == null) {
			return configs;
		}
		for (int i = 0; i < files.length; i++) {
			if (!files[i].getName().endsWith(".conf")) {
				continue;
			}
			Properties p = new Properties();
			InputStream in = null;
			try {
				in = new FileInputStream(files[i]);
				p.load(in);
				// The service name is the file name without ".conf", so "collector.conf" gives
				// "collector". An absent property is passed as null.
				configs.add(new ServiceConfig(files[i].getName().replaceAll("\\.conf$", ""),
						p.getProperty("wrapper.java.initmemory"), p.getProperty("wrapper.java.maxmemory")));
			} catch (IOException e) {
				// A file that cannot be read is logged and skipped; the remaining files are still
				// processed.
				LOG.error(e.getMessage(), e);
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		}
		return configs;
	}

	/**
	 * Per operating system: { devices, collected in the last day, not collected in the last day }.
	 */
	public Map<String, int[]> getDevicesWithStatusByCategoryCount() {
		// TreeMap keeps the result sorted by operating system name.
		Map<String, int[]> counts = new TreeMap<String, int[]>();
		// The cutoff is now minus one day in milliseconds, so LastCollectTime is compared as epoch
		// milliseconds.
		List rows = jdbcTemplate.queryForList("SELECT HostOs, COUNT(*) AS total, SUM(IF(LastCollectTime >= ?, 1, 0)) AS collected"
				+ " FROM devices WHERE Retire <> 1 AND HostOs IS NOT NULL GROUP BY HostOs", new Object[] { System.currentTimeMillis() - DAY_MS });
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			int total = ((Number) row.get("total")).intValue();
			// A null sum counts as zero collected. With total 5 and collected 3, the entry is {5,
			// 3, 2}.
			int collected = row.get("collected") == null ? 0 : ((Number) row.get("collected")).intValue();
			counts.put((String) row.get("HostOs"), new int[] { total, collected, total - collected });
		}
		return counts;
	}

	/**
	 * The percent usage thresholds of the server setup percentUsageColorCoding ("warning,critical"):
	 * [critical, error]; with the coding turned off (not two numbers) no usage reaches them (101).
	 */
	public List<Integer> getServerSetupPercentUsageColorCoding() {
		// String.valueOf turns a missing value into "null", which splits into one part and so
		// counts as coding turned off.
		String[] parts = String.valueOf(new ServerSetupMetaData().getServerSetupParameterValue("percentUsageColorCoding")).split(",");
		List<Integer> codes = new ArrayList<Integer>();
		boolean on = parts.length == 2 && parts[0].trim().matches("\\d+") && parts[1].trim().matches("\\d+");
		// The second number is stored first: "80,90" yields [90, 80]. Any other shape yields [101,
		// 101].
		codes.add(Integer.valueOf(on ? parts[1].trim() : "101"));
		codes.add(Integer.valueOf(on ? parts[0].trim() : "101"));
		return codes;
	}

	public List<Map<String, Object>> getFullProcessList() {
		// Each map is one current server connection, keyed by the column names the server reports.
		return jdbcTemplate.queryForList("SHOW FULL PROCESSLIST");
	}
}
