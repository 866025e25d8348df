/*
 * Reads and writes rules across sys_rules and their child tables: each rule owns criteria, each
 * criterion owns conditions, and conditions and consequences each keep their settings as
 * param/value rows. getRule puts the whole tree together through getCriteriaForRuleId,
 * getConditionsForCriterionId, getConsequencesForRuleId and values(). saveRule writes the top row
 * first. On an existing rule it then clears every child row with deleteDetails and inserts the
 * children again, so child ids change on every save. Scheduled rules are plain rules of
 * SCHEDULED_RULE_TYPE whose one consequence holds the script command and its file name.
 */
package com.melnoto.domain.rule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;

/**
 * Rules: sys_rules (ruleId, ruleName, classId, typeId, schedule), their criteria
 * (sys_criteria, sys_conditions, sys_condition_values) and consequences (sys_consequences,
 * sys_consequence_values). A scheduled rule runs a script command on its schedule.
 */
public class RulesMetaData {

	private static final Log LOG = LogFactory.getLog("profiler");

	/** Type of the rules that run a script on a schedule. */
	public static final int SCHEDULED_RULE_TYPE = 5;

	/**
	 * Reads the columns by position, so the column order of RULE_SELECT (ruleId, ruleName,
	 * classId, typeId, schedule) must stay in step with this mapper.
	 */
	private static final RowMapper RULE_MAPPER = new RowMapper() {
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			Rule rule = new Rule();
			rule.setRuleId(rs.getInt(1));
			rule.setName(rs.getString(2));
			rule.setClassId(rs.getInt(3));
			rule.setType(rs.getInt(4));
			rule.setRecurrence(rs.getString(5));
			return rule;
		}
	};

	/**
	 * The trailing blank is needed because callers append "WHERE ..." straight onto this string.
	 */
	private static final String RULE_SELECT = "SELECT ruleId, ruleName, classId, typeId, schedule FROM sys_rules ";

	private static JdbcTemplate jdbc() {
		return SpringApplicationContext.createJdbcTemplate();
	}

	/**
	 * Gathers the param/value rows of one owner row into a map, filled as a side effect of the row
	 * mapper, which itself returns null. There is no ORDER BY, so if a param occurs twice the row
	 * read last wins, and that order is up to the database. An owner with no rows gives an empty
	 * map, never null.
	 */
	private static Map values(String table, String idColumn, int id) {
		final Map params = new HashMap();
		jdbc().query("SELECT param, value FROM " + table + " WHERE " + idColumn + " = ?", new Object[] { id }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				params.put(rs.getString(1), rs.getString(2));
				return null;
			}
		});
		return params;
	}

	/** The rule with its criteria and consequences; null when there is none. */
	public static Rule getRule(int ruleId) {
		// Any id with no row gives an empty list, which becomes the null return. Otherwise the
		// first mapped row is completed with its children, costing one query per criterion and two
		// per condition.
		List rules = jdbc().query(RULE_SELECT + "WHERE ruleId = ?", new Object[] { ruleId }, RULE_MAPPER);
		if (rules.isEmpty()) {
			return null;
		}
		Rule rule = (Rule) rules.get(0);
		for (Iterator it = getCriteriaForRuleId(ruleId).iterator(); it.hasNext();) {
			rule.addCriterion((Criterion) it.next());
		}
		for (Iterator it = getConsequencesForRuleId(ruleId).iterator(); it.hasNext();) {
			rule.addConsequence((Consequence) it.next());
		}
		return rule;
	}

	/** The rule's criteria, each with its conditions. */
	public static List getCriteriaForRuleId(int ruleId) {
		// Builds bare criteria from their ids first, then fills each one with its conditions in a
		// second pass; both lists come out in ascending id order.
		List criteria = jdbc().query("SELECT criterionId FROM sys_criteria WHERE ruleId = ? ORDER BY criterionId",
				new Object[] { ruleId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						Criterion criterion = new Criterion();
						criterion.setCriterionId(rs.getInt(1));
						return criterion;
					}
				});
		for (Iterator it = criteria.iterator(); it.hasNext();) {
			Criterion criterion = (Criterion) it.next();
			for (Iterator c = getConditionsForCriterionId(criterion.getCriterionId()).iterator(); c.hasNext();) {
				criterion.addCondition((Condition) c.next());
			}
		}
		return criteria;
	}

	public static List getConditionsForCriterionId(int criterionId) {
		// For each condition id a further query loads its params (see values), so a criterion with
		// n conditions costs n + 1 queries.
		List ids = jdbc().queryForList("SELECT conditionId FROM sys_conditions WHERE criterionId = ? ORDER BY conditionId",
				new Object[] { criterionId }, Integer.class);
		List conditions = new java.util.ArrayList();
		for (Iterator it = ids.iterator(); it.hasNext();) {
			int conditionId = ((Integer) it.next()).intValue();
			Condition condition = new Condition(values("sys_condition_values", "conditionId", conditionId));
			condition.setConditionId(conditionId);
			conditions.add(condition);
		}
		return conditions;
	}

	public static List getConsequencesForRuleId(int ruleId) {
		List ids = jdbc().queryForList("SELECT consequenceId FROM sys_consequences WHERE ruleId = ? ORDER BY consequenceId",
				new Object[] { ruleId }, Integer.class);
		List consequences = new java.util.ArrayList();
		for (Iterator it = ids.iterator(); it.hasNext();) {
			int consequenceId = ((Integer) it.next()).intValue();
			Consequence consequence = new Consequence(values("sys_consequence_values", "consequenceId", consequenceId));
			consequence.setConsequenceId(consequenceId);
			consequences.add(consequence);
		}
		return consequences;
	}

	/** Adds the consequence and its values to the rule; its new id is set on it. */
	public static void addConsequenceToRule(Consequence consequence, int ruleId) {
		JdbcTemplate jdbcTemplate = jdbc();
		// The new row holds only the rule id; its generated key becomes the consequence id and
		// then owns the value rows inserted next.
		consequence.setConsequenceId(insert(jdbcTemplate, "INSERT INTO sys_consequences (ruleId) VALUES (?)", ruleId));
		insertValues(jdbcTemplate, "sys_consequence_values", "consequenceId", consequence.getConsequenceId(), consequence.getParams());
	}

	/** Rewrites the values of the consequence. */
	public static void updateConsequenceValues(Consequence consequence) {
		JdbcTemplate jdbcTemplate = jdbc();
		// The old values must be deleted before the insert, otherwise params left out of the new
		// map would stay stored next to the new ones.
		jdbcTemplate.update("DELETE FROM sys_consequence_values WHERE consequenceId = ?", consequence.getConsequenceId());
		insertValues(jdbcTemplate, "sys_consequence_values", "consequenceId", consequence.getConsequenceId(), consequence.getParams());
	}

	public static void deleteConsequence(Consequence consequence, int ruleId) {
		JdbcTemplate jdbcTemplate = jdbc();
		// Value rows go first while the consequence still exists. The ruleId test on the second
		// delete means a consequence of another rule keeps its row, although its values are
		// already gone.
		jdbcTemplate.update("DELETE FROM sys_consequence_values WHERE consequenceId = ?", consequence.getConsequenceId());
		jdbcTemplate.update("DELETE FROM sys_consequences WHERE consequenceId = ? AND ruleId = ?", consequence.getConsequenceId(), ruleId);
	}

	public static List getAllRulesforClass(int classId) {
		return jdbc().query(RULE_SELECT + "WHERE classId = ? ORDER BY ruleName", new Object[] { classId }, RULE_MAPPER);
	}

	/** Id of the rule with the name, -1 when none. */
	public static int getRuleIdForRuleName(String ruleName) {
		// If several rules share the name, the first row the database returns decides the id.
		List ids = jdbc().queryForList("SELECT ruleId FROM sys_rules WHERE ruleName = ?", new Object[] { ruleName }, Integer.class);
		return ids.isEmpty() ? -1 : ((Integer) ids.get(0)).intValue();
	}

	private static void checkDuplicate(int ruleId, String ruleName) throws DuplicateException {
		// The rule's own id is excluded, so saving a rule under its current name passes. For a new
		// rule (id -1) every stored rule counts, as stored ids are never negative.
		if (jdbc().queryForInt("SELECT COUNT(*) FROM sys_rules WHERE ruleName = ? AND ruleId <> ?", ruleName, ruleId) > 0) {
			throw new DuplicateException("Rule Name '" + ruleName + "' is already in use!");
		}
	}

	public static void updateRuleName(int ruleId, String ruleName) throws DuplicateException {
		checkDuplicate(ruleId, ruleName);
		jdbc().update("UPDATE sys_rules SET ruleName = ? WHERE ruleId = ?", ruleName, ruleId);
	}

	/**
	 * Saves the rule's top level data, criteria and consequences. A rule without id gets a new
	 * one (set on the rule); otherwise the rule is rewritten. With checkDuplicate a name that
	 * another rule has is refused.
	 */
	public static void saveRule(Rule rule, boolean checkDuplicate) throws DuplicateException {
		if (checkDuplicate) {
			checkDuplicate(rule.getRuleId(), rule.getName());
		}
		JdbcTemplate jdbcTemplate = jdbc();
		// Three cases: a negative id gets MAX(ruleId) + 1 and is inserted (an empty table gives
		// 1); a non-negative id with no row is inserted under that id; an existing row is updated
		// and its children are removed.
		if (rule.getRuleId() < 0 || jdbcTemplate.queryForInt("SELECT COUNT(*) FROM sys_rules WHERE ruleId = ?", rule.getRuleId()) == 0) {
			if (rule.getRuleId() < 0) {
				rule.setRuleId(jdbcTemplate.queryForInt("SELECT COALESCE(MAX(ruleId), 0) + 1 FROM sys_rules"));
			}
			jdbcTemplate.update("INSERT INTO sys_rules (ruleId, ruleName, classId, typeId, schedule) VALUES (?, ?, ?, ?, ?)",
					rule.getRuleId(), rule.getName(), rule.getClassId(), rule.getType(), rule.getRecurrence());
		} else {
			jdbcTemplate.update("UPDATE sys_rules SET ruleName = ?, classId = ?, typeId = ?, schedule = ? WHERE ruleId = ?",
					rule.getName(), rule.getClassId(), rule.getType(), rule.getRecurrence(), rule.getRuleId());
			// Removing every child row here is what lets the loops below insert all criteria,
			// conditions and consequences as new rows, each getting a new generated id that is set
			// back on the object.
			deleteDetails(jdbcTemplate, rule.getRuleId());
		}
		for (Iterator it = rule.getCriteria().iterator(); it.hasNext();) {
			Criterion criterion = (Criterion) it.next();
			criterion.setCriterionId(insert(jdbcTemplate, "INSERT INTO sys_criteria (ruleId) VALUES (?)", rule.getRuleId()));
			for (Iterator c = criterion.getConditions().iterator(); c.hasNext();) {
				Condition condition = (Condition) c.next();
				condition.setConditionId(insert(jdbcTemplate, "INSERT INTO sys_conditions (criterionId) VALUES (?)", criterion.getCriterionId()));
				insertValues(jdbcTemplate, "sys_condition_values", "conditionId", condition.getConditionId(), condition.getParams());
			}
		}
		for (Iterator it = rule.getConsequences().iterator(); it.hasNext();) {
			addConsequenceToRule((Consequence) it.next(), rule.getRuleId());
		}
		LOG.debug("saved rule " + rule.getRuleId());
	}

	/** Adds the rule as a new sys_rules row (a name in use is refused) and returns its new id. */
	public static synchronized int addNewRule(Rule rule) throws DuplicateException {
		// Forcing -1 makes saveRule always take the new-id path, even for a Rule that arrives with
		// an id; the method holds the RulesMetaData class lock so two calls here can't read the
		// same MAX(ruleId).
		rule.setRuleId(-1);
		saveRule(rule, true);
		return rule.getRuleId();
	}

	/** Runs the insert of one parent id and returns the key the database generated for the row. */
	private static int insert(JdbcTemplate jdbcTemplate, final String sql, final int parentId) {
		KeyHolder key = new GeneratedKeyHolder();
		jdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				ps.setInt(1, parentId);
				return ps;
			}
		}, key);
		return key.getKey().intValue();
	}

	public static void deleteDetails(JdbcTemplate jdbcTemplate, int ruleId) {
		// Each delete reaches its rows by joining through the parent tables, so children must be
		// removed before their parents: once sys_criteria rows are gone, the conditions and their
		// values can no longer be found through ruleId.
		jdbcTemplate.update("DELETE v FROM sys_condition_values v INNER JOIN sys_conditions c ON c.conditionId = v.conditionId "
				+ "INNER JOIN sys_criteria r ON r.criterionId = c.criterionId WHERE r.ruleId = ?", ruleId);
		jdbcTemplate.update("DELETE c FROM sys_conditions c INNER JOIN sys_criteria r ON r.criterionId = c.criterionId WHERE r.ruleId = ?", ruleId);
		jdbcTemplate.update("DELETE FROM sys_criteria WHERE ruleId = ?", ruleId);
		jdbcTemplate.update("DELETE v FROM sys_consequence_values v INNER JOIN sys_consequences c ON c.consequenceId = v.consequenceId "
				+ "WHERE c.ruleId = ?", ruleId);
		jdbcTemplate.update("DELETE FROM sys_consequences WHERE ruleId = ?", ruleId);
	}

	private static void insertValues(JdbcTemplate jdbcTemplate, String table, String idColumn, int id, Map params) {
		// A null map writes no rows; otherwise each entry becomes one INSERT, keys go through
		// String.valueOf, and a null value is stored as SQL NULL.
		if (params == null) {
			return;
		}
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			jdbcTemplate.update("INSERT INTO " + table + " (" + idColumn + ", param, value) VALUES (?, ?, ?)", id,
					String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
	}

	/** Adds a rule that runs the script command on the schedule. */
	public static void addScheduledRule(String ruleName, String schedule, String command) throws DuplicateException {
		Rule rule = new Rule();
		rule.setName(ruleName);
		rule.setType(SCHEDULED_RULE_TYPE);
		rule.setRecurrence(schedule);
		Map params = new HashMap();
		params.put("script", command);
		params.put("command", scriptFileName(command));
		rule.addConsequence(new Consequence(params));
		saveRule(rule, true);
	}

	/** Renames and reschedules the scheduled rule and sets the command of its consequence. */
	public static void updateScheduledRule(int ruleId, int consequenceId, String ruleName, String schedule, String command)
			throws DuplicateException {
		updateRuleName(ruleId, ruleName);
		JdbcTemplate jdbcTemplate = jdbc();
		jdbcTemplate.update("UPDATE sys_rules SET schedule = ? WHERE ruleId = ?", schedule, ruleId);
		// A negative consequenceId means the rule has no consequence yet, so a new row is created
		// and its generated id is used below.
		if (consequenceId < 0) {
			consequenceId = insert(jdbcTemplate, "INSERT INTO sys_consequences (ruleId) VALUES (?)", ruleId);
		}
		// Only the script and command params are replaced; any other params of the consequence are
		// kept.
		jdbcTemplate.update("DELETE FROM sys_consequence_values WHERE consequenceId = ? AND param IN ('script', 'command')", consequenceId);
		jdbcTemplate.update("INSERT INTO sys_consequence_values (consequenceId, param, value) VALUES (?, 'script', ?), (?, 'command', ?)",
				consequenceId, command, consequenceId, scriptFileName(command));
	}

	/** The script file (.sh or .bat, blanks kept) of a "<file> <parameters>" command, which ScriptMetaData.isScriptAttachedtoRule looks for. */
	private static String scriptFileName(String command) {
		// Lazily matches the shortest prefix ending in .sh or .bat (any case) that is followed by
		// a blank or the end, and keeps just that prefix. Example: "nightly job.SH -v 3" gives
		// "nightly job.SH". A command with no such ending doesn't match and comes back unchanged,
		// and a null command throws NullPointerException.
		return command.replaceFirst("(?i)^(.*?\\.(sh|bat))( .*)?$", "$1");
	}

	/** The stored condition and consequence values of the rule, one map a row. */
	public static List getTekcfgRule(int ruleId) {
		// Both halves of the UNION ALL bind the rule id, which is why it is passed twice. The kind
		// column tells condition rows from consequence rows, and id is the owning condition or
		// consequence id.
		return jdbc().queryForList("SELECT 'condition' AS kind, v.conditionId AS id, v.param, v.value FROM sys_condition_values v "
				+ "INNER JOIN sys_conditions c ON c.conditionId = v.conditionId INNER JOIN sys_criteria r ON r.criterionId = c.criterionId "
				+ "WHERE r.ruleId = ? UNION ALL SELECT 'consequence', v.consequenceId, v.param, v.value FROM sys_consequence_values v "
				+ "INNER JOIN sys_consequences c ON c.consequenceId = v.consequenceId WHERE c.ruleId = ?", ruleId, ruleId);
	}
}
