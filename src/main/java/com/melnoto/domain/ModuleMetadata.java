package com.melnoto.domain;

import com.melnoto.domain.module.Module;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * The agent modules the server knows (sys_modules) and those an agent reported
 * (sys_agent_modstatus). An agent reports its modules by name; the pages show them by display name.
 */
public class ModuleMetadata {

	/**
	 * The module with the id, null when there is none.
	 */
	public static Module getModule(int moduleId) {
		List modules = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT moduleId, name, displayName, type, version, filePath FROM sys_modules WHERE moduleId = ?", new Object[] { moduleId },
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new Module(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getString(5), rs.getString(6));
					}
				});
		return modules.isEmpty() ? null : (Module) modules.get(0);
	}

	/**
	 * The display names of the modules the device's agent reported (their names when the server
	 * does not know them), sorted.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getAllModuleNamesFromAgent(int deviceId) {
		return new ArrayList<String>(SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT COALESCE((SELECT MIN(m.displayName) FROM sys_modules m WHERE m.name = s.name), s.name) n"
						+ " FROM sys_agent_modstatus s WHERE s.deviceId = ? ORDER BY n", new Object[] { deviceId }, String.class));
	}

	/**
	 * The name of the module with the display name; the display name itself when no module has it.
	 */
	@SuppressWarnings("unchecked")
	public static String getModuleNamesFromDisplayName(String displayName) {
		List<String> names = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT name FROM sys_modules WHERE displayName = ? ORDER BY moduleId", new Object[] { displayName }, String.class);
		return names.isEmpty() ? displayName : names.get(0);
	}
}
