package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * The agent setup parameters and the push list.
 * <p>
 * sp_agent_setup defines each parameter (asIndex) with its default value (asValue);
 * sp_agent_setup_sections names the sections, sp_agent_setup_to_agent_types links the parameters
 * to the agent types they apply to and sp_agent_setup_os holds OS specific defaults. The values
 * live in sp_agent_values: a policy's own rows have a negative device id, a device's rows its
 * device id and the id of the policy it is on. A device value falls back to its policy's value,
 * that to the default of its OS, that to the default.
 * <p>
 * sp_agent_push queues what is to be pushed to the agents (type 100 module, 102 configuration,
 * 103 policy, 104 shares, 105 deleted device, 106 reassigned device, 107 local paths);
 * sp_agent_pushhistory keeps every push with its outcome (result 1 success, 2 failure).
 */
public class AgentSetupMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final String COLS = "SELECT s.asIndex, s.asName, s.asSection, s.asDisplayName, s.asDescription, s.asInputType, s.asDataType,"
			+ " s.asDefaultNames, s.asDefaultValues, s.asUnits, s.asExposed, s.asJavascript, s.asDisplayRow, s.asEncrypted, ";

	private static final String ORDER = " ORDER BY sec.displayOrder, s.asSection, s.asDisplayRow, s.asIndex";

	private static final String SECTIONS = " LEFT JOIN sp_agent_setup_sections sec ON sec.asSection = s.asSection";

	/** Parameters of the agent types of a device (bound: the device id twice). */
	private static final String DEVICE_PARAMS = " s.asIndex IN (SELECT st.asIndex FROM sp_agent_setup_to_agent_types st"
			+ " INNER JOIN agent_types a ON a.AgentTypeId = st.agentTypeId INNER JOIN devices d ON d.HostOS = a.AgentName"
			+ " OR a.AgentTypeId IN (SELECT dt.AgentTypeId FROM device_to_agent_types dt WHERE dt.DeviceId = d.DeviceId) WHERE d.DeviceId = ?)"
			+ " OR s.asIndex IN (SELECT paramId FROM sp_agent_values WHERE deviceId = ?)";

	/** Reads the columns of COLS plus value, policyValue, deviceValue, policyId and deviceId. */
	private static final RowMapper PARAM_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			AgentSetupParameter p = new AgentSetupParameter();
			p.setAsIndex(rs.getInt("asIndex"));
			p.setAsName(rs.getString("asName"));
			p.setAsSection(rs.getString("asSection"));
			p.setAsDisplayName(rs.getString("asDisplayName"));
			p.setAsDescription(rs.getString("asDescription"));
			p.setAsInputType(rs.getString("asInputType"));
			p.setAsDataType(rs.getString("asDataType"));
			p.setAsDefaultNames(rs.getString("asDefaultNames"));
			p.setAsDefaultValues(rs.getString("asDefaultValues"));
			p.setAsUnits(rs.getString("asUnits"));
			p.setAsExposed(rs.getString("asExposed"));
			p.setAsJavascript(rs.getString("asJavascript"));
			p.setAsDisplayRow(rs.getInt("asDisplayRow"));
			p.setAsEncrypted(rs.getInt("asEncrypted") == 1);
			p.setAsValue(rs.getString("value"));
			p.setPolicyValue(rs.getString("policyValue"));
			p.setDeviceValue(rs.getString("deviceValue"));
			p.setPolicyId(rs.getInt("policyId"));
			p.setDeviceId(rs.getInt("deviceId"));
			return p;
		}
	};

	private static final RowMapper SECTION_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new AgentSetupSection(rs.getString(1), rs.getString(2), rs.getInt(3));
		}
	};

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	private static String sectionFilter(String section, List<Object> args) {
		if ("All".equals(section))
			return "";
		args.add(section);
		return " AND s.asSection = ?";
	}

	/** The device's policy, -1000 when it has none. */
	private static int policyIdForDevice(int deviceId) {
		Policy policy = PolicyMetaData.getPolicyForDeviceId(deviceId);
		return policy == null ? -1000 : policy.getPolicyId();
	}

	@SuppressWarnings("unchecked")
	private static List<AgentSetupParameter> deviceParams(int deviceId, String condition, List<Object> conditionArgs) {
		int policyId = policyIdForDevice(deviceId);
		List<Object> args = new ArrayList<Object>();
		args.add(policyId);
		args.add(deviceId);
		args.add(deviceId);
		args.add(policyId);
		args.add(deviceId);
		args.addAll(conditionArgs);
		return jdbc().query(COLS + "COALESCE(dv.deviceValue, pv.policyValue, o.asValue, s.asValue) value,"
				+ " COALESCE(pv.policyValue, dv.policyValue, o.asValue, s.asValue) policyValue,"
				+ " COALESCE(dv.deviceValue, pv.policyValue, o.asValue, s.asValue) deviceValue, ? policyId, ? deviceId FROM sp_agent_setup s" + SECTIONS
				+ " LEFT JOIN sp_agent_values dv ON dv.paramId = s.asIndex AND dv.deviceId = ?"
				+ " LEFT JOIN sp_agent_values pv ON pv.paramId = s.asIndex AND pv.deviceId < 0 AND pv.policyId = ?"
				+ " LEFT JOIN sp_agent_setup_os o ON o.asIndex = s.asIndex AND o.os = (SELECT HostOS FROM devices WHERE DeviceId = ?) WHERE " + condition + ORDER,
				args.toArray(), PARAM_MAPPER);
	}

	@SuppressWarnings("unchecked")
	private static List<AgentSetupParameter> policyParams(int policyId, String condition, List<Object> conditionArgs) {
		List<Object> args = new ArrayList<Object>();
		args.add(policyId);
		args.add(policyId);
		args.addAll(conditionArgs);
		return jdbc().query(COLS + "COALESCE(v.policyValue, s.asValue) value, COALESCE(v.policyValue, s.asValue) policyValue,"
				+ " COALESCE(v.deviceValue, v.policyValue, s.asValue) deviceValue, ? policyId, -1 deviceId FROM sp_agent_setup s" + SECTIONS
				+ " LEFT JOIN sp_agent_values v ON v.paramId = s.asIndex AND v.deviceId < 0 AND v.policyId = ? WHERE " + condition + ORDER,
				args.toArray(), PARAM_MAPPER);
	}

	/**
	 * The sections the user may see; those marked adminOnly only for a root administrator (isAdmin 1).
	 */
	@SuppressWarnings("unchecked")
	public static List<AgentSetupSection> getAllAgentSetupSections(int isAdmin) {
		return jdbc().query("SELECT asSection, asSectionDescription, displayOrder FROM sp_agent_setup_sections WHERE adminOnly = 0 OR ? = 1"
				+ " ORDER BY displayOrder, asSection", new Object[] { isAdmin }, SECTION_MAPPER);
	}

	/**
	 * The sections the user may see that hold exposed parameters of the agent types of the policy class.
	 */
	@SuppressWarnings("unchecked")
	public static List<AgentSetupSection> getPolicyAgentSetupSections(int isAdmin, int classId) {
		return jdbc().query("SELECT asSection, asSectionDescription, displayOrder FROM sp_agent_setup_sections WHERE (adminOnly = 0 OR ? = 1)"
				+ " AND asSection IN (SELECT s.asSection FROM sp_agent_setup s INNER JOIN sp_agent_setup_to_agent_types st ON st.asIndex = s.asIndex"
				+ " INNER JOIN agent_types a ON a.AgentTypeId = st.agentTypeId WHERE a.policyClassId = ? AND s.asExposed = 'yes')"
				+ " ORDER BY displayOrder, asSection", new Object[] { isAdmin, classId }, SECTION_MAPPER);
	}

	/**
	 * The section, null when it does not exist or the user may not see it.
	 */
	public static AgentSetupSection getAgentSetupSection(String section, int isAdmin) {
		List sections = jdbc().query("SELECT asSection, asSectionDescription, displayOrder FROM sp_agent_setup_sections"
				+ " WHERE asSection = ? AND (adminOnly = 0 OR ? = 1)", new Object[] { section, isAdmin }, SECTION_MAPPER);
		return sections.isEmpty() ? null : (AgentSetupSection) sections.get(0);
	}

	/**
	 * The parameters of the section ("All" for every section) with their default values.
	 */
	@SuppressWarnings("unchecked")
	public static List<AgentSetupParameter> getAgentParametersList(String section) {
		List<Object> args = new ArrayList<Object>();
		String filter = sectionFilter(section, args);
		return jdbc().query(COLS + "s.asValue value, s.asValue policyValue, s.asValue deviceValue, -1000 policyId, -1 deviceId FROM sp_agent_setup s"
				+ SECTIONS + " WHERE 1 = 1" + filter + ORDER, args.toArray(), PARAM_MAPPER);
	}

	/**
	 * The distinct display rows (Integer) of the section's parameters ("All" for every section).
	 */
	@SuppressWarnings("unchecked")
	public static List<Integer> getAgentSetupDisplayRows(String section) {
		List<Object> args = new ArrayList<Object>();
		String filter = sectionFilter(section, args);
		return jdbc().queryForList("SELECT DISTINCT s.asDisplayRow FROM sp_agent_setup s WHERE 1 = 1" + filter + " ORDER BY s.asDisplayRow",
				args.toArray(), Integer.class);
	}

	/**
	 * The policy's values of the parameters of the agent types of its class (and of those it
	 * holds values for) in the section ("All" for every section).
	 */
	public static List<AgentSetupParameter> getAgentParametersListForPolicy(int policyId, String section) {
		List<Object> args = new ArrayList<Object>();
		args.add(policyId);
		args.add(policyId);
		String condition = "(s.asIndex IN (SELECT st.asIndex FROM sp_agent_setup_to_agent_types st INNER JOIN agent_types a ON a.AgentTypeId = st.agentTypeId"
				+ " INNER JOIN sys_policy p ON p.classId = a.policyClassId WHERE p.policyId = ?)"
				+ " OR s.asIndex IN (SELECT paramId FROM sp_agent_values WHERE policyId = ? AND deviceId < 0))" + sectionFilter(section, args);
		return policyParams(policyId, condition, args);
	}

	/**
	 * The policy's value of the parameter, null when the parameter does not exist.
	 */
	public static AgentSetupParameter getAgentSetupParameterForPolicy(int policyId, int paramId) {
		List<Object> args = new ArrayList<Object>();
		args.add(paramId);
		List<AgentSetupParameter> params = policyParams(policyId, "s.asIndex = ?", args);
		return params.isEmpty() ? null : params.get(0);
	}

	/**
	 * The device's values of the parameters of its agent types (and of those it holds values
	 * for) in the section ("All" for every section).
	 */
	public static List<AgentSetupParameter> getAgentParametersListForDevice(int deviceId, String section) {
		List<Object> args = new ArrayList<Object>();
		args.add(deviceId);
		args.add(deviceId);
		String condition = "(" + DEVICE_PARAMS + ")" + sectionFilter(section, args);
		return deviceParams(deviceId, condition, args);
	}

	/**
	 * The device's value of the parameter, null when the parameter does not exist.
	 */
	public static AgentSetupParameter getAgentSetupParameterForDevice(int deviceId, int paramId) {
		List<Object> args = new ArrayList<Object>();
		args.add(paramId);
		List<AgentSetupParameter> params = deviceParams(deviceId, "s.asIndex = ?", args);
		return params.isEmpty() ? null : params.get(0);
	}

	/**
	 * The value the device uses for the parameter, null when the parameter does not exist.
	 */
	public static String getAgentParameterForDevice(int deviceId, int paramId) {
		AgentSetupParameter p = getAgentSetupParameterForDevice(deviceId, paramId);
		return p == null ? null : p.getAsValue();
	}

	/**
	 * The stored values of the device (a negative id: the policy's own values) under the policy for
	 * the comma-separated parameter ids.
	 */
	@SuppressWarnings("unchecked")
	public static List<AgentSetupParameter> getAgentSetupParameterWithDeviceIdPolicyIdParamId(int deviceId, int policyId, String paramIds) {
		StringBuilder ids = new StringBuilder("-1");
		for (String id : paramIds.split(","))
			if (id.trim().length() > 0)
				ids.append(',').append(Integer.parseInt(id.trim()));
		return jdbc().query(COLS + "COALESCE(v.deviceValue, v.policyValue) value, v.policyValue, v.deviceValue, v.policyId, v.deviceId"
				+ " FROM sp_agent_values v INNER JOIN sp_agent_setup s ON s.asIndex = v.paramId" + SECTIONS
				+ " WHERE v.deviceId = ? AND v.policyId = ? AND v.paramId IN (" + ids + ")" + ORDER, new Object[] { deviceId, policyId }, PARAM_MAPPER);
	}

	/**
	 * The value of the parameter for agents of the OS: the OS specific default, else the default.
	 */
	public static String getOSSpecificValue(int paramId, String os) {
		List<String> values = jdbc().queryForList("SELECT COALESCE(o.asValue, s.asValue) FROM sp_agent_setup s"
				+ " LEFT JOIN sp_agent_setup_os o ON o.asIndex = s.asIndex AND o.os = ? WHERE s.asIndex = ?", new Object[] { os, paramId }, String.class);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * The description of the parameter for agents of the OS: the OS specific one, else the general one.
	 */
	public static String getOSSpecificDescription(int paramId, String os) {
		List<String> values = jdbc().queryForList("SELECT COALESCE(o.asDescription, s.asDescription) FROM sp_agent_setup s"
				+ " LEFT JOIN sp_agent_setup_os o ON o.asIndex = s.asIndex AND o.os = ? WHERE s.asIndex = ?", new Object[] { os, paramId }, String.class);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * Stores the parameters' values for their policy and device (replacing stored ones); a missing
	 * policy or device value takes the parameter's value.
	 */
	public static void insertAgentSetupParameterValues(List<AgentSetupParameter> params) {
		JdbcTemplate jdbcTemplate = jdbc();
		for (AgentSetupParameter p : params) {
			String policyValue = p.getPolicyValue() == null ? p.getAsValue() : p.getPolicyValue();
			String deviceValue = p.getDeviceValue() == null ? p.getAsValue() : p.getDeviceValue();
			jdbcTemplate.update("REPLACE INTO sp_agent_values (policyId, deviceId, paramId, policyValue, deviceValue) VALUES (?, ?, ?, ?, ?)",
					p.getPolicyId(), p.getDeviceId(), p.getAsIndex(), policyValue, deviceValue);
		}
	}

	/**
	 * Gives a new device its own values: those of its policy (its class default), else the defaults of its OS, else the defaults.
	 */
	public static void insertParameterValuesForNewDevice(Device device) {
		int deviceId = device.getDeviceId();
		int policyId = policyIdForDevice(deviceId);
		int n = jdbc().update("INSERT IGNORE INTO sp_agent_values (policyId, deviceId, paramId, policyValue, deviceValue)"
				+ " SELECT ?, ?, s.asIndex, COALESCE(pv.policyValue, o.asValue, s.asValue), COALESCE(pv.policyValue, o.asValue, s.asValue) FROM sp_agent_setup s"
				+ " LEFT JOIN sp_agent_values pv ON pv.paramId = s.asIndex AND pv.deviceId < 0 AND pv.policyId = ?"
				+ " LEFT JOIN sp_agent_setup_os o ON o.asIndex = s.asIndex AND o.os = ? WHERE " + DEVICE_PARAMS,
				policyId, deviceId, policyId, device.getOs(), deviceId, deviceId);
		LOG.info("Stored " + n + " agent setup values for new device " + deviceId + " (policy " + policyId + ")");
	}

	/**
	 * Updates the stored rows of the parameters (matched by policy, device and parameter) with
	 * their policy and device values; returns the number of rows found.
	 */
	public static int updateAgentSetupParametersList(List<AgentSetupParameter> params, int policyId) {
		JdbcTemplate jdbcTemplate = jdbc();
		int rows = 0;
		for (AgentSetupParameter p : params)
			rows += jdbcTemplate.update("UPDATE sp_agent_values SET policyValue = ?, deviceValue = ? WHERE policyId = ? AND deviceId = ? AND paramId = ?",
					p.getPolicyValue(), p.getDeviceValue(), policyId, p.getDeviceId(), p.getAsIndex());
		return rows;
	}

	/**
	 * Stores the device's values of the parameters; a parameter the device has no row for yet gets
	 * one under the parameter's policy.
	 */
	public static void updateAgentSetupParametersbyDevice(int deviceId, List params) {
		JdbcTemplate jdbcTemplate = jdbc();
		for (Iterator it = params.iterator(); it.hasNext();) {
			AgentSetupParameter p = (AgentSetupParameter) it.next();
			if (jdbcTemplate.update("UPDATE sp_agent_values SET deviceValue = ? WHERE deviceId = ? AND paramId = ?",
					p.getDeviceValue(), deviceId, p.getAsIndex()) == 0)
				jdbcTemplate.update("INSERT INTO sp_agent_values (policyId, deviceId, paramId, policyValue, deviceValue) VALUES (?, ?, ?, ?, ?)",
						p.getPolicyId(), deviceId, p.getAsIndex(), p.getPolicyValue() == null ? p.getDeviceValue() : p.getPolicyValue(),
						p.getDeviceValue());
		}
	}

	/**
	 * Stores the policy values of the parameters. The devices on the policy take the new value
	 * where they kept the old policy value, or everywhere when overrideAgentValues is set.
	 */
	public static void updateAgentSetupParameters(List params, boolean overrideAgentValues) {
		JdbcTemplate jdbcTemplate = jdbc();
		for (Iterator it = params.iterator(); it.hasNext();) {
			AgentSetupParameter p = (AgentSetupParameter) it.next();
			String value = p.getPolicyValue() == null ? p.getAsValue() : p.getPolicyValue();
			if (jdbcTemplate.update("UPDATE sp_agent_values SET policyValue = ?, deviceValue = ? WHERE policyId = ? AND deviceId < 0 AND paramId = ?",
					value, value, p.getPolicyId(), p.getAsIndex()) == 0)
				jdbcTemplate.update("INSERT INTO sp_agent_values (policyId, deviceId, paramId, policyValue, deviceValue) VALUES (?, -1, ?, ?, ?)",
						p.getPolicyId(), p.getAsIndex(), value, value);
			if (overrideAgentValues)
				jdbcTemplate.update("UPDATE sp_agent_values SET policyValue = ?, deviceValue = ? WHERE policyId = ? AND deviceId > 0 AND paramId = ?",
						value, value, p.getPolicyId(), p.getAsIndex());
			else
				jdbcTemplate.update("UPDATE sp_agent_values SET deviceValue = IF(deviceValue <=> policyValue, ?, deviceValue), policyValue = ?"
						+ " WHERE policyId = ? AND deviceId > 0 AND paramId = ?", value, value, p.getPolicyId(), p.getAsIndex());
		}
	}

	public static void deleteAgentSetupParameterValuesForPolicy(int policyId) {
		jdbc().update("DELETE FROM sp_agent_values WHERE policyId = ?", policyId);
	}

	/**
	 * Queues the push item and records it in the push history.
	 */
	public static void insertPushItem(AgentPushItem api) {
		Object[] args = { api.getPushDeviceId(), api.getPushType(), api.getPushId(), api.getPushParameter(), api.getPushTime(),
				api.getLastAttemptTime(), api.getAttempts(), api.getPushDescription() };
		String cols = " (deviceId, type, id, asName, asTimeScheduled, asLastAttemptTime, attempts, description, status)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ' Scheduled')";
		JdbcTemplate jdbcTemplate = jdbc();
		jdbcTemplate.update("INSERT IGNORE INTO sp_agent_push" + cols, args);
		jdbcTemplate.update("INSERT IGNORE INTO sp_agent_pushhistory" + cols, args);
		if (LOG.isDebugEnabled())
			LOG.debug("Queued push type " + api.getPushType() + " id " + api.getPushId() + " for device " + api.getPushDeviceId());
	}

	/**
	 * Queues a configuration push (type 102, under the device's policy) for the changed setting;
	 * with replacePending, a waiting push of the same setting to the device is dropped first.
	 */
	public static void insertPushItem(int deviceId, String settingName, boolean replacePending) {
		if (replacePending) {
			String pending = " WHERE p.deviceId = ? AND p.type = 102 AND p.asName = ? AND p.status <> ' In progress'";
			jdbc().update("UPDATE sp_agent_pushhistory h INNER JOIN sp_agent_push p ON p.deviceId = h.deviceId AND p.type = h.type AND p.id = h.id"
					+ " AND p.asTimeScheduled = h.asTimeScheduled SET h.status = ' Superseded by a newer push'" + pending, deviceId, settingName);
			jdbc().update("DELETE p FROM sp_agent_push p" + pending, deviceId, settingName);
		}
		insertPushItem(new AgentPushItem(deviceId, System.currentTimeMillis(), settingName, 0L, 0, 102, policyIdForDevice(deviceId), "Configuration"));
	}

	/**
	 * Queues a configuration push to each of the devices.
	 */
	public static void insertDevicesIntoPushList(List devices) {
		for (Iterator it = devices.iterator(); it.hasNext();)
			insertPushItem(((Device) it.next()).getDeviceId(), "Configuration", true);
	}

	/**
	 * Records the outcome (1 success, 2 failure) and status of the push rows the query selects
	 * from sp_agent_push in the push history.
	 */
	public static void updatePushRecordsInHistory(String moveQuery, String status, int result) {
		JdbcTemplate jdbcTemplate = jdbc();
		long now = System.currentTimeMillis();
		for (Map<String, Object> row : jdbcTemplate.queryForList(moveQuery))
			jdbcTemplate.update("INSERT INTO sp_agent_pushhistory (deviceId, type, id, asName, asTimeScheduled, asLastAttemptTime, attempts,"
					+ " description, status, result, completedTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE"
					+ " status = VALUES(status), result = VALUES(result), completedTime = VALUES(completedTime), asLastAttemptTime = VALUES(asLastAttemptTime)",
					row.get("deviceId"), row.get("type"), row.get("id"), row.get("asName"), row.get("asTimeScheduled"), row.get("asLastAttemptTime"),
					row.get("attempts"), row.get("description"), status, result, now);
	}
}
