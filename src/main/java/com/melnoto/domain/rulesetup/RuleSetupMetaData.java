/*
 * Reads the three-level rule setup of section, category and field, with each level filtered by the
 * ids of the level above. One row mapper per table turns rows into RuleSetupSection,
 * RuleSetupCategory and RuleSetupField. Each SQL constant lists its columns in the order its
 * mapper reads them, and the methods append WHERE and ORDER BY clauses to it.
 * getInstancesForCategory then builds a query at run time from a category's instanceTable and
 * instanceColumn.
 */
package com.melnoto.domain.rulesetup;

import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the rule setup: sections, their categories and the fields of each category.
 */
public class RuleSetupMetaData {

	/**
	 * Debug output goes to the logger named profiler, not one named after this class.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Each query starts from one of these constants and adds clauses, so each constant must end
	 * with its table name.
	 */
	static final String SECTION_SQL = "SELECT sectionId, sectionName, rtuId FROM sys_rulesetup_section";
	static final String CATEGORY_SQL = "SELECT categoryId, sectionId, categoryName, classId, instanceTable, instanceColumn FROM sys_rulesetup_category";
	static final String FIELD_SQL = "SELECT fieldId, sectionId, categoryId, fieldName, fieldType, selectValue FROM sys_rulesetup_field";

	static final RowMapper SECTION_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new RuleSetupSection(rs.getInt(1), rs.getString(2), rs.getInt(3));
		}
	};
	static final RowMapper CATEGORY_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new RuleSetupCategory(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getInt(4), rs.getString(5), rs.getString(6));
		}
	};
	static final RowMapper FIELD_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new RuleSetupField(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getInt(5), rs.getString(6));
		}
	};

	public static List getSections() {
		return SpringApplicationContext.createJdbcTemplate().query(SECTION_SQL + " ORDER BY sectionId", SECTION_MAPPER);
	}

	public static List getCategoriesForSectionId(int sectionId) {
		return SpringApplicationContext.createJdbcTemplate().query(CATEGORY_SQL + " WHERE sectionId = ? ORDER BY categoryId",
				new Object[] { sectionId }, CATEGORY_MAPPER);
	}

	/**
	 * @return the category, or null when the section has no such category
	 */
	public static RuleSetupCategory getCategory(int categoryId, int sectionId) {
		// Both ids must match, and only the first row is used.
		List l = SpringApplicationContext.createJdbcTemplate().query(CATEGORY_SQL + " WHERE categoryId = ? AND sectionId = ?",
				new Object[] { categoryId, sectionId }, CATEGORY_MAPPER);
		return l.isEmpty() ? null : (RuleSetupCategory) l.get(0);
	}

	public static List getFieldsForSectionCategory(int sectionId, int categoryId) {
		return SpringApplicationContext.createJdbcTemplate().query(FIELD_SQL + " WHERE sectionId = ? AND categoryId = ? ORDER BY fieldId",
				new Object[] { sectionId, categoryId }, FIELD_MAPPER);
	}

	/**
	 * @return the distinct instance names found in the category's instance table and column,
	 *         null when the category has none
	 */
	public static List getInstancesForCategory(RuleSetupCategory category) {
		// A category lacking either name gives null, not an empty list, so callers must handle
		// both results.
		if (category == null || category.getInstanceTable() == null || category.getInstanceTable().length() == 0
				|| category.getInstanceColumn() == null || category.getInstanceColumn().length() == 0)
			return null;
		// The table and column names come from the category row and are joined into the SQL text,
		// since placeholders cannot stand for identifiers. For example, instanceTable hosts and
		// instanceColumn name give SELECT DISTINCT name FROM hosts WHERE name IS NOT NULL ORDER BY
		// 1.
		String sql = "SELECT DISTINCT " + category.getInstanceColumn() + " FROM " + category.getInstanceTable()
				+ " WHERE " + category.getInstanceColumn() + " IS NOT NULL ORDER BY 1";
		// The check skips building the message string when debug is off.
		if (LOG.isDebugEnabled())
			LOG.debug("About to execute query " + sql);
		return SpringApplicationContext.createJdbcTemplate().queryForList(sql, String.class);
	}
}
