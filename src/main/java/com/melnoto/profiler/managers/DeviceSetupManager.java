package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentType;
import com.melnoto.domain.device.DeviceEditMetaData;
import com.melnoto.profiler.domain.SpDeviceSetup;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maintains the device setup parameters (sp_device_setup), the parameters each agent type uses
 * (sp_device_setup_to_agent_types) and the agent types' options for them
 * (sp_device_setup_agent_options: 1 default value, 2 display name, 3 "1" when no two devices may
 * share the value, 4 correlation type).
 */
public class DeviceSetupManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String COLUMNS = "dsIndex, dsName, dsDisplayName, dsSectionIndex, dsSectionName, dsDataType, dsInputType,"
			+ " dsOptionValues, dsOptionNames, dsAllowNull, dsExposed, dsJavascript, dsDescription, dsLevel, dsEncrypted, dsValueType";

	private static final String[] CONFIG_TABLES = { "sp_device_setup", "sp_device_setup_to_agent_types", "sp_device_setup_agent_options" };

	private static final RowMapper MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			SpDeviceSetup s = new SpDeviceSetup();
			s.setDsIndex(rs.getInt(1));
			s.setDsName(rs.getString(2));
			s.setDsDisplayName(rs.getString(3));
			s.setDsSectionIndex(rs.getString(4));
			s.setDsSectionName(rs.getString(5));
			s.setDsDataType(rs.getString(6));
			s.setDsInputType(rs.getString(7));
			s.setDsOptionValues(rs.getString(8));
			s.setDsOptionNames(rs.getString(9));
			s.setDsAllowNull(rs.getString(10));
			s.setDsExposed(rs.getString(11));
			s.setDsJavascript(rs.getString(12));
			s.setDsDescription(rs.getString(13));
			s.setDsLevel(rs.getString(14));
			s.setDsEncrypted(rs.getString(15));
			s.setDsValueType(rs.getString(16));
			return s;
		}
	};

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	@SuppressWarnings("unchecked")
	public List<SpDeviceSetup> getAllParameter() {
		return jdbc().query("SELECT " + COLUMNS + " FROM sp_device_setup ORDER BY dsSectionIndex, dsIndex", MAPPER);
	}

	/**
	 * The parameter, null when there is none.
	 */
	public SpDeviceSetup getParameter(Integer dsIndex) {
		List list = jdbc().query("SELECT " + COLUMNS + " FROM sp_device_setup WHERE dsIndex = ?", new Object[] { dsIndex }, MAPPER);
		return list.isEmpty() ? null : (SpDeviceSetup) list.get(0);
	}

	/**
	 * Stores the parameter, adding it when its index is new.
	 */
	public void updateParameter(SpDeviceSetup s) {
		jdbc().update("REPLACE INTO sp_device_setup (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", s.getDsIndex(),
				s.getDsName(), s.getDsDisplayName(), s.getDsSectionIndex(), s.getDsSectionName(), s.getDsDataType(), s.getDsInputType(),
				s.getDsOptionValues(), s.getDsOptionNames(), s.getDsAllowNull(), s.getDsExposed(), s.getDsJavascript(), s.getDsDescription(),
				s.getDsLevel(), s.getDsEncrypted(), s.getDsValueType());
	}

	/**
	 * Deletes the parameter with its agent type mappings, options and device values.
	 */
	public void deleteParameter(Integer dsIndex) {
		JdbcTemplate jdbcTemplate = jdbc();
		for (String table : new String[] { "sp_device_values", "sp_device_setup_agent_options", "sp_device_setup_to_agent_types", "sp_device_setup" })
			jdbcTemplate.update("DELETE FROM " + table + " WHERE dsIndex = ?", dsIndex);
		LOG.info("Deleted device setup parameter " + dsIndex);
	}

	/**
	 * The agent type's default value (option 1) by parameter index.
	 */
	public Map<Integer, String> getAllAgentDefaultValues(Integer agentTypeId) {
		Map<Integer, String> defaults = new HashMap<Integer, String>();
		for (Map.Entry<Integer, String[]> e : getAllAgentOptions(agentTypeId).entrySet())
			if (e.getValue()[1] != null)
				defaults.put(e.getKey(), e.getValue()[1]);
		return defaults;
	}

	/**
	 * The agent type's options by parameter index; element n holds the option of type n (1 to 4).
	 */
	public Map<Integer, String[]> getAllAgentOptions(Integer agentTypeId) {
		return DeviceEditMetaData.agentOptions(agentTypeId);
	}

	/**
	 * The indexes of the parameters the agent type uses, each mapped to TRUE.
	 */
	public Map<Integer, Boolean> getAllAgentParam(Integer agentTypeId) {
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		for (Object index : jdbc().queryForList("SELECT dsIndex FROM sp_device_setup_to_agent_types WHERE agentTypeId = ?",
				new Object[] { agentTypeId }, Integer.class))
			map.put((Integer) index, Boolean.TRUE);
		return map;
	}

	/**
	 * All agent types, ordered by name.
	 */
	@SuppressWarnings("unchecked")
	public List<AgentType> getAllAgents() {
		return jdbc().query("SELECT AgentTypeId, AgentName FROM agent_types ORDER BY AgentName", new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new AgentType(rs.getInt(1), rs.getString(2));
			}
		});
	}

	/**
	 * Replaces the agent type's options of the type (1 to 4) with the given "dsIndex:value"
	 * entries; an entry with an empty value sets none.
	 */
	public void updateOptionTable(int optionType, int agentTypeId, String[] values) {
		JdbcTemplate jdbcTemplate = jdbc();
		jdbcTemplate.update("DELETE FROM sp_device_setup_agent_options WHERE agentTypeId = ? AND optionType = ?", agentTypeId, optionType);
		if (values == null)
			return;
		for (String entry : values) {
			int colon = entry.indexOf(':');
			if (colon > 0 && colon < entry.length() - 1)
				jdbcTemplate.update("REPLACE INTO sp_device_setup_agent_options (agentTypeId, dsIndex, optionType, value) VALUES (?, ?, ?, ?)",
						agentTypeId, Integer.parseInt(entry.substring(0, colon).trim()), optionType, entry.substring(colon + 1));
		}
	}

	/**
	 * Makes the agent type use exactly the parameters with the given indexes.
	 */
	public void updateAgentParamMap(int agentTypeId, String[] dsIndexes) {
		JdbcTemplate jdbcTemplate = jdbc();
		jdbcTemplate.update("DELETE FROM sp_device_setup_to_agent_types WHERE agentTypeId = ?", agentTypeId);
		if (dsIndexes != null)
			for (String index : dsIndexes)
				jdbcTemplate.update("INSERT IGNORE INTO sp_device_setup_to_agent_types (agentTypeId, dsIndex) VALUES (?, ?)", agentTypeId,
						Integer.parseInt(index.trim()));
	}

	/**
	 * The device setup configuration as SQL, one statement a line, that replaces the stored one
	 * when its lines are executed.
	 */
	public String exportDeviceConfigToSQL() {
		return exportTables(jdbc(), CONFIG_TABLES);
	}

	/**
	 * A DELETE of each table followed by an INSERT for each of its rows, one statement a line.
	 */
	static String exportTables(JdbcTemplate jdbcTemplate, String[] tables) {
		StringBuilder sql = new StringBuilder();
		for (String table : tables) {
			sql.append("DELETE FROM ").append(table).append(";\n");
			for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT * FROM " + table)) {
				StringBuilder values = new StringBuilder();
				for (Object value : row.values())
					values.append(values.length() == 0 ? "" : ", ").append(literal(value));
				sql.append("INSERT INTO ").append(table).append(" (").append(join(row.keySet())).append(") VALUES (").append(values).append(");\n");
			}
		}
		return sql.toString();
	}

	private static String join(Iterable<String> names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			sb.append(sb.length() == 0 ? "" : ", ").append(name);
		return sb.toString();
	}

	/** A MySQL literal that keeps the statement on one line. */
	private static String literal(Object value) {
		if (value == null)
			return "NULL";
		if (value instanceof Number)
			return value.toString();
		return "'" + value.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
	}
}
