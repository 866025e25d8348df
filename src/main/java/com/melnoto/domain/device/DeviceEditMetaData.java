package com.melnoto.domain.device;

import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.CryptUtils;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.license.LicenseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * The device setup values of devices. sp_device_setup defines the parameters,
 * sp_device_setup_to_agent_types maps them to agent types and sp_device_setup_agent_options
 * holds per agent type options (1 default value, 2 display name, 3 "1" when no two devices may
 * share the value, 4 correlation type queued on save). A parameter of level 101 keeps its value in
 * the devices column named by dsName, the others in sp_device_values.
 */
public class DeviceEditMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static final int DEVICE_COLUMN_LEVEL = 101;

	private static final List<String> DEVICE_COLUMNS = Arrays.asList("DeviceIPAddress", "DeviceHostName", "ReadCommunityString",
			"SNMPPort", "RMAgentport", "PollFlag", "Parameters", "HostOSName", "DeviceDescription", "agentVersion", "parentDeviceId");

	private static final List<String> INT_COLUMNS = Arrays.asList("SNMPPort", "RMAgentport", "PollFlag", "parentDeviceId");

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	/** The devices column a level 101 parameter names, null for other parameters or unknown columns. */
	private static String deviceColumn(DeviceSetupParameter dsp) {
		if (dsp.getAsLevel() != DEVICE_COLUMN_LEVEL)
			return null;
		for (String column : DEVICE_COLUMNS)
			if (column.equalsIgnoreCase(dsp.getAsName()))
				return column;
		return null;
	}

	private static boolean isBlank(String value) {
		return value == null || value.length() == 0 || "null".equalsIgnoreCase(value);
	}

	/**
	 * The parameters of the agent type with the device's values (deviceId -1: a new device, which
	 * gets the agent type's default values).
	 */
	@SuppressWarnings("unchecked")
	public static List getDeviceSetupValues(int agentTypeId, final int deviceId) {
		List<DeviceSetupParameter> list = jdbc().query("SELECT s.dsIndex, s.dsName, COALESCE(NULLIF(o2.value, ''), s.dsDisplayName) displayName,"
				+ " s.dsDescription, s.dsInputType, s.dsDataType, s.dsOptionNames, s.dsOptionValues, s.dsAllowNull, s.dsExposed, s.dsJavascript,"
				+ " s.dsLevel, s.dsEncrypted, s.dsValueType, o1.value defaultValue, v.value deviceValue, v.deviceId valueDeviceId"
				+ " FROM sp_device_setup s INNER JOIN sp_device_setup_to_agent_types m ON m.dsIndex = s.dsIndex AND m.agentTypeId = ?"
				+ " LEFT JOIN sp_device_setup_agent_options o1 ON o1.agentTypeId = m.agentTypeId AND o1.dsIndex = s.dsIndex AND o1.optionType = 1"
				+ " LEFT JOIN sp_device_setup_agent_options o2 ON o2.agentTypeId = m.agentTypeId AND o2.dsIndex = s.dsIndex AND o2.optionType = 2"
				+ " LEFT JOIN sp_device_values v ON v.dsIndex = s.dsIndex AND v.deviceId = ?"
				+ " ORDER BY s.dsSectionIndex, s.dsIndex", new Object[] { agentTypeId, deviceId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						DeviceSetupParameter p = new DeviceSetupParameter();
						p.setDeviceId(deviceId);
						p.setAsIndex(rs.getInt("dsIndex"));
						p.setAsName(rs.getString("dsName"));
						p.setAsDisplayName(rs.getString("displayName"));
						p.setAsDescription(rs.getString("dsDescription"));
						p.setAsInputType(rs.getString("dsInputType"));
						p.setAsDataType(rs.getString("dsDataType"));
						p.setAsDefaultNames(rs.getString("dsOptionNames"));
						p.setAsDefaultValues(rs.getString("dsOptionValues"));
						p.setAsAllowNull(rs.getString("dsAllowNull"));
						p.setAsExposed(rs.getString("dsExposed"));
						p.setAsJavascript(rs.getString("dsJavascript"));
						p.setAsLevel(NumberUtils.toInt(rs.getString("dsLevel")));
						p.setAsEncrypted("1".equals(rs.getString("dsEncrypted")) || "yes".equalsIgnoreCase(rs.getString("dsEncrypted")));
						p.setAsValueType(rs.getString("dsValueType"));
						rs.getInt("valueDeviceId");
						boolean stored = !rs.wasNull();
						p.setActualValue(stored ? rs.getString("deviceValue") : rs.getString("defaultValue"));
						// the form shows, and the save encrypts, the plain value of an exposed encrypted parameter
						if (stored && p.isAsEncrypted() && "yes".equalsIgnoreCase(p.getAsExposed()))
							p.setActualValue(CryptUtils.decrypt(p.getActualValue()));
						return p;
					}
				});
		if (deviceId > 0) {
			List<Map<String, Object>> rows = jdbc().queryForList("SELECT * FROM devices WHERE DeviceId = ?", deviceId);
			if (!rows.isEmpty()) {
				Map<String, Object> device = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
				device.putAll(rows.get(0));
				for (DeviceSetupParameter p : list) {
					String column = deviceColumn(p);
					if (column != null)
						p.setActualValue(device.get(column) == null ? null : String.valueOf(device.get(column)));
				}
			}
		}
		return new ArrayList<DeviceSetupParameter>(list);
	}

	/**
	 * Stores the parameters' values for the device, creating the device of the agent type when
	 * deviceId is -1; queues the correlations the agent type names for its parameters.
	 *
	 * @return the device id
	 * @throws DuplicateException when another device already holds a value that must be unique
	 */
	public static int updateDeviceValues(List dspList, final int agentTypeId, int deviceId) throws DuplicateException {
		JdbcTemplate jdbcTemplate = jdbc();
		Map<Integer, String[]> options = agentOptions(agentTypeId);
		for (Iterator it = dspList.iterator(); it.hasNext();) {
			DeviceSetupParameter dsp = (DeviceSetupParameter) it.next();
			String[] o = options.get(dsp.getAsIndex());
			if (o == null || !"1".equals(o[3]) || isBlank(dsp.getActualValue()))
				continue;
			String column = deviceColumn(dsp);
			int count = column != null
					? jdbcTemplate.queryForInt("SELECT COUNT(*) FROM devices WHERE " + column + " = ? AND Retire <> 1 AND DeviceId <> ?",
							dsp.getActualValue(), deviceId)
					: jdbcTemplate.queryForInt("SELECT COUNT(*) FROM sp_device_values v INNER JOIN devices d ON d.DeviceId = v.deviceId"
							+ " WHERE v.dsIndex = ? AND v.value = ? AND d.Retire <> 1 AND d.DeviceId <> ?", dsp.getAsIndex(), dsp.getActualValue(), deviceId);
			if (count > 0)
				throw new DuplicateException(dsp.getAsDisplayName() + " " + dsp.getActualValue() + " is already used by another device");
		}
		if (deviceId == -1) {
			KeyHolder key = new GeneratedKeyHolder();
			jdbcTemplate.update(new PreparedStatementCreator() {
				public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
					PreparedStatement ps = con.prepareStatement("INSERT INTO devices (HostOS, HostOSName, Active, Retire)"
							+ " SELECT AgentName, AgentName, 1, 0 FROM agent_types WHERE AgentTypeId = ?", Statement.RETURN_GENERATED_KEYS);
					ps.setInt(1, agentTypeId);
					return ps;
				}
			}, key);
			deviceId = key.getKey().intValue();
			jdbcTemplate.update("INSERT IGNORE INTO device_to_agent_types (DeviceId, AgentTypeId) VALUES (?, ?)", deviceId, agentTypeId);
			LOG.info("Created device " + deviceId + " of agent type " + agentTypeId);
		}
		for (Iterator it = dspList.iterator(); it.hasNext();) {
			DeviceSetupParameter dsp = (DeviceSetupParameter) it.next();
			String column = deviceColumn(dsp);
			String value = dsp.getActualValue();
			if (column == null)
				jdbcTemplate.update("REPLACE INTO sp_device_values (deviceId, dsIndex, value) VALUES (?, ?, ?)", deviceId, dsp.getAsIndex(), value);
			else if (!INT_COLUMNS.contains(column))
				jdbcTemplate.update("UPDATE devices SET " + column + " = ? WHERE DeviceId = ?", value, deviceId);
			else if (!isBlank(value))
				jdbcTemplate.update("UPDATE devices SET " + column + " = ? WHERE DeviceId = ?", Integer.parseInt(value.trim()), deviceId);
			String[] o = options.get(dsp.getAsIndex());
			if (o != null && NumberUtils.toInt(o[4]) > 0 && !isBlank(value))
				jdbcTemplate.update("INSERT INTO correlation_list (deviceid, correlation_type, time) VALUES (?, ?, ?)", deviceId,
						NumberUtils.toInt(o[4]), System.currentTimeMillis());
		}
		return deviceId;
	}

	/**
	 * The agent type's options by parameter index; element n holds the option of type n (1 to 4).
	 */
	public static Map<Integer, String[]> agentOptions(int agentTypeId) {
		Map<Integer, String[]> options = new TreeMap<Integer, String[]>();
		for (Map<String, Object> row : jdbc().queryForList("SELECT dsIndex, optionType, value FROM sp_device_setup_agent_options WHERE agentTypeId = ?",
				agentTypeId)) {
			Integer index = ((Number) row.get("dsIndex")).intValue();
			int type = ((Number) row.get("optionType")).intValue();
			if (type < 1 || type > 4)
				continue;
			if (!options.containsKey(index))
				options.put(index, new String[5]);
			options.get(index)[type] = (String) row.get("value");
		}
		return options;
	}

	/**
	 * Turns on the licence checkbox parameters of the agent type that the device holds no choice
	 * for (no value or an empty one), when a storage licence is present.
	 */
	public static void enableSANByDefaultLicense(int deviceId, int agentTypeId) {
		if (!LicenseUtils.getInstance().isStorageLicensed(-1L))
			return;
		int n = jdbc().update("INSERT INTO sp_device_values (deviceId, dsIndex, value) SELECT ?, s.dsIndex, '1' FROM sp_device_setup s"
				+ " INNER JOIN sp_device_setup_to_agent_types m ON m.dsIndex = s.dsIndex AND m.agentTypeId = ? WHERE s.dsInputType = 'licensecheckbox'"
				+ " ON DUPLICATE KEY UPDATE value = IF(value IS NULL OR value = '', '1', value)",
				deviceId, agentTypeId);
		LOG.info("Enabled " + n + " licensed features of device " + deviceId);
	}
}
