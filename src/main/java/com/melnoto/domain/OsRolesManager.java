package com.melnoto.domain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowCallbackHandler;

import com.melnoto.spring.SpringApplicationContext;

/**
 * In-memory copy of the OS to role assignments (sys_os_to_roles joined to sys_os_roles),
 * loaded on first use and reloaded by initializeRoles() after the assignments change.
 */
public class OsRolesManager {

	private static final Log LOG = LogFactory.getLog("profiler");

	public static final OsRolesManager INSTANCE = new OsRolesManager();

	/** os to list of role names */
	private volatile Map rolesByOs;

	private OsRolesManager() {
	}

	/** Reloads the assignments from the database. */
	public static void initializeRoles() {
		final Map map = new HashMap();
		SpringApplicationContext.createJdbcTemplate().query(
				"SELECT sotr.os, sor.roleName FROM sys_os_to_roles sotr INNER JOIN sys_os_roles sor ON sotr.roleId = sor.roleId "
						+ "ORDER BY sotr.os, sor.roleName", new RowCallbackHandler() {
					public void processRow(ResultSet rs) throws SQLException {
						String os = rs.getString(1);
						List roles = (List) map.get(os);
						if (roles == null) {
							roles = new ArrayList();
							map.put(os, roles);
						}
						roles.add(rs.getString(2));
					}
				});
		INSTANCE.rolesByOs = map;
		LOG.debug("loaded roles for " + map.size() + " OS types");
	}

	private Map roles() {
		if (rolesByOs == null) {
			initializeRoles();
		}
		return rolesByOs;
	}

	public List getRoleListForOs(String os) {
		List roles = (List) roles().get(os);
		return roles == null ? new ArrayList() : new ArrayList(roles);
	}

	/** The OS types of the role; the role osRoleAll holds every OS type that has a role. */
	public List getOsListForRole(String role) {
		List osList = new ArrayList();
		for (Iterator it = roles().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if ("osRoleAll".equals(role) || ((List) e.getValue()).contains(role)) {
				osList.add(e.getKey());
			}
		}
		java.util.Collections.sort(osList);
		return osList;
	}

	public boolean isOsInRole(String os, String role) {
		List roles = (List) roles().get(os);
		return roles != null && (roles.contains(role) || "osRoleAll".equals(role));
	}
}
