/*
 * Manages file rules: each has a sys_rules row of type 1, a file_rules row with its limits, and
 * file_rules_types and file_rules_owners rows. The rule's one condition carries the limits as a
 * ":"-separated tag, and its first consequence carries the file action's params. insertRule needs
 * the sys_rules row to exist already. It adds the file_rules row, rewrites the rule's children
 * through RulesMetaData.saveRule, and only then writes the action, because that save deletes all
 * consequences. editRule renames the rule, refusing a duplicate name, rewrites the limits and then
 * the action. The remaining methods are lookups for type and owner lists.
 */
package com.melnoto.domain.rule.file;

import com.melnoto.domain.rule.Condition;
import com.melnoto.domain.rule.Criterion;
import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.domain.rule.directory.DirectoryAnalysisRuleMetaData;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads and stores file rules (file_rules with their file types and owners). The actions and
 * the file results are shared with the directory analysis rules.
 */
public class FileRulesMetaData extends DirectoryAnalysisRuleMetaData {

	/**
	 * @return the known file types matching regExp (all when it is empty), sorted
	 */
	public static List getFileTypes(String regExp, boolean caseSensitive) {
		List all = SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT fileType FROM file_type_assignment ORDER BY fileType", String.class);
		if (regExp == null || regExp.length() == 0)
			return all;
		// find() matches anywhere in the type, so "^do" without case sensitivity keeps "DOC" and
		// "docx" but not "odt". An invalid pattern throws PatternSyntaxException, and null types
		// are skipped.
		Pattern p = Pattern.compile(regExp, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
		List matching = new ArrayList();
		for (Iterator it = all.iterator(); it.hasNext();) {
			String type = (String) it.next();
			if (type != null && p.matcher(type).find())
				matching.add(type);
		}
		return matching;
	}

	/** @return the owners of the analysed files, sorted */
	public static List getFileOwners() {
		return SpringApplicationContext.createJdbcTemplate().queryForList(
				"SELECT DISTINCT dkCommonName FROM ent_user_file_analysis WHERE dkCommonName IS NOT NULL ORDER BY dkCommonName", String.class);
	}

	public static FileAction createFileAction(int nActionType, String destIp, String destShare, String destExport, String destPath) {
		return createDirectoryAction(nActionType, destIp, destShare, destExport, destPath);
	}

	/**
	 * Stores the file rule data of a rule whose sys_rules row exists, then saves the rule with
	 * its condition and action.
	 * @return the rule id
	 */
	public static synchronized int insertRule(Rule rule, FileRuleInfo info, FileAction fAction) throws SQLException, DuplicateException {
		// saveFileRule below only updates, so this insert must come first; a second call for the
		// same id would add another file_rules row, unless a key on the table refuses it.
		SpringApplicationContext.createJdbcTemplate().update("INSERT INTO file_rules (ruleId) VALUES (?)", info.getRuleId());
		saveFileRule(info);
		// Criteria and consequences on the object are cleared, and saveRule (without a duplicate
		// check) then finds the existing row, updates it and deletes every stored child before
		// writing the single condition built here.
		rule.setType(1);
		rule.removeCriteria();
		rule.removeConsequences();
		Map params = new HashMap();
		params.put("rule", getFileRuleTag(info));
		params.put("module", "mod.sys.fa.FileAnalysis");
		params.put("type", "file");
		Criterion crit = new Criterion();
		crit.addCondition(new Condition(params));
		rule.addCriterion(crit);
		RulesMetaData.saveRule(rule, false);
		// Runs after saveRule because that save removed all consequences; finding none, the action
		// is added as a new consequence.
		updateDirectoryAnalysisAction(info.getRuleId(), fAction);
		return info.getRuleId();
	}

	public static synchronized void editRule(FileRuleInfo info, FileAction fAction) throws SQLException, DuplicateException {
		RulesMetaData.updateRuleName(info.getRuleId(), info.getRuleName());
		saveFileRule(info);
		updateRule(getFileRuleTag(info), info.getRuleId());
		updateDirectoryAnalysisAction(info.getRuleId(), fAction);
	}

	/**
	 * Replaces the action of the rule, keeping its directory analysis condition string.
	 */
	private static void updateDirectoryAnalysisAction(int ruleId, FileAction fAction) throws SQLException, DuplicateException {
		// A null action leaves the stored consequences as they are.
		if (fAction == null)
			return;
		List conseq = getConsequencesForRuleId(ruleId);
		com.melnoto.domain.rule.Consequence c = new com.melnoto.domain.rule.Consequence(getActionParams(fAction));
		if (conseq.isEmpty()) {
			addConsequenceToRule(c, ruleId);
		} else {
			// Only the first consequence (lowest id) is reused and rewritten; any further
			// consequences of the rule keep their values.
			c.setConsequenceId(((com.melnoto.domain.rule.Consequence) conseq.get(0)).getConsequenceId());
			SpringApplicationContext.createJdbcTemplate().update("DELETE FROM sys_consequence_values WHERE consequenceId = ?", c.getConsequenceId());
			updateConsequenceValues(c);
		}
	}

	private static Map getActionParams(FileAction fAction) {
		// Indexed by action type, so 1 gives "moveLocal" and 7 "compressMoveRemote". Type 0 stores
		// a null type value, and any type above 7 throws ArrayIndexOutOfBoundsException.
		String[] types = { null, "moveLocal", "moveRemote", "delete", "copyLocal", "copyRemote", "compressMoveLocal", "compressMoveRemote" };
		Map m = new HashMap();
		m.put("action", "file");
		m.put("type", types[fAction.getActionType()]);
		// Remote types (2, 5, 7) carry the destination and the repository id (the string "-1" when
		// none was set). Delete (3) carries neither a destination nor fstype, and the other local
		// types carry only fstype local_fs.
		if (fAction.getActionType() == 2 || fAction.getActionType() == 5 || fAction.getActionType() == 7) {
			m.put("exportName", fAction.getDestExportName());
			m.put("ipaddress", fAction.getDestIpAddress());
			m.put("shareName", fAction.getDestShareName());
			m.put("path", fAction.getDestPath());
			m.put("fstype", "remote_share");
			m.put("faRepID", Integer.toString(fAction.getFaRepId()));
		} else if (fAction.getActionType() != 3) {
			m.put("fstype", "local_fs");
		}
		return m;
	}

	private static void saveFileRule(FileRuleInfo i) {
		JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		jt.update("UPDATE file_rules SET ruleName = ?, fileCount = ?, limitType = ?, minSize = ?, minAccess = ?, minModifiedAge = ?,"
				+ " maxSize = ?, maxAccess = ?, maxModifiedAge = ?, memSizeUnit = ?, operatorSize = ?, operatorAccess = ?,"
				+ " operatorModified = ?, filePathRegex = ?, minCreatedAge = ?, maxCreatedAge = ?, operatorCreated = ? WHERE ruleId = ?",
				i.getRuleName(), i.getFileCount(), i.getLimitType(), i.getMinSize(), i.getMinAccess(), i.getMinModifiedAge(),
				i.getMaxSize(), i.getMaxAccess(), i.getMaxModifiedAge(), i.getMemSizeUnit(), i.getOperatorSize(), i.getOperatorAccess(),
				i.getOperatorModified(), i.getFilePathRegex(), i.getMinCreatedAge(), i.getMaxCreatedAge(), i.getOperatorCreated(), i.getRuleId());
		// Type and owner rows are replaced as a whole: all old rows go, then one row is inserted
		// for each list entry.
		jt.update("DELETE FROM file_rules_types WHERE ruleId = ?", i.getRuleId());
		jt.update("DELETE FROM file_rules_owners WHERE ruleId = ?", i.getRuleId());
		for (Iterator it = i.getFileTypes().iterator(); it.hasNext();)
			jt.update("INSERT INTO file_rules_types (ruleId, fileType) VALUES (?, ?)", i.getRuleId(), it.next());
		for (Iterator it = i.getFileOwners().iterator(); it.hasNext();)
			jt.update("INSERT INTO file_rules_owners (ruleId, fileOwner) VALUES (?, ?)", i.getRuleId(), it.next());
	}

	/** @return the delimited rule data the agents read from the rule's condition */
	private static String getFileRuleTag(FileRuleInfo i) {
		// Sixteen fields, each followed by ":". Example: id 12, count 100, limit type X, sizes 0
		// to 500, access 0 to 0, modified 30 to 0, created 0 to 0, unit MB, types doc and pdf, no
		// owners, no pattern gives "12:100:X:0:500:0:0:30:0:0:0:MB:doc,pdf:::". A ":" inside a
		// value would read as an extra field.
		return i.getRuleId() + ":" + i.getFileCount() + ":" + i.getLimitType() + ":" + i.getMinSize() + ":" + i.getMaxSize()
				+ ":" + i.getMinAccess() + ":" + i.getMaxAccess() + ":" + i.getMinModifiedAge() + ":" + i.getMaxModifiedAge()
				+ ":" + i.getMinCreatedAge() + ":" + i.getMaxCreatedAge() + ":" + i.getMemSizeUnit() + ":" + join(i.getFileTypes())
				+ ":" + join(i.getFileOwners()) + ":" + (i.getFilePathRegex() == null ? "" : i.getFilePathRegex()) + ":";
	}

	/**
	 * Comma-joins the items, so ["doc","pdf"] gives "doc,pdf" and an empty list gives "".
	 */
	private static String join(List l) {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = l.iterator(); it.hasNext();)
			sb.append(sb.length() == 0 ? "" : ",").append(it.next());
		return sb.toString();
	}

	/** @return the file rule, or null when there is none with this id */
	public static FileRuleInfo getFileRule(int ruleId) {
		final JdbcTemplate jt = SpringApplicationContext.createJdbcTemplate();
		List l = jt.query("SELECT ruleId, ruleName, fileCount, limitType, minSize, minAccess, minModifiedAge, maxSize, maxAccess,"
				+ " maxModifiedAge, memSizeUnit, operatorSize, operatorAccess, operatorModified, filePathRegex, minCreatedAge,"
				+ " maxCreatedAge, operatorCreated FROM file_rules WHERE ruleId = ?", new Object[] { ruleId }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				int id = rs.getInt(1);
				// For each row, the mapper runs two more queries for the types and owners on the
				// same template, which is why it is final; both lists come back in no fixed order.
				List types = jt.queryForList("SELECT fileType FROM file_rules_types WHERE ruleId = ?", String.class, id);
				List owners = jt.queryForList("SELECT fileOwner FROM file_rules_owners WHERE ruleId = ?", String.class, id);
				return new FileRuleInfo(id, rs.getString(2), rs.getInt(3), rs.getString(4), rs.getLong(5), rs.getLong(6),
						rs.getLong(7), rs.getLong(8), rs.getLong(9), rs.getLong(10), rs.getString(11), rs.getString(12),
						rs.getString(13), rs.getString(14), rs.getString(15), types, owners, rs.getLong(16), rs.getLong(17),
						rs.getString(18));
			}
		});
		return l.isEmpty() ? null : (FileRuleInfo) l.get(0);
	}
}
