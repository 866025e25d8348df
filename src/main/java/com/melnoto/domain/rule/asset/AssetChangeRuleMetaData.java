/*
 * Keeps asset change rules in two places: a generic sys_rules row of ASSET_RULE_TYPE and a
 * sys_rules_asset row with the same ruleId that holds the section, category, field and action
 * chosen. saveRule creates the sys_rules row through addNewRule first, so a duplicate name is
 * refused before anything asset-specific is written. The id it returns then keys the asset row and
 * the instance and virtual machine lists, which ThresholdRuleMetaData stores. The section,
 * category, field and virtual machine lookups are passed straight through to RuleSetupMetaData and
 * ThresholdRuleMetaData.
 */
package com.melnoto.domain.rule.asset;

import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.domain.rule.threshold.ThresholdRuleMetaData;
import com.melnoto.domain.rulesetup.RuleSetupMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads and stores asset change rules (sys_rules_asset).
 */
public class AssetChangeRuleMetaData extends RulesMetaData {

	/** The rule type of asset change rules. */
	public static final int ASSET_RULE_TYPE = 6;

	/**
	 * @param licensedRtuIds comma separated ids of the licensed RTU types
	 * @return the rule setup sections of these RTU types, null when there are none
	 */
	public static List getSections(String licensedRtuIds) {
		// The IN list is built from the parsed integers, not from the raw text: blank entries are
		// skipped and blanks around ids are trimmed, so "3, 7,,9" becomes "3,7,9". A non-numeric
		// entry throws NumberFormatException, and a null argument throws NullPointerException.
		StringBuffer in = new StringBuffer();
		String[] ids = licensedRtuIds.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].trim().length() == 0)
				continue;
			in.append(in.length() == 0 ? "" : ",").append(Integer.parseInt(ids[i].trim()));
		}
		// With no usable ids the method returns null without querying, the same result as ids that
		// match no section.
		if (in.length() == 0)
			return null;
		List l = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT sectionId, sectionName, rtuId FROM sys_rulesetup_section WHERE rtuId IN (" + in + ") ORDER BY sectionId",
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new com.melnoto.domain.rulesetup.RuleSetupSection(rs.getInt(1), rs.getString(2), rs.getInt(3));
					}
				});
		return l.isEmpty() ? null : l;
	}

	public static List getCategoriesForSectionId(int sectionId) {
		return RuleSetupMetaData.getCategoriesForSectionId(sectionId);
	}

	public static List getFieldsForSectionCategory(int sectionId, int categoryId) {
		return RuleSetupMetaData.getFieldsForSectionCategory(sectionId, categoryId);
	}

	public static List getVirtualMachinesList() {
		return ThresholdRuleMetaData.getVirtualMachinesList();
	}

	public static boolean checkRuleNameExists(String ruleName) {
		// Counts rules of every type, not only asset rules.
		return SpringApplicationContext.createJdbcTemplate().queryForInt("SELECT COUNT(*) FROM sys_rules WHERE ruleName = ?", ruleName) > 0;
	}

	public static void saveRule(AssetRuleInfo info) throws DuplicateException, SQLException {
		Rule rule = new Rule();
		rule.setName(info.getRuleName());
		rule.setType(ASSET_RULE_TYPE);
		rule.setClassId(info.getClassId());
		// The duplicate check and the id come from addNewRule; the info only gets its id after the
		// sys_rules row exists.
		info.setRuleId(addNewRule(rule));
		SpringApplicationContext.createJdbcTemplate().update(
				"INSERT INTO sys_rules_asset (ruleId, ruleName, ruleSectionId, ruleCategoryId, ruleCategoryName, ruleFieldId, fieldType, actionType, actionParam, notify, classId)"
						+ " VALUES (?,?,?,?,?,?,?,?,?,?,?)",
				info.getRuleId(), info.getRuleName(), info.getRuleSectionId(), info.getRuleCategoryId(), info.getRuleCategoryName(),
				info.getRuleFieldId(), info.getFieldType(), info.getActionType(), info.getActionParam(), info.getNotify(), info.getClassId());
		ThresholdRuleMetaData.saveRuleLists(info.getRuleId(), info.getInstances(), info.getVirtualMcs());
	}

	public static void updateRule(AssetRuleInfo info) throws DuplicateException, SQLException {
		// Renames the sys_rules row first, refusing a name another rule has; the asset row gets
		// the same name, keeping the two tables equal.
		updateRuleName(info.getRuleId(), info.getRuleName());
		SpringApplicationContext.createJdbcTemplate().update(
				"UPDATE sys_rules_asset SET ruleName = ?, ruleSectionId = ?, ruleCategoryId = ?, ruleCategoryName = ?, ruleFieldId = ?,"
						+ " fieldType = ?, actionType = ?, actionParam = ?, notify = ?, classId = ? WHERE ruleId = ?",
				info.getRuleName(), info.getRuleSectionId(), info.getRuleCategoryId(), info.getRuleCategoryName(), info.getRuleFieldId(),
				info.getFieldType(), info.getActionType(), info.getActionParam(), info.getNotify(), info.getClassId(), info.getRuleId());
		ThresholdRuleMetaData.saveRuleLists(info.getRuleId(), info.getInstances(), info.getVirtualMcs());
	}

	public static AssetRuleInfo getAssetRuleInfo(int ruleId) {
		// Only sys_rules_asset is read, so the instance and virtual machine lists of the returned
		// info stay null; a missing row gives null.
		List l = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT ruleId, ruleName, ruleSectionId, ruleCategoryId, ruleCategoryName, ruleFieldId, fieldType, actionType, actionParam, notify, classId"
						+ " FROM sys_rules_asset WHERE ruleId = ?", new Object[] { ruleId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						AssetRuleInfo a = new AssetRuleInfo();
						a.setRuleId(rs.getInt(1));
						a.setRuleName(rs.getString(2));
						a.setRuleSectionId(rs.getInt(3));
						a.setRuleCategoryId(rs.getInt(4));
						a.setRuleCategoryName(rs.getString(5));
						a.setRuleFieldId(rs.getInt(6));
						a.setFieldType(rs.getInt(7));
						a.setActionType(rs.getInt(8));
						a.setActionParam(rs.getString(9));
						a.setNotify(rs.getString(10));
						a.setClassId(rs.getInt(11));
						return a;
					}
				});
		return l.isEmpty() ? null : (AssetRuleInfo) l.get(0);
	}
}
