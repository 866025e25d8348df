/*
 * Reads and writes agent setup policies through a new JdbcTemplate taken from
 * SpringApplicationContext on each call. No state is held between calls except the SQL fragment
 * and row mappers. Policy lookups share POLICY_SELECT, which joins the class table, and map each
 * row to a Policy that holds its PolicyClass. Negative policy ids mark class defaults and positive
 * ids mark user policies. In sp_agent_values, rows with a positive device id belong to one host,
 * and rows with a negative device id are the policy's template rows, which saveHostsForPolicy
 * copies for newly assigned hosts. Rule, host and file action writes delete first and then insert,
 * so each call replaces the whole set for its key.
 */
package com.melnoto.domain;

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

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.spring.SpringApplicationContext;

/**
 * Static access to the agent setup policies: sys_policy, sys_policy_classes, the policy's
 * rules (sys_policy_rules), hosts (sp_agent_values rows with a device id) and file action
 * assignments (sys_policy_fileactions). Each class has a default policy with a negative id.
 */
public class PolicyMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * The trailing space lets callers append a WHERE clause or another JOIN directly. Every policy
	 * query selects these four columns in this order, and POLICY_MAPPER depends on that order.
	 */
	private static final String POLICY_SELECT = "SELECT p.policyId, p.policyName, c.classId, c.className "
			+ "FROM sys_policy p INNER JOIN sys_policy_classes c ON c.classId = p.classId ";

	/**
	 * Columns 1 to 4 match POLICY_SELECT: policy id and name, then class id and name. A new
	 * PolicyClass is built for each row, so two Policies of the same class do not share one
	 * PolicyClass object.
	 */
	private static final RowMapper POLICY_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new Policy(rs.getInt(1), rs.getString(2), new PolicyClass(rs.getInt(3), rs.getString(4)));
		}
	};

	/**
	 * Returns null on an empty result. When there are several rows only the first is kept, so the
	 * query's order decides which one wins.
	 */
	private static Policy first(List list) {
		return list.isEmpty() ? null : (Policy) list.get(0);
	}

	/**
	 * Returns null when no sys_policy row has this id, or when its class row is missing, because
	 * the join is inner.
	 */
	public static Policy getPolicy(int policyId) {
		return first(SpringApplicationContext.createJdbcTemplate().query(POLICY_SELECT + "WHERE p.policyId = ?",
				new Object[] { policyId }, POLICY_MAPPER));
	}

	/** The class's default policy (negative id). */
	public static Policy getDefaultPolicy(int classId) {
		// Returns null when the class has no policy with a negative id.
		return first(SpringApplicationContext.createJdbcTemplate().query(
				POLICY_SELECT + "WHERE p.classId = ? AND p.policyId < 0", new Object[] { classId }, POLICY_MAPPER));
	}

	/**
	 * The policy the device is assigned to, else the default policy of its agent type's class;
	 * null when neither exists.
	 */
	public static Policy getPolicyForDeviceId(int deviceId) {
		// Both lookups below share this template.
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// The first choice is the device's own assignment, found through its sp_agent_values rows
		// that have a positive policy id. Ordering by id makes the lowest such policy win when the
		// device has rows for more than one.
		Policy policy = first(jdbcTemplate.query(POLICY_SELECT
				+ "WHERE p.policyId IN (SELECT policyId FROM sp_agent_values WHERE deviceId = ? AND policyId > 0) "
				+ "ORDER BY p.policyId", new Object[] { deviceId }, POLICY_MAPPER));
		// Fallback: devices.HostOs names the agent type, whose policyClassId selects the class,
		// and that class's negative-id policy is the default.
		if (policy == null) {
			policy = first(jdbcTemplate.query(POLICY_SELECT + "INNER JOIN agent_types a ON a.policyClassId = p.classId "
					+ "INNER JOIN devices d ON d.HostOs = a.agentName WHERE d.DeviceId = ? AND p.policyId < 0",
					new Object[] { deviceId }, POLICY_MAPPER));
		}
		return policy;
	}

	/** Policies of a class (all classes for -1) whose class RTU the licence covers. */
	public static List getPolicies(int classId, Map rtuMap) {
		// classId is bound twice, and -1 makes the first test true, which turns off the class
		// filter. The RTU ids are inlined through idList, so an empty map still yields "IN (-1)"
		// and matches only classes with rtuId -1.
		List policies = SpringApplicationContext.createJdbcTemplate().query(POLICY_SELECT
				+ "WHERE (? = -1 OR p.classId = ?) AND c.rtuId IN (" + idList(rtuMap.keySet()) + ") "
				+ "ORDER BY c.className, p.policyName", new Object[] { classId, classId }, POLICY_MAPPER);
		return policies;
	}

	/** Policy classes whose RTU the licence covers. */
	public static List getPolicyClasses(Map rtuMap) {
		// Applies the same RTU restriction as getPolicies; idList gives "-1" alone for an empty
		// map.
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT classId, className FROM sys_policy_classes WHERE rtuId IN (" + idList(rtuMap.keySet())
						+ ") ORDER BY className", new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new PolicyClass(rs.getInt(1), rs.getString(2));
					}
				});
	}

	/**
	 * Builds a comma list that starts with -1 so the IN clause is never empty. Each key goes
	 * through Integer.parseInt, so a non-numeric key throws NumberFormatException before any SQL
	 * runs. For example, keys {3, 5} give "-1,3,5".
	 */
	private static String idList(java.util.Collection ids) {
		StringBuffer sb = new StringBuffer("-1");
		for (Iterator it = ids.iterator(); it.hasNext();) {
			sb.append(",").append(Integer.parseInt(String.valueOf(it.next())));
		}
		return sb.toString();
	}

	/**
	 * Counts matches across all classes, default policies included, using the database's string
	 * comparison.
	 */
	public static boolean checkPolicyNameForDuplicate(String policyName) {
		return SpringApplicationContext.createJdbcTemplate().queryForInt(
				"SELECT COUNT(*) FROM sys_policy WHERE policyName = ?", policyName) > 0;
	}

	/** Inserts the policy under the next free positive id and returns that id. */
	public static int addPolicy(Policy policy) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// Takes the largest positive id and ignores negative default ids. With ids -2, -1 and 4
		// the new id is 5; with no positive ids it is 1.
		int policyId = jdbcTemplate.queryForInt("SELECT COALESCE(MAX(policyId), 0) + 1 FROM sys_policy WHERE policyId > 0");
		jdbcTemplate.update("INSERT INTO sys_policy (policyId, policyName, classId) VALUES (?, ?, ?)", policyId,
				policy.getPolicyName(), policy.getPolicyClass().getClassId());
		// The Policy passed in is updated in place, so the caller holds the stored id.
		policy.setPolicyId(policyId);
		return policyId;
	}

	public static void deletePolicy(Policy policy) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// Rule links and file action rows are deleted before the policy row itself.
		jdbcTemplate.update("DELETE FROM sys_policy_rules WHERE policyId = ?", policy.getPolicyId());
		jdbcTemplate.update("DELETE FROM sys_policy_fileactions WHERE policyId = ?", policy.getPolicyId());
		jdbcTemplate.update("DELETE FROM sys_policy WHERE policyId = ?", policy.getPolicyId());
	}

	/** Rules attached to the policy. */
	public static List getRulesForPolicy(int policyId) {
		// The ids come back as Integer objects in ruleId order.
		List ids = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT ruleId FROM sys_policy_rules WHERE policyId = ? ORDER BY ruleId", new Object[] { policyId },
				Integer.class);
		List rules = new ArrayList();
		for (Iterator it = ids.iterator(); it.hasNext();) {
			// Each rule is loaded separately through RulesMetaData, and ids for which it returns
			// null are dropped, so the result can be shorter than the link table.
			Rule rule = RulesMetaData.getRule(((Integer) it.next()).intValue());
			if (rule != null) {
				rules.add(rule);
			}
		}
		return rules;
	}

	/** Replaces the policy's rules with the given Rule objects. */
	public static void saveRulesForPolicy(int policyId, List rules) {
		// Collects the ids so both overloads share one write path. A list element that is not a
		// Rule throws ClassCastException before anything is deleted.
		int[] ruleIds = new int[rules.size()];
		for (int i = 0; i < ruleIds.length; i++) {
			ruleIds[i] = ((Rule) rules.get(i)).getRuleId();
		}
		saveRulesForPolicy(policyId, ruleIds);
	}

	/** Replaces the policy's rules with the given rule ids. */
	public static void saveRulesForPolicy(int policyId, int[] ruleIds) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// Deletes every existing link first, so an empty array leaves the policy with no rules.
		// Duplicate ids are inserted as given.
		jdbcTemplate.update("DELETE FROM sys_policy_rules WHERE policyId = ?", policyId);
		for (int i = 0; i < ruleIds.length; i++) {
			jdbcTemplate.update("INSERT INTO sys_policy_rules (policyId, ruleId) VALUES (?, ?)", policyId, ruleIds[i]);
		}
	}

	/**
	 * Active hosts whose agent type belongs to the class, with the id of the policy each is on
	 * in the trap port field (the class default when none). policyId -1000 gives all of them,
	 * otherwise only those on that policy.
	 */
	public static List getHostsForPolicy(int policyId, int classId) {
		// The inner query gives each active host (Retire 0) of the class its effective policy id.
		// That is the smallest positive policyId among its sp_agent_values rows, or, through
		// COALESCE, the smallest negative policy id of its class. The outer filter keeps every row
		// when policyId is -1000, and otherwise only rows whose effective id equals policyId. The
		// binds are classId, policyId, policyId, in that order.
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM (SELECT d.DeviceId, d.DeviceHostName, d.HostOs, "
						+ "COALESCE((SELECT MIN(v.policyId) FROM sp_agent_values v WHERE v.deviceId = d.DeviceId AND v.policyId > 0), "
						+ "(SELECT MIN(p.policyId) FROM sys_policy p WHERE p.classId = a.policyClassId AND p.policyId < 0)) pid "
						+ "FROM devices d INNER JOIN agent_types a ON a.agentName = d.HostOs "
						+ "WHERE d.Retire = 0 AND a.policyClassId = ?) h WHERE ? = -1000 OR h.pid = ? ORDER BY h.DeviceHostName",
				new Object[] { classId, policyId, policyId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						// Only the id, host name, OS and effective policy id are set here.
						Device d = new Device(rs.getInt(1));
						d.setHostName(rs.getString(2));
						d.setOs(rs.getString(3));
						d.setTrapPort(rs.getInt(4));
						return d;
					}
				});
	}

	/**
	 * Puts the devices on the policy: their device rows in sp_agent_values move to it. With
	 * removeOthers, hosts on the policy that are not listed go back to their class default.
	 */
	public static void saveHostsForPolicy(int policyId, int[] deviceIds, boolean removeOthers) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// Uses the same -1-prefixed list as idList so NOT IN never gets an empty list. The device
		// ids are ints, so they are inlined directly.
		StringBuffer ids = new StringBuffer("-1");
		for (int i = 0; i < deviceIds.length; i++) {
			ids.append(",").append(deviceIds[i]);
		}
		if (removeOthers) {
			// Drops the rows of hosts now on this policy that are not in the list. Template rows
			// (deviceId < 0) survive because of the deviceId > 0 test. With no positive-id row
			// left, getPolicyForDeviceId falls back to the class default for those hosts.
			jdbcTemplate.update("DELETE FROM sp_agent_values WHERE policyId = ? AND deviceId > 0 AND deviceId NOT IN ("
					+ ids + ")", policyId);
		}
		for (int i = 0; i < deviceIds.length; i++) {
			// Removes the device's rows under any other policy, so afterwards its rows belong only
			// to this policy. When policyId is negative nothing is inserted below, so this step
			// alone returns the host to the default.
			jdbcTemplate.update("DELETE FROM sp_agent_values WHERE deviceId = ? AND policyId <> ?", deviceIds[i], policyId);
			// Copies only when the device has no rows for this policy yet, so existing per-device
			// values survive a re-save. Each template row (deviceId < 0) is copied with the device
			// id, and the policy value becomes the device's starting value.
			if (policyId > 0 && jdbcTemplate.queryForInt("SELECT COUNT(*) FROM sp_agent_values WHERE deviceId = ? AND policyId = ?",
					deviceIds[i], policyId) == 0) {
				jdbcTemplate.update("INSERT INTO sp_agent_values (policyId, deviceId, paramId, policyValue, deviceValue) "
						+ "SELECT policyId, ?, paramId, policyValue, policyValue FROM sp_agent_values WHERE policyId = ? AND deviceId < 0",
						deviceIds[i], policyId);
			}
		}
		LOG.debug("saved " + deviceIds.length + " hosts for policy " + policyId);
	}

	/**
	 * Maps the seven selected columns: policy id, device id, host name, volume name, directory
	 * pattern, volume type and address. The constructor's seventh argument is always 0, and the
	 * seventh column goes to the eighth argument.
	 */
	private static final RowMapper ASSIGNMENT_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new FileActionAssignment(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4), rs.getString(5),
					rs.getInt(6), 0, rs.getString(7));
		}
	};

	/**
	 * Volumes of the policy's hosts that have no file action assignment yet: local file systems
	 * for volume type 0, remote shares otherwise.
	 */
	public static List getAvailableNamesForFileActionAssignment(int policyId, int volumeType) {
		// A policy's hosts are those with rows for it that have a positive device id in
		// sp_agent_values.
		String hosts = "SELECT DeviceId FROM sp_agent_values WHERE policyId = ? AND deviceId > 0";
		// Both branches select the same seven-column shape so ASSIGNMENT_MAPPER fits either one.
		// The directory pattern is an empty string, and the policy id and volume type are echoed
		// back from the binds. NOT EXISTS drops volumes that already have an assignment of this
		// volume type. For shares, the host is r.hostid, while the name and address come from the
		// device in r.deviceid.
		String sql = volumeType == 0
				? "SELECT DISTINCT ?, u.DeviceId, d.DeviceHostName, u.FileSystemId, '', ?, d.DeviceIPAddress FROM ent_host_disk_usage_current u "
						+ "INNER JOIN devices d ON d.DeviceId = u.DeviceId WHERE u.spType = 'FS' AND u.DeviceId IN (" + hosts + ") "
						+ "AND NOT EXISTS (SELECT 1 FROM sys_policy_fileactions f WHERE f.policyId = ? AND f.deviceId = u.DeviceId "
						+ "AND f.name = u.FileSystemId AND f.volumeType = ?) ORDER BY d.DeviceHostName, u.FileSystemId"
				: "SELECT DISTINCT ?, r.hostid, d.DeviceHostName, r.shareName, '', ?, d.DeviceIPAddress FROM remote_shares_assignment r "
						+ "INNER JOIN devices d ON d.DeviceId = r.deviceid WHERE r.hostid IN (" + hosts + ") "
						+ "AND NOT EXISTS (SELECT 1 FROM sys_policy_fileactions f WHERE f.policyId = ? AND f.deviceId = r.hostid "
						+ "AND f.name = r.shareName AND f.volumeType = ?) ORDER BY d.DeviceHostName, r.shareName";
		// The bind order follows the placeholders: policy id and volume type in the select list,
		// policy id in the host subquery, then policy id and volume type in NOT EXISTS.
		return SpringApplicationContext.createJdbcTemplate().query(sql,
				new Object[] { policyId, volumeType, policyId, policyId, volumeType }, ASSIGNMENT_MAPPER);
	}

	public static List getFileActionAssignmentsForPolicy(int policyId, int volumeType) {
		// The LEFT JOIN keeps assignments whose device row is gone; their host name is null.
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT f.policyId, f.deviceId, d.DeviceHostName, f.name, f.directoryPattern, f.volumeType, f.shareIp "
						+ "FROM sys_policy_fileactions f LEFT JOIN devices d ON d.DeviceId = f.deviceId "
						+ "WHERE f.policyId = ? AND f.volumeType = ? ORDER BY d.DeviceHostName, f.name",
				new Object[] { policyId, volumeType }, ASSIGNMENT_MAPPER);
	}

	public static void saveFileActionAssignments(int policyId, int volumeType, List assignments) {
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// Replaces only the rows of this volume type and leaves other types alone. The stored
		// volume type comes from the parameter, not from the assignment objects.
		jdbcTemplate.update("DELETE FROM sys_policy_fileactions WHERE policyId = ? AND volumeType = ?", policyId, volumeType);
		for (Iterator it = assignments.iterator(); it.hasNext();) {
			FileActionAssignment fa = (FileActionAssignment) it.next();
			jdbcTemplate.update("INSERT INTO sys_policy_fileactions (policyId, deviceId, name, directoryPattern, volumeType, shareIp) "
					+ "VALUES (?, ?, ?, ?, ?, ?)", policyId, fa.getDeviceId(), fa.getName(), fa.getDirectoryPattern(), volumeType,
					fa.getShareIp());
		}
	}

	/**
	 * SQL script that recreates the default policies (those with a negative id) and their
	 * parameter values; the flag selects them (1: defaults only, otherwise all policies).
	 */
	public static String exportData(int defaultsOnly) {
		final StringBuffer sql = new StringBuffer();
		// With 1, both queries below get "WHERE policyId < 0"; any other value applies no policy
		// filter.
		String filter = defaultsOnly == 1 ? " WHERE policyId < 0" : "";
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// The RowMapper is used as a row callback: it appends to the script and returns null, and
		// the list the query returns is ignored.
		jdbcTemplate.query("SELECT policyId, policyName, classId FROM sys_policy" + filter + " ORDER BY policyId", new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				sql.append("REPLACE INTO sys_policy (policyId, policyName, classId) VALUES (").append(rs.getInt(1)).append(", ")
						.append(quote(rs.getString(2))).append(", ").append(rs.getInt(3)).append(");\n");
				return null;
			}
		});
		// Joins the deviceId condition with WHERE or AND depending on whether a filter was set.
		// This gives "... WHERE policyId < 0 AND deviceId < 0" or "... WHERE deviceId < 0". Only
		// template rows are exported, never per-device values.
		jdbcTemplate.query("SELECT policyId, deviceId, paramId, policyValue, deviceValue FROM sp_agent_values" + filter
				+ (filter.length() == 0 ? " WHERE" : " AND") + " deviceId < 0 ORDER BY policyId, paramId", new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				sql.append("REPLACE INTO sp_agent_values (policyId, deviceId, paramId, policyValue, deviceValue) VALUES (")
						.append(rs.getInt(1)).append(", ").append(rs.getInt(2)).append(", ").append(rs.getInt(3)).append(", ")
						.append(quote(rs.getString(4))).append(", ").append(quote(rs.getString(5))).append(");\n");
				return null;
			}
		});
		return sql.toString();
	}

	/**
	 * Backslashes are doubled before quotes are escaped, so the added escapes are not escaped
	 * again. For example, it's becomes 'it\'s'. Null becomes the bare keyword NULL.
	 */
	private static String quote(String s) {
		return s == null ? "NULL" : "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}
}
