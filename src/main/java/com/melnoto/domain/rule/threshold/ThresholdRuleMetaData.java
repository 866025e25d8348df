/*
 * Loads and saves threshold rules across four tables, all keyed by ruleId: the shared sys_rules
 * row kept by the inherited RulesMetaData helpers, the rule's own sys_rules_threshold row, and its
 * watched instances and virtual machines in sys_rules_instances and sys_rules_vms. Reading maps
 * the threshold row and then loads both lists. Saving a new rule must add the sys_rules row first,
 * since the id it returns keys every other row. Both save paths end by replacing the two lists
 * wholesale, and each query gets its own JdbcTemplate from SpringApplicationContext.
 */
package com.melnoto.domain.rule.threshold;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads and stores threshold rules (sys_rules_threshold) with their instances and virtual
 * machines.
 */
public class ThresholdRuleMetaData extends RulesMetaData {

	/** The rule type of threshold rules. */
	public static final int THRESHOLD_RULE_TYPE = 3;

	public static ThresholdRuleInfo getThresholdRuleInfo(int ruleId) {
		// The mapper loads each row's instances with a second query per row. The row's int id is
		// passed as a string and parsed back inside getSelectedInstancesList.
		List l = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT ruleId, ruleName, ruleFieldId, ruleSectionId, ruleCategoryId, operator, value, duration, actionType, actionParam, classId"
						+ " FROM sys_rules_threshold WHERE ruleId = ?", new Object[] { ruleId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new ThresholdRuleInfo(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4), rs.getInt(5),
								rs.getString(6), rs.getString(7), rs.getLong(8), rs.getInt(9), rs.getString(10), rs.getInt(11),
								getSelectedInstancesList(String.valueOf(rs.getInt(1))));
					}
				});
		// A missing rule gives null rather than an exception; if several rows match, only the
		// first is used.
		if (l.isEmpty())
			return null;
		ThresholdRuleInfo info = (ThresholdRuleInfo) l.get(0);
		// Virtual machines are loaded once, for the single rule returned, rather than inside the
		// mapper.
		info.setVirtualMcs(getSelectedVMsList(String.valueOf(ruleId)));
		return info;
	}

	/** @return the host names of the VMware virtual machines */
	public static List getVirtualMachinesList() {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DeviceHostName FROM devices WHERE HostOS = 'VMware VM' AND Retire = 0 ORDER BY DeviceHostName", String.class);
	}

	/**
	 * The id string is trimmed and parsed first, so a non-numeric id throws NumberFormatException
	 * before any query runs. A rule with no machines gives an empty list.
	 */
	public static List getSelectedVMsList(String ruleId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT vmName FROM sys_rules_vms WHERE ruleId = ?", String.class, Integer.valueOf(ruleId.trim()));
	}

	public static List getSelectedInstancesList(String ruleId) {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT instance FROM sys_rules_instances WHERE ruleId = ?", String.class, Integer.valueOf(ruleId.trim()));
	}

	/**
	 * Adds the sys_rules row of a new threshold rule, then its threshold data.
	 */
	public static void saveRule(ThresholdRuleInfo info) throws DuplicateException, SQLException {
		Rule rule = new Rule();
		rule.setName(info.getRuleName());
		rule.setType(THRESHOLD_RULE_TYPE);
		rule.setClassId(info.getClassId());
		// The id from addNewRule is stored in info before the threshold insert, which uses it as
		// its key, and info keeps the new id for the caller.
		info.setRuleId(addNewRule(rule));
		SpringApplicationContext.createJdbcTemplate().update(
				"INSERT INTO sys_rules_threshold (ruleId, ruleName, ruleFieldId, ruleSectionId, ruleCategoryId, operator, value, duration, actionType, actionParam, classId)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?)",
				info.getRuleId(), info.getRuleName(), info.getRuleFieldId(), info.getRuleSectionId(), info.getRuleCategoryId(),
				info.getOperator(), info.getValue(), info.getDuration(), info.getActionType(), info.getActionParam(), info.getClassId());
		saveRuleLists(info.getRuleId(), info.getInstances(), info.getVirtualMcs());
	}

	public static void updateRule(ThresholdRuleInfo info) throws DuplicateException, SQLException {
		// The shared rule name is updated before the threshold row, so both tables carry the same
		// ruleName.
		updateRuleName(info.getRuleId(), info.getRuleName());
		SpringApplicationContext.createJdbcTemplate().update(
				"UPDATE sys_rules_threshold SET ruleName = ?, ruleFieldId = ?, ruleSectionId = ?, ruleCategoryId = ?, operator = ?, value = ?,"
						+ " duration = ?, actionType = ?, actionParam = ?, classId = ? WHERE ruleId = ?",
				info.getRuleName(), info.getRuleFieldId(), info.getRuleSectionId(), info.getRuleCategoryId(), info.getOperator(),
				info.getValue(), info.getDuration(), info.getActionType(), info.getActionParam(), info.getClassId(), info.getRuleId());
		saveRuleLists(info.getRuleId(), info.getInstances(), info.getVirtualMcs());
	}

	/**
	 * Replaces the instances and virtual machines watched by a rule.
	 */
	public static void saveRuleLists(int ruleId, List instances, List vms) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		// Deleting first makes the save a full replacement: a null or empty list leaves the rule
		// with no rows, and every list element is inserted again, repeats included.
		jt.update("DELETE FROM sys_rules_instances WHERE ruleId = ?", ruleId);
		jt.update("DELETE FROM sys_rules_vms WHERE ruleId = ?", ruleId);
		// The loop test handles a null list, so it inserts nothing; each element is inserted with
		// its own statement.
		for (int i = 0; instances != null && i < instances.size(); i++)
			jt.update("INSERT INTO sys_rules_instances (ruleId, instance) VALUES (?, ?)", ruleId, instances.get(i));
		for (int i = 0; vms != null && i < vms.size(); i++)
			jt.update("INSERT INTO sys_rules_vms (ruleId, vmName) VALUES (?, ?)", ruleId, vms.get(i));
	}
}
