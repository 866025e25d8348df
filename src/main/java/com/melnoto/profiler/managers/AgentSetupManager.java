package com.melnoto.profiler.managers;

import com.melnoto.domain.AgentType;
import com.melnoto.profiler.domain.SpAgentSetup;
import com.melnoto.profiler.domain.SpAgentSetupSection;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Maintains the agent setup parameters (sp_agent_setup), their sections
 * (sp_agent_setup_sections), the agent types that use them (sp_agent_setup_to_agent_types), their
 * OS specific default values (sp_agent_setup_os, by agent name) and the default policies
 * (sys_policy rows with a negative id) that hold their own values for them (sp_agent_values rows
 * with a negative device id).
 */
public class AgentSetupManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String COLUMNS = "asIndex, asName, asSection, asDisplayName, asDescription, asInputType, asDataType, asDefaultNames,"
			+ " asDefaultValues, asValue, asUnits, asExposed, asJavascript, asDisplayRow, asEncrypted";

	private static final String[] CONFIG_TABLES = { "sp_agent_setup_sections", "sp_agent_setup", "sp_agent_setup_to_agent_types", "sp_agent_setup_os" };

	private static final RowMapper MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			SpAgentSetup s = new SpAgentSetup();
			s.setAsIndex(rs.getInt(1));
			s.setAsName(rs.getString(2));
			s.setAsSection(rs.getString(3));
			s.setAsDisplayName(rs.getString(4));
			s.setAsDescription(rs.getString(5));
			s.setAsInputType(rs.getString(6));
			s.setAsDataType(rs.getString(7));
			s.setAsDefaultNames(rs.getString(8));
			s.setAsDefaultValues(rs.getString(9));
			s.setAsValue(rs.getString(10));
			s.setAsUnits(rs.getString(11));
			s.setAsExposed(rs.getString(12));
			s.setAsJavascript(rs.getString(13));
			s.setAsDisplayRow(rs.getInt(14));
			s.setAsEncrypted(rs.getInt(15));
			return s;
		}
	};

	private static final RowMapper SECTION_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			SpAgentSetupSection s = new SpAgentSetupSection();
			s.setAsSection(rs.getString(1));
			s.setAsSectionDescription(rs.getString(2));
			s.setDisplayOrder(rs.getInt(3));
			s.setAdminOnly(rs.getInt(4));
			return s;
		}
	};

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static Object orDefault(Object value, Object dflt) {
		return value == null ? dflt : value;
	}

	private static Map<Integer, Boolean> indexMap(String sql, Object arg) {
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		for (Object index : jdbc().queryForList(sql, new Object[] { arg }, Integer.class))
			map.put((Integer) index, Boolean.TRUE);
		return map;
	}

	@SuppressWarnings("unchecked")
	public List<SpAgentSetup> getAllParameter() {
		return jdbc().query("SELECT " + COLUMNS + " FROM sp_agent_setup ORDER BY asSection, asDisplayRow, asIndex", MAPPER);
	}

	/**
	 * The parameter, null when there is none.
	 */
	public SpAgentSetup getParameter(Integer asIndex) {
		List list = jdbc().query("SELECT " + COLUMNS + " FROM sp_agent_setup WHERE asIndex = ?", new Object[] { asIndex }, MAPPER);
		return list.isEmpty() ? null : (SpAgentSetup) list.get(0);
	}

	/**
	 * Stores the parameter; one without an index gets the next free one.
	 */
	public void saveAgentSetup(SpAgentSetup s) {
		JdbcTemplate jdbcTemplate = jdbc();
		if (s.getAsIndex() == null)
			s.setAsIndex(jdbcTemplate.queryForInt("SELECT COALESCE(MAX(asIndex), 0) + 1 FROM sp_agent_setup"));
		jdbcTemplate.update("REPLACE INTO sp_agent_setup (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", s.getAsIndex(),
				s.getAsName(), s.getAsSection(), s.getAsDisplayName(), s.getAsDescription(), orDefault(s.getAsInputType(), "text"),
				orDefault(s.getAsDataType(), "String"), s.getAsDefaultNames(), s.getAsDefaultValues(), s.getAsValue(), orDefault(s.getAsUnits(), ""),
				orDefault(s.getAsExposed(), "yes"), s.getAsJavascript(), orDefault(s.getAsDisplayRow(), 0), orDefault(s.getAsEncrypted(), 0));
	}

	/**
	 * Deletes the parameter with its agent type links, OS specific values and stored values.
	 */
	public void deleteParameter(Integer asIndex) {
		JdbcTemplate jdbcTemplate = jdbc();
		jdbcTemplate.update("DELETE FROM sp_agent_values WHERE paramId = ?", asIndex);
		for (String table : new String[] { "sp_agent_setup_os", "sp_agent_setup_to_agent_types", "sp_agent_setup" })
			jdbcTemplate.update("DELETE FROM " + table + " WHERE asIndex = ?", asIndex);
		LOG.info("Deleted agent setup parameter " + asIndex);
	}

	@SuppressWarnings("unchecked")
	public List<SpAgentSetupSection> getAllSections() {
		return jdbc().query("SELECT asSection, asSectionDescription, displayOrder, adminOnly FROM sp_agent_setup_sections ORDER BY displayOrder, asSection",
				SECTION_MAPPER);
	}

	/**
	 * The section, null when there is none.
	 */
	public SpAgentSetupSection getAgentSection(String section) {
		List list = jdbc().query("SELECT asSection, asSectionDescription, displayOrder, adminOnly FROM sp_agent_setup_sections WHERE asSection = ?",
				new Object[] { section }, SECTION_MAPPER);
		return list.isEmpty() ? null : (SpAgentSetupSection) list.get(0);
	}

	public void saveAgentSection(SpAgentSetupSection s) {
		jdbc().update("REPLACE INTO sp_agent_setup_sections (asSection, asSectionDescription, displayOrder, adminOnly) VALUES (?, ?, ?, ?)",
				s.getAsSection(), s.getAsSectionDescription(), orDefault(s.getDisplayOrder(), 0), orDefault(s.getAdminOnly(), 0));
	}

	/**
	 * The sections the parameters name, sorted.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getUniqueSections() {
		return jdbc().queryForList("SELECT DISTINCT asSection FROM sp_agent_setup ORDER BY asSection", String.class);
	}

	/**
	 * The agent modules the parameters configure: the part of a dotted parameter name before its
	 * last dot ("mod.sys.fa.FileAnalysis" of "mod.sys.fa.FileAnalysis.interval"), sorted.
	 */
	public List<String> getUniqueModules() {
		TreeSet<String> modules = new TreeSet<String>();
		for (Object name : jdbc().queryForList("SELECT DISTINCT asName FROM sp_agent_setup WHERE asName LIKE '%.%'", String.class))
			modules.add(((String) name).substring(0, ((String) name).lastIndexOf('.')));
		return new ArrayList<String>(modules);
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
	 * The default policies (negative ids) as rows with policyId, policyName and classId, by name.
	 */
	public List<Map<String, Object>> getAllDefaultPolicy() {
		return jdbc().queryForList("SELECT policyId, policyName, classId FROM sys_policy WHERE policyId < 0 ORDER BY policyName");
	}

	/**
	 * The indexes of the parameters the agent type uses, each mapped to TRUE.
	 */
	public Map<Integer, Boolean> getAllParamsForAgent(Integer agentTypeId) {
		return indexMap("SELECT asIndex FROM sp_agent_setup_to_agent_types WHERE agentTypeId = ?", agentTypeId);
	}

	public Map<Integer, Boolean> getAllAgentParam(Integer agentTypeId) {
		return getAllParamsForAgent(agentTypeId);
	}

	/**
	 * The indexes of the parameters the policy holds its own values for, each mapped to TRUE.
	 */
	public Map<Integer, Boolean> getAllParamsForPolicy(Integer policyId) {
		return indexMap("SELECT DISTINCT paramId FROM sp_agent_values WHERE policyId = ? AND deviceId < 0", policyId);
	}

	/**
	 * The agent type's OS specific values by parameter index.
	 */
	public Map<Integer, String> getAllAgentOptions(Integer agentTypeId) {
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (Map<String, Object> row : jdbc().queryForList("SELECT o.asIndex, o.asValue FROM sp_agent_setup_os o"
				+ " INNER JOIN agent_types a ON a.AgentName = o.os WHERE a.AgentTypeId = ?", agentTypeId))
			map.put(((Number) row.get("asIndex")).intValue(), (String) row.get("asValue"));
		return map;
	}

	/**
	 * Every OS specific value as rows with asIndex, os and asValue.
	 */
	public List<Map<String, Object>> getAllOptions() {
		return jdbc().queryForList("SELECT asIndex, os, asValue FROM sp_agent_setup_os ORDER BY asIndex, os");
	}

	/**
	 * The ids (Integer) of the agent types that use the parameter.
	 */
	@SuppressWarnings("unchecked")
	public List<Integer> getAgentsForParameter(Integer asIndex) {
		return jdbc().queryForList("SELECT agentTypeId FROM sp_agent_setup_to_agent_types WHERE asIndex = ? ORDER BY agentTypeId",
				new Object[] { asIndex }, Integer.class);
	}

	/**
	 * The ids (Integer) of the default policies that hold their own value of the parameter.
	 */
	@SuppressWarnings("unchecked")
	public List<Integer> getPolicyForParameter(Integer asIndex) {
		return jdbc().queryForList("SELECT DISTINCT policyId FROM sp_agent_values WHERE paramId = ? AND deviceId < 0 ORDER BY policyId",
				new Object[] { asIndex }, Integer.class);
	}

	/**
	 * The parameter's OS specific values as rows with agentTypeId, os and asValue.
	 */
	public List<Map<String, Object>> getDefaultValueForParameter(Integer asIndex) {
		return jdbc().queryForList("SELECT a.AgentTypeId agentTypeId, o.os, o.asValue FROM sp_agent_setup_os o"
				+ " LEFT JOIN agent_types a ON a.AgentName = o.os WHERE o.asIndex = ? ORDER BY o.os", asIndex);
	}

	/**
	 * Replaces links between parameters and agent types: byAgent, the parameters (indexes) the
	 * agent type id uses; otherwise the agent types (ids) that use the parameter index id.
	 */
	public void updateAgentForParam(Integer id, String[] values, boolean byAgent) {
		JdbcTemplate jdbcTemplate = jdbc();
		jdbcTemplate.update("DELETE FROM sp_agent_setup_to_agent_types WHERE " + (byAgent ? "agentTypeId" : "asIndex") + " = ?", id);
		if (values != null)
			for (String v : values)
				jdbcTemplate.update("INSERT IGNORE INTO sp_agent_setup_to_agent_types (asIndex, agentTypeId) VALUES (?, ?)",
						byAgent ? Integer.valueOf(v.trim()) : id, byAgent ? id : Integer.valueOf(v.trim()));
	}

	/**
	 * Replaces which parameters default policies hold their own values for: byPolicy, the
	 * parameters (indexes) of the policy id; otherwise the policies (ids) of the parameter index
	 * id. A new pair starts with the parameter's default value; a dropped pair loses its value.
	 */
	public void updatePolicyForParam(Integer id, String[] values, boolean byPolicy) {
		JdbcTemplate jdbcTemplate = jdbc();
		List<String> kept = values == null ? new ArrayList<String>() : Arrays.asList(values);
		String column = byPolicy ? "policyId" : "paramId";
		for (Object other : jdbcTemplate.queryForList("SELECT DISTINCT " + (byPolicy ? "paramId" : "policyId") + " FROM sp_agent_values WHERE "
				+ column + " = ? AND deviceId < 0", new Object[] { id }, Integer.class))
			if (!kept.contains(String.valueOf(other)))
				jdbcTemplate.update("DELETE FROM sp_agent_values WHERE " + column + " = ? AND " + (byPolicy ? "paramId" : "policyId") + " = ? AND deviceId < 0",
						id, other);
		for (String v : kept) {
			int policyId = byPolicy ? id : Integer.parseInt(v.trim());
			int paramId = byPolicy ? Integer.parseInt(v.trim()) : id;
			jdbcTemplate.update("INSERT INTO sp_agent_values (policyId, deviceId, paramId, policyValue, deviceValue) SELECT ?, -1, asIndex, asValue, asValue"
					+ " FROM sp_agent_setup WHERE asIndex = ? AND NOT EXISTS (SELECT 1 FROM sp_agent_values WHERE policyId = ? AND paramId = ? AND deviceId < 0)",
					policyId, paramId, policyId, paramId);
		}
	}

	/**
	 * Replaces the parameter's OS specific values with the "agentTypeId:value" entries of the
	 * selected agent types (ids); an entry with an empty value sets none.
	 */
	public void updateDefaultValueForParam(Integer asIndex, String[] values, String[] agentTypeIds) {
		JdbcTemplate jdbcTemplate = jdbc();
		jdbcTemplate.update("DELETE FROM sp_agent_setup_os WHERE asIndex = ?", asIndex);
		if (values == null || agentTypeIds == null)
			return;
		List<String> selected = new ArrayList<String>();
		for (String id : agentTypeIds)
			selected.add(id.trim());
		for (String entry : values) {
			int colon = entry.indexOf(':');
			if (colon > 0 && colon < entry.length() - 1 && selected.contains(entry.substring(0, colon).trim()))
				jdbcTemplate.update("INSERT IGNORE INTO sp_agent_setup_os (asIndex, os, asValue) SELECT ?, AgentName, ? FROM agent_types WHERE AgentTypeId = ?",
						asIndex, entry.substring(colon + 1), Integer.parseInt(entry.substring(0, colon).trim()));
		}
	}

	/**
	 * The agent setup configuration as SQL, one statement a line, that replaces the stored one
	 * when its lines are executed.
	 */
	public String exportAgentConfigToSQL() {
		return DeviceSetupManager.exportTables(jdbc(), CONFIG_TABLES);
	}
}
