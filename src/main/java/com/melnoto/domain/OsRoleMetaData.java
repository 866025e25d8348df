package com.melnoto.domain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

import com.melnoto.spring.SpringApplicationContext;

/**
 * Which OS types (agent names) hold which roles: sys_os_roles (roleId, roleName) and
 * sys_os_to_roles (os, roleId). Reads go through the OsRolesManager cache; writes reload it.
 */
public class OsRoleMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static List getOsListForRole(String role) {
		return OsRolesManager.INSTANCE.getOsListForRole(role);
	}

	public static List getRoleListForOs(String os) {
		return OsRolesManager.INSTANCE.getRoleListForOs(os);
	}

	public static boolean isOsInRole(String os, String role) {
		return OsRolesManager.INSTANCE.isOsInRole(os, role);
	}

	/** True when any OS of the list holds the role. */
	public static boolean isOsListInRole(List osList, String role) {
		for (Iterator it = osList.iterator(); it.hasNext();) {
			if (isOsInRole(String.valueOf(it.next()), role)) {
				return true;
			}
		}
		return false;
	}

	private static int roleId(JdbcTemplate jdbcTemplate, String role) {
		jdbcTemplate.update("INSERT INTO sys_os_roles (roleName) SELECT ? FROM DUAL WHERE NOT EXISTS "
				+ "(SELECT 1 FROM sys_os_roles WHERE roleName = ?)", role, role);
		return jdbcTemplate.queryForInt("SELECT roleId FROM sys_os_roles WHERE roleName = ?", role);
	}

	/** Replaces the roles of the OS. */
	public static void updateRolesForOs(String os, List roles) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		jdbcTemplate.update("DELETE FROM sys_os_to_roles WHERE os = ?", os);
		for (Iterator it = roles.iterator(); it.hasNext();) {
			jdbcTemplate.update("INSERT INTO sys_os_to_roles (os, roleId) VALUES (?, ?)", os, roleId(jdbcTemplate, (String) it.next()));
		}
		OsRolesManager.initializeRoles();
	}

	/** Replaces the OS types that hold the role. */
	public static void updateOsForRole(String role, List osList) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		int roleId = roleId(jdbcTemplate, role);
		jdbcTemplate.update("DELETE FROM sys_os_to_roles WHERE roleId = ?", roleId);
		for (Iterator it = osList.iterator(); it.hasNext();) {
			jdbcTemplate.update("INSERT INTO sys_os_to_roles (os, roleId) VALUES (?, ?)", it.next(), roleId);
		}
		OsRolesManager.initializeRoles();
	}

	/** Makes sure every role the application knows has its row in sys_os_roles. */
	public static void updateRolesInDb() {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		for (Iterator it = OsRoleConstants.getAllRoleNames().iterator(); it.hasNext();) {
			roleId(jdbcTemplate, OsRoleConstants.getRole((String) it.next()));
		}
	}

	/** One SQL statement a line that recreates the role assignments (read back line by line). */
	public static String exportOsRolesToSQL() {
		final StringBuffer sql = new StringBuffer("DELETE FROM sys_os_to_roles;\n");
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		jdbcTemplate.query("SELECT roleId, roleName FROM sys_os_roles ORDER BY roleId", new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				sql.append("REPLACE INTO sys_os_roles (roleId, roleName) VALUES (").append(rs.getInt(1)).append(", ")
						.append(quote(rs.getString(2))).append(");\n");
			}
		});
		jdbcTemplate.query("SELECT os, roleId FROM sys_os_to_roles ORDER BY os, roleId", new RowCallbackHandler() {
			public void processRow(ResultSet rs) throws SQLException {
				sql.append("INSERT INTO sys_os_to_roles (os, roleId) VALUES (").append(quote(rs.getString(1))).append(", ")
						.append(rs.getInt(2)).append(");\n");
			}
		});
		LOG.debug("exported OS roles");
		return sql.toString();
	}

	private static String quote(String s) {
		return s == null ? "NULL" : "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}
}
