/*
 * Reads the rule list, rule types and rule setup metadata (sections, categories, fields,
 * instances) from the sys_rules and sys_rulesetup tables, and deletes a rule together with the
 * rows that refer to it. Each method gets a new JdbcTemplate from SpringApplicationContext, so no
 * connection or state is held between calls. Two shared row mappers build the category and field
 * objects. Lists of licensed RTU ids are turned into SQL IN lists to limit rules and sections to
 * those ids.
 */
package com.melnoto.profiler.managers;

import com.melnoto.domain.ScriptMetaData;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.domain.rulesetup.RuleSetupCategory;
import com.melnoto.domain.rulesetup.RuleSetupMetaData;
import com.melnoto.profiler.domain.SysRulesThreshold;
import com.melnoto.profiler.domain.SysRulesetupCategory;
import com.melnoto.profiler.domain.SysRulesetupField;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Gives the rule list and the threshold rule editor the rules, rule types and rule setup.
 */
public class RulesListManager {

	/**
	 * Stateless, so this one static instance serves every query. A NULL integer column becomes 0
	 * through getInt, not null.
	 */
	private static final RowMapper CATEGORY_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			SysRulesetupCategory c = new SysRulesetupCategory();
			c.setId(Integer.valueOf(rs.getInt("categoryId")));
			c.setSectionId(Integer.valueOf(rs.getInt("sectionId")));
			c.setName(rs.getString("categoryName"));
			c.setClassId(Integer.valueOf(rs.getInt("classId")));
			return c;
		}
	};

	/**
	 * Shared by getFieldsForSectionCategory and getField; the fieldType column fills the type
	 * property, and NULL integers become 0.
	 */
	private static final RowMapper FIELD_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			SysRulesetupField f = new SysRulesetupField();
			f.setId(Integer.valueOf(rs.getInt("fieldId")));
			f.setSectionId(Integer.valueOf(rs.getInt("sectionId")));
			f.setCategoryId(Integer.valueOf(rs.getInt("categoryId")));
			f.setName(rs.getString("fieldName"));
			f.setType(Integer.valueOf(rs.getInt("fieldType")));
			return f;
		}
	};

	/**
	 * @return the rules (ruleId, name, type, typeName, classId) of the licensed RTU classes,
	 *         of one type unless ruleTypeId is 0
	 */
	public List findRulesValues(List licensedRtuIds, int ruleTypeId) {
		// Seeding the list with "0" keeps it from ever being empty, so the IN clause stays valid
		// SQL with no licensed ids. For example, ids [3, 7] give "0,3,7". Each id goes through
		// Integer.parseInt, so a non-numeric entry throws NumberFormatException before any query
		// runs.
		StringBuffer in = new StringBuffer("0");
		for (Iterator it = licensedRtuIds.iterator(); it.hasNext();)
			in.append(",").append(Integer.parseInt(it.next().toString()));
		// ruleTypeId is bound twice for "? = 0 OR r.typeId = ?": with 0 the first test holds and
		// every type is kept; with 4 only rules of type 4 remain. The LEFT JOIN keeps rules whose
		// type row is missing, with a null typeName.
		return SpringApplicationContext.createJdbcTemplate().queryForList("SELECT r.ruleId, r.ruleName, r.typeId, t.typeName, r.classId"
				+ " FROM sys_rules r LEFT JOIN sys_rule_types t ON t.typeId = r.typeId WHERE r.ruleId > 0 AND r.classId IN (" + in + ")"
				+ " AND (? = 0 OR r.typeId = ?) ORDER BY r.ruleName", ruleTypeId, ruleTypeId);
	}

	/** @return the rule types (typeId, typeName) */
	public List findRuleTypesValues() {
		return SpringApplicationContext.createJdbcTemplate().queryForList("SELECT typeId, typeName FROM sys_rule_types ORDER BY typeId");
	}

	/**
	 * Deletes the rule and the data of its type (category).
	 */
	public void deleteRule(int ruleId, int category) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		// The array is indexed by category: 1 file_rules, 2 wel_rules, 3 sys_rules_threshold, 4
		// directory_rules, 6 sys_rules_asset. Categories 0 and 5 have no table, and the guard
		// below skips any category outside 1 to 6.
		String[] typeTables = { null, "file_rules", "wel_rules", "sys_rules_threshold", "directory_rules", null, "sys_rules_asset" };
		if (category > 0 && category < typeTables.length && typeTables[category] != null)
			jt.update("DELETE FROM " + typeTables[category] + " WHERE ruleId = ?", ruleId);
		// Only categories 1 and 4 also keep rows in ent_rules_files.
		if (category == 1 || category == 4)
			jt.update("DELETE FROM ent_rules_files WHERE ruleId = ?", ruleId);
		// Instance, VM and detail rows are removed first; the sys_rules row itself is deleted
		// last, once nothing else with this ruleId remains.
		jt.update("DELETE FROM sys_rules_instances WHERE ruleId = ?", ruleId);
		jt.update("DELETE FROM sys_rules_vms WHERE ruleId = ?", ruleId);
		RulesMetaData.deleteDetails(jt, ruleId);
		jt.update("DELETE FROM sys_rules WHERE ruleId = ?", ruleId);
	}

	/** @return the SysRulesThreshold of the rule (empty when it is no threshold rule) */
	public List getThresholdRuleInfo(int ruleId) {
		// The threshold row is mapped field by field; the duration is read as a long, and NULL
		// integer columns become 0.
		return SpringApplicationContext.createJdbcTemplate().query("SELECT * FROM sys_rules_threshold WHERE ruleId = ?",
				new Object[] { ruleId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						SysRulesThreshold t = new SysRulesThreshold();
						t.setRuleId(Integer.valueOf(rs.getInt("ruleId")));
						t.setRuleName(rs.getString("ruleName"));
						t.setRuleFieldId(Integer.valueOf(rs.getInt("ruleFieldId")));
						t.setRuleSectionId(Integer.valueOf(rs.getInt("ruleSectionId")));
						t.setRuleCategoryId(Integer.valueOf(rs.getInt("ruleCategoryId")));
						t.setOperator(rs.getString("operator"));
						t.setValue(rs.getString("value"));
						t.setDuration(Long.valueOf(rs.getLong("duration")));
						t.setActionType(Integer.valueOf(rs.getInt("actionType")));
						t.setActionParam(rs.getString("actionParam"));
						t.setClassId(Integer.valueOf(rs.getInt("classId")));
						return t;
					}
				});
	}

	public List getCategoriesForSectionId(int sectionId) {
		return SpringApplicationContext.createJdbcTemplate().query("SELECT * FROM sys_rulesetup_category WHERE sectionId = ? ORDER BY categoryId",
				new Object[] { sectionId }, CATEGORY_MAPPER);
	}

	public List getFieldsForSectionCategory(int categoryId, int sectionId) {
		return SpringApplicationContext.createJdbcTemplate().query(
				"SELECT * FROM sys_rulesetup_field WHERE categoryId = ? AND sectionId = ? ORDER BY fieldId",
				new Object[] { categoryId, sectionId }, FIELD_MAPPER);
	}

	/** @return the field, or null when there is none with this id */
	public SysRulesetupField getField(int fieldId) {
		List l = SpringApplicationContext.createJdbcTemplate().query("SELECT * FROM sys_rulesetup_field WHERE fieldId = ?",
				new Object[] { fieldId }, FIELD_MAPPER);
		return l.isEmpty() ? null : (SysRulesetupField) l.get(0);
	}

	/** @return the instances of the category, null when it has none */
	public List getInstancesForCategory(int categoryId) {
		// Columns are read by position, so this select list and the RuleSetupCategory
		// constructor's argument order must stay in step.
		List l = SpringApplicationContext.createJdbcTemplate().query(
				"SELECT categoryId, sectionId, categoryName, classId, instanceTable, instanceColumn FROM sys_rulesetup_category WHERE categoryId = ?",
				new Object[] { categoryId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return new RuleSetupCategory(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getInt(4), rs.getString(5), rs.getString(6));
					}
				});
		// Only the first matching category is used; building its instance list is left to
		// RuleSetupMetaData.
		return l.isEmpty() ? null : RuleSetupMetaData.getInstancesForCategory((RuleSetupCategory) l.get(0));
	}

	/** @return the rule setup sections (sectionId, sectionName, rtuId) of the licensed RTU types */
	public List findRuleSectionValues(List licensedRtuIds) {
		// Uses the same "0"-seeded IN list as findRulesValues, here matched against rtuId.
		StringBuffer in = new StringBuffer("0");
		for (Iterator it = licensedRtuIds.iterator(); it.hasNext();)
			in.append(",").append(Integer.parseInt(it.next().toString()));
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT sectionId, sectionName, rtuId FROM sys_rulesetup_section WHERE rtuId IN (" + in + ") ORDER BY sectionId");
	}

	public List getAllScripts() {
		return ScriptMetaData.getScriptList();
	}

	/** @return true when a rule of this name exists */
	public boolean checkDuplicate(String ruleName) {
		// Any existing row with this exact name makes the count above zero, including the rule
		// being edited, if it keeps its name.
		return SpringApplicationContext.createJdbcTemplate().queryForInt("SELECT COUNT(*) FROM sys_rules WHERE ruleName = ?", ruleName) > 0;
	}
}
