package com.melnoto.domain.rule;

import com.melnoto.spring.SpringApplicationContext;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the rule types (categories) a new rule can be created in.
 */
public class RuleTypeMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * @param isAdmin the user's admin level (1 = administrator); types marked adminOnly are
	 *            left out for other users
	 * @return rows of sys_rule_types (typeId, typeName) ordered by typeId
	 */
	public static List getRuleTypes(int isAdmin) {
		String sql = "SELECT typeId, typeName FROM sys_rule_types WHERE adminOnly = 0 OR ? = 1 ORDER BY typeId";
		if (LOG.isDebugEnabled())
			LOG.debug("About to execute query " + sql);
		return SpringApplicationContext.createJdbcTemplate().queryForList(sql, isAdmin);
	}
}
