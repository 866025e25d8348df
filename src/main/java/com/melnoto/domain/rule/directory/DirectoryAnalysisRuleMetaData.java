/*
 * Stores and reads directory analysis rules, whose data is split across two places. A row in
 * directory_rules holds each rule's limits, counts, ages, percentages and pattern. The shared rule
 * tables handled by RulesMetaData hold the rule's name, schedule, one criterion and an optional
 * consequence. The criterion has one condition whose "rule" parameter is a colon-delimited copy of
 * the directory data, and the consequence is built from a FileAction; getAction turns a stored
 * consequence back into a FileAction. insertRule, editRule and copyFileRuleAction are static
 * synchronized, so they share the class lock and never run at the same time.
 */
package com.melnoto.domain.rule.directory;

import com.melnoto.domain.rule.Condition;
import com.melnoto.domain.rule.Consequence;
import com.melnoto.domain.rule.Criterion;
import com.melnoto.domain.rule.Rule;
import com.melnoto.domain.rule.RulesMetaData;
import com.melnoto.domain.rule.file.FileAction;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.ReplaceString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Interface to access/update the Directory Analysis Rule database.
 *
 */
public class DirectoryAnalysisRuleMetaData extends RulesMetaData {

  	/**
  	 * Class id written into the top-level data of every rule that insertRule saves. It is public
  	 * and not final, so a change made elsewhere affects every later insert.
  	 */
  	public static int FILERULECLASSID = 0;

	/** The Log for this class. */
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Default Constructor for this class.
	 */
	public DirectoryAnalysisRuleMetaData() {
	}

	/**
	 * Inserts the directory analysis specific data of a rule, then saves
	 * the rule's top level data.
	 *
	 *
	 */
	public static synchronized int insertRule(
			Rule policyRule, //rule top level data
			DirectoryAnalysisRuleInfo rule, //rule directory analysis specific data
			String recurrence, // schedule string
			FileAction fAction) // action data 
	throws SQLException, DuplicateException {

		// The id is not generated here: the caller must put an id in the info object before
		// calling, and the same value is returned unchanged.
		int ruleId = -1;
		ruleId = rule.getRuleId();
		// Text fields go through ReplaceString.replaceSpclSQLChars before being quoted, while
		// numeric fields are inlined as they are. The CurDirAgeModifiedTime column takes its value
		// from getCurDirModifiedTime.
		String sqlString = "insert into directory_rules(ruleId , ruleName , "
				+ "limitType , limitSize , DirCount , FileCount , "
				+ "TotalSize , CurDirFileCount , CurDirFileSize , "
				+ "AgeAccessTime , AgeModifiedTime , CurDirAgeAccessTime , CurDirAgeModifiedTime , Percentage , "
				+ "PercentageCurrent,Pattern) values ("
				+ rule.getRuleId() + ",'"
				+ ReplaceString.replaceSpclSQLChars(rule.getRuleName()) + "','"
				+ ReplaceString.replaceSpclSQLChars(rule.getLimitType()) + "'," + rule.getLimitSize() + ","
				+ rule.getDirCount() + "," + rule.getFileCount() + ","
				+ rule.getTotalSize() + "," + rule.getCurDirFileCount() + ","
				+ rule.getCurDirFileSize() + "," + rule.getAgeAccessTime()
				+ "," + rule.getAgeModifiedTime() + ","
				+ rule.getCurDirAgeAccessTime() + ","
				+ rule.getCurDirModifiedTime() + ","
				+ rule.getPercentage() + "," + rule.getPercentageCurrent() + ",'"
				+ ReplaceString.replaceSpclSQLChars(rule.getPattern()) +"')";

		if (LOG.isDebugEnabled()) {
			LOG.debug("About to execute query " + sqlString);
		}

		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		// The directory_rules row is written before the top-level rule data, so if saveRule fails,
		// this row is already in the database.
		jdbcTemplate.update(sqlString);
		if (LOG.isDebugEnabled()) {
			LOG.debug("DirectoryAnalysisRule Added");
		}

		// now create the rule object to save for the common data for all rule
		// types
		populateRuleWithDirectoryInfo(policyRule, rule, fAction);
		// The class id and the fixed type 4 are set after populateRuleWithDirectoryInfo, so they
		// hold even when that method returns early on null input.
		policyRule.setClassId(FILERULECLASSID);
		policyRule.setType(4);
		policyRule.setRecurrence(recurrence);

		// Save the rules top level data.
		RulesMetaData.saveRule(policyRule, false);
		// Returns the caller-supplied id from the info object, whatever saveRule does with
		// policyRule.
		return ruleId;
	}

	/**
	 * Update an existing directory analysis rule
	 * @param dirRuleInfo
	 * @param recurrence
	 * @param fAction
	 * @throws SQLException
	 * @throws DuplicateException
	 */
	public static synchronized void editRule(DirectoryAnalysisRuleInfo dirRuleInfo,
			String recurrence,
			FileAction fAction)
	throws SQLException, DuplicateException {
		// A null rule returns without any database change: the name, schedule and directory row
		// are all left as they were.
		if (dirRuleInfo == null)
			return;

		//also update the rule name.
		RulesMetaData.updateRuleName(dirRuleInfo.getRuleId(), ReplaceString.replaceSpclSQLChars(dirRuleInfo.getRuleName()));

		// The schedule is bound as a parameter, while the rule id is inlined. A null recurrence is
		// passed through to the statement unchanged.
		String sqlString = "UPDATE sys_rules SET "
			+ "schedule" + " = ? where "
			+ "ruleId" + "="
			+ dirRuleInfo.getRuleId();

		if (LOG.isDebugEnabled()) {
			LOG.debug("About to execute query " + sqlString);
		}

		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));

		jdbcTemplate.update(sqlString, new Object[] { recurrence });

		// dirRuleInfo is known to be non-null here, so ruleName is always part of the update. The
		// trailing comma joins it to the limitType assignment that follows.
		String changeRuleName = "";
		if (dirRuleInfo != null)
			changeRuleName = "ruleName='"
					+ ReplaceString.replaceSpclSQLChars(dirRuleInfo.getRuleName()) + "',";

		// Updates the same columns that insertRule writes, except ruleId, which selects the row.
		// If no row has this id, nothing changes and no error is raised.
		sqlString = "UPDATE directory_rules SET "
				+ "FileCount"
				+ "="
				+ dirRuleInfo.getFileCount()
				+ ", "
				+ changeRuleName
				+ "limitType"
				+ "='"
				+ ReplaceString.replaceSpclSQLChars(dirRuleInfo.getLimitType())
				+ "', "
				+ "limitSize"
				+ "="
				+ dirRuleInfo.getLimitSize()
				+ ", "
				+ "TotalSize"
				+ "="
				+ dirRuleInfo.getTotalSize()
				+ ", "
				+ "DirCount"
				+ "="
				+ dirRuleInfo.getDirCount()
				+ ", "
				+ "CurDirFileCount"
				+ "="
				+ dirRuleInfo.getCurDirFileCount()
				+ ", "
				+ "CurDirFileSize"
				+ "="
				+ dirRuleInfo.getCurDirFileSize()
				+ ", "
				+ "AgeAccessTime"
				+ "="
				+ dirRuleInfo.getAgeAccessTime()
				+ ","
				+ "AgeModifiedTime"
				+ "="
				+ dirRuleInfo.getAgeModifiedTime()
				+ ", "
				+ "CurDirAgeAccessTime"
				+ "="
				+ dirRuleInfo.getCurDirAgeAccessTime()
				+ ","
				+ "CurDirAgeModifiedTime"
				+ "="
				+ dirRuleInfo.getCurDirModifiedTime()
				+ ", "
				+ "Percentage"
				+ "="
				+ dirRuleInfo.getPercentage()
				+ ", "
		        + "PercentageCurrent"
				+ "="
				+ dirRuleInfo.getPercentageCurrent()
				+ ","
				+ "Pattern"
				+ "='"
				+ ReplaceString.replaceSpclSQLChars(dirRuleInfo.getPattern()) + "'"
				+ " WHERE "
				+ "ruleId"
				+ "="
			+ dirRuleInfo.getRuleId();
		if (LOG.isDebugEnabled()) {
			LOG.debug("About to execute query " + sqlString);
		}
		jdbcTemplate.update(sqlString);

		// Keeps the condition's rule string and the consequence in step with the directory row
		// that was just written.
		updateDirectoryAnalysisRule(dirRuleInfo, fAction);
	}

	/**
	 * Deletes the ent_rules_files rows of the given rule.
	 *
	 * @param deleteRuleId
	 *            rule whose file data is removed
	 */
	public static void deleteFileRulesData(String deleteRuleId) {
		// Removes every ent_rules_files row for the rule. If none exist, nothing happens. The id
		// is bound as a string parameter.
		String sqlString = "delete from ent_rules_files where ruleId = ?";

		if (LOG.isDebugEnabled()) {
			LOG.debug("About to execute query " + sqlString);
		}

		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		jdbcTemplate.update(sqlString, new Object[] { deleteRuleId });
	}

    /**
     * Returns directoryAnalysis Rule information specific to this rule
     *
     * @param ruleId ruleID to get the directoryAnalysisinformation
     */
    public static DirectoryAnalysisRuleInfo getDirectoryAnalysisRule(int ruleId) {
		DirectoryAnalysisRuleInfo retRule = null;
		// select * maps columns by position, so this depends on the table's physical column order.
		// Per the mapper, Percentage, PercentageCurrent and Pattern come before the two
		// current-directory age columns. The order the insert statement names its columns in does
		// not matter.
		String sqlString = "select * from directory_rules where ruleId='"
            + ruleId + "'";

		if (LOG.isDebugEnabled()) {
			LOG.debug("About to execute query " + sqlString);
		}
		JdbcTemplate jdbcTemplate = SpringApplicationContext
		.createJdbcTemplate();
		List results = jdbcTemplate.query(sqlString, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum)
		            throws SQLException {
				int ruleId = rs.getInt(1);
				String ruleName = rs.getString(2);
				String limitType = rs.getString(3);
				long limitSize = rs.getLong(4);
				long DirCount = rs.getLong(5);
				long FileCount = rs.getLong(6);
				long TotalSize = rs.getLong(7);
				long CurDirFileCount = rs.getLong(8);
				long CurDirFileSize = rs.getLong(9);
				long AgeAccessTime = rs.getLong(10);
				long AgeModifiedTime = rs.getLong(11);
				long Percentage = rs.getLong(12);
				long PercentageCurrent = rs.getLong(13);
				String pattern = rs.getString(14);
				long CurDirAgeAccessTime = rs.getLong(15);
				long CurDirAgeModifiedTime = rs.getLong(16);

				// The constructor takes the current-directory ages before the percentages, which
				// is not the order they were read in.
				return new DirectoryAnalysisRuleInfo(ruleId, ruleName, limitType,
						limitSize, DirCount, FileCount, TotalSize, CurDirFileCount,
						CurDirFileSize, AgeAccessTime, AgeModifiedTime,
						CurDirAgeAccessTime,CurDirAgeModifiedTime,
						Percentage, PercentageCurrent,pattern);
		    }
		});

		// Only the first matching row is used. If no row matches, the method returns null.
		Iterator resultsIter = results.iterator();
		if (resultsIter.hasNext())
			retRule = (DirectoryAnalysisRuleInfo) resultsIter.next();

		return retRule;
	}

	 /**
     * Returns the schedule string for running the FA rule
     *
     * @param ruleId ruleID to get the schedule
     */
    public static String getScheduleForRuleId(int ruleId) {
		String query = "";
		String schedule = "";


		// If there is no sys_rules row, the result stays ""; a NULL schedule column is also mapped
		// to "" by the row mapper.
		query = "SELECT schedule FROM sys_rules where "+ "ruleId"+ "="+ ruleId;

		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		List results = jdbcTemplate.query(query,
                new RowMapper() {
                    public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
            			String value = rs.getString("schedule");
            			return value == null ? "" : value;
					}
				});

		Iterator resultsIter = results.iterator();
		if (resultsIter.hasNext())
        	schedule = (String) resultsIter.next();

        	return (schedule);
	}

	/**
	 * Add the criteria to the rule, then the actions against the criteria,
	 * and return the rule
	 * @param policyRule
	 * @param dirRuleInfo
	 * @param fAction
	 * @return
	 */
	private static Rule populateRuleWithDirectoryInfo(Rule policyRule,
			DirectoryAnalysisRuleInfo dirRuleInfo,
			FileAction fAction) {

		// With either argument null, policyRule is returned untouched. insertRule ignores the
		// return value and still sets the class id, type and schedule before saving.
		if (policyRule == null || dirRuleInfo == null)
			return null;

		// Clears what the rule already holds, so populating it again replaces its criterion and
		// consequence instead of adding to them.
		policyRule.removeConsequences(); // remove all existing consequences
		policyRule.removeCriteria(); //remove all existing criteria

		//set the name
		policyRule.setName(dirRuleInfo.getRuleName());

		// The condition carries the rule string, the module name and the type "directory".
		// updateDirectoryAnalysisRule and updateRule later rewrite only the "rule" value.
		Map mapParams = new HashMap();
		String daRuleString = getDARuleTag(dirRuleInfo);
		mapParams.put("rule", daRuleString);
		mapParams.put("module", "mod.sys.fa.FileAnalysis");
		mapParams.put("type", "directory");
		//Create the condition
		Condition condition = new com.melnoto.domain.rule.Condition(mapParams);

		//create a criterion and add the condition
		Criterion crit = new com.melnoto.domain.rule.Criterion();
		// crit was just created with new, so this test always passes.
		if (crit != null) {
			crit.addCondition(condition);
			// then add to rule object
			policyRule.addCriterion(crit);
		}

		//add the consequences to the rule
		Consequence consequence = createConsequenceFromFileAction(fAction) ;
		// The consequence is null when fAction is null or its type is outside 1–7. The rule is
		// then saved with a criterion and no consequence.
		if (consequence != null) {
			//add to rule object
			policyRule.addConsequence(consequence);
		}

		return policyRule;
	}

	/**
	 * returns the delimited text containing the DA rule specific data for a rule
	 * @param dirRuleInfo
	 * @return
	 */
	private static String getDARuleTag(DirectoryAnalysisRuleInfo dirRuleInfo) {
		if (dirRuleInfo == null)
			return "";

		// Field order here differs from the table order, and the string ends with a colon. For
		// example, ruleId 7, limitSize 10, limitType "X", every other number 0 and pattern "*.log"
		// give "7:10:X:0:0:0:0:0:0:0:0:0:0:0:*.log:". A null text field appears as "null". The
		// pattern is not escaped.
		String szRetVal = dirRuleInfo.getRuleId()
		+ ":"+ dirRuleInfo.getLimitSize()
		+ ":" + dirRuleInfo.getLimitType()
				+ ":" + dirRuleInfo.getDirCount()
		+ ":" + dirRuleInfo.getFileCount()
		+ ":" + dirRuleInfo.getTotalSize()
		+ ":" + dirRuleInfo.getAgeAccessTime()
		+ ":" + dirRuleInfo.getAgeModifiedTime()
		+ ":" + dirRuleInfo.getPercentage()
		+ ":" + dirRuleInfo.getCurDirFileCount()
		+ ":" + dirRuleInfo.getCurDirFileSize()
		+ ":" + dirRuleInfo.getCurDirAgeAccessTime()
		+ ":" + dirRuleInfo.getCurDirModifiedTime()
		+ ":" + dirRuleInfo.getPercentageCurrent()
		+ ":" + dirRuleInfo.getPattern() + ":" ;

		return szRetVal;
	}
	/**
	 * Updates a directory analysis rule: rewrites the rule string of its
	 * condition and replaces the values of its consequence.
	 * @param dirInfo
	 * @param fAction
	 * @throws SQLException
	 * @throws DuplicateException
	 */
	public static void updateDirectoryAnalysisRule(DirectoryAnalysisRuleInfo dirInfo,
			FileAction fAction) throws SQLException, DuplicateException {

		// One buffer builds two statements; setLength(0) clears it before the second one.
		StringBuffer sqlString = new StringBuffer();

		String strConseqId = null;
		String strConditionId = null;

		Criterion criterion = null;
		Condition condition = null;
		Consequence consequence = null;
		Consequence oldConsequence = null;

		// A null rule is logged at info level and nothing is written.
		if (dirInfo == null) {
			LOG.info("Cannot update null rule!");
			return;
		}

		//step 1 build the rule string
		String szRule = getDARuleTag(dirInfo);

		// Kept as text and parsed back with Integer.parseInt when adding or deleting a
		// consequence; the result equals dirInfo.getRuleId().
		String nRuleId = Integer.toString(dirInfo.getRuleId());

		//step 2 get the condition id to modify it.
		List lstCriteria = getCriteriaForRuleId(dirInfo.getRuleId());
		// More than one criterion stops the update before any write.
		if(lstCriteria.size() > 1) {
			LOG.info("Error in FA rule!. More than 1 criteria present!");
			return;
		}
		// Expects exactly one criterion; an empty list throws IndexOutOfBoundsException.
		criterion = (Criterion) lstCriteria.get(0);

		//since no. of criteria is just 1, get this list and read the condition
		List lstConditions = getConditionsForCriterionId(criterion.getCriterionId());
		// Unlike the criterion check, extra conditions are only logged, and the first condition is
		// still used.
		if(lstConditions.size() > 1)
			LOG.info("Error in FA rule! More than 1 condition present");
		// If the criterion has no condition, get(0) throws before any update runs.
		condition = (Condition)lstConditions.get(0);
		int conditionId = condition.getConditionId();
		strConditionId = Integer.toString(conditionId);

		List lstConseq = getConsequencesForRuleId(dirInfo.getRuleId());
		// More than one consequence also returns before any write, so the condition string and the
		// consequence values stay unchanged.
		if(lstConseq.size() > 1) {
			LOG.info("Error in FA rule!. More than 1 criteria present!");
			return;
		}

		// With no stored consequence, strConseqId stays null. Later steps then add a consequence
		// instead of updating one.
		if (lstConseq.size() > 0 ) {
			oldConsequence = (Consequence) lstConseq.get(0);
			//get the id of the existing consequence
			if (oldConsequence != null) {
				int conseqId = oldConsequence.getConsequenceId();
				strConseqId = Integer.toString(conseqId);
			}
		}


		// Changes only the condition's "rule" row. The "module" and "type" parameters written at
		// insert time are left as they are.
		sqlString.append("UPDATE ").append("sys_condition_values").append(" SET ")
		.append("value").append(" = '").append(ReplaceString.replaceSpclSQLChars(szRule))
		.append("' WHERE ").append("conditionId").append(" = ").append(strConditionId)
		.append(" AND ").append("param").append(" = '").append("rule").append("'");

		if (LOG.isDebugEnabled()) {
			LOG.debug("About to execute query " + sqlString.toString());
		}

		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		jdbcTemplate.update(sqlString.toString());


		//delete all consequence values.
		sqlString.setLength(0);
		// Old consequence values are removed before new ones are written, so the consequence never
		// keeps keys from a previous action type.
		if (strConseqId != null) {
			sqlString.append("DELETE FROM ").append("sys_consequence_values").append(" WHERE ")
			.append("consequenceId").append(" = ").append(strConseqId);
			jdbcTemplate.update(sqlString.toString());
		}


		// There are three outcomes. A new action with a stored consequence reuses that
		// consequence's id and rewrites its values. A new action with no stored consequence adds
		// one to the rule. A null action deletes any stored consequence.
		if (fAction != null) {
			 consequence = createConsequenceFromFileAction(fAction) ;
			if (strConseqId != null) {
				consequence.setConsequenceId(Integer.parseInt(strConseqId));
				updateConsequenceValues(consequence);
			}
			else {
				addConsequenceToRule(consequence, Integer.parseInt(nRuleId) );
			}
		}
		else {
			//delete the already existing consequence
			if (strConseqId != null) {
				deleteConsequence(oldConsequence, Integer.parseInt(nRuleId));
			}
		}
	}

	/**
	 * Gets the consequence for the rule id passed in and converts them
	 * into FIleActions for use in the rest of the code. We currently only have
	 * 1 Consequence
	 * @throws SQLException
	 */

	public static FileAction getAction(int ruleId) throws SQLException {
		// get consequence(s) and then build the actions
		List lstConsequences = getConsequencesForRuleId(ruleId);
		// Action type 0 is what callers get back when the rule has no consequence or its "type"
		// value matches none of the names below.
		int nActionType = 0;
		String szTemp = null;

		//get action information for this criterion and add it
		FileAction fAction = new FileAction(nActionType);
		// fAction was just created with new, so this return never happens.
		if (fAction == null)
			return null;

		// Only the first consequence is read; any others are ignored.
		if (lstConsequences != null) {
			if(lstConsequences.size() > 0) {
				Consequence consequence = (Consequence) lstConsequences.get(0);

				Map params = consequence.getParams();

				if (consequence != null) {
					// Reverses the mapping in createConsequenceFromFileAction. For example,
					// "moveRemote" becomes 2 and "delete" becomes 3.
					szTemp = (String)params.get("type");
					if("delete".equals(szTemp))
						fAction.setActionType(3);
					else if("moveLocal".equals(szTemp))
						fAction.setActionType(1);
					else if("moveRemote".equals(szTemp))
						fAction.setActionType(2);
					else if("copyLocal".equals(szTemp))
						fAction.setActionType(4);
					else if("copyRemote".equals(szTemp))
						fAction.setActionType(5);
					else if("compressMoveLocal".equals(szTemp))
						fAction.setActionType(6);
					else if("compressMoveRemote".equals(szTemp))
						fAction.setActionType(7);

					// The destination fields are copied for every type. For local and delete
					// actions these keys are not stored, so the setters receive null.
					szTemp = (String)params.get("exportName");
					fAction.setDestExportName(szTemp);

					szTemp = (String)params.get("ipaddress");
					fAction.setDestIpAddress(szTemp);

					szTemp = (String)params.get("shareName");
					fAction.setDestShareName(szTemp);

					szTemp = (String)params.get("path");
					fAction.setDestPath(szTemp);

					// faRepID is stored as text. A value that is not numeric makes
					// Integer.parseInt throw NumberFormatException.
					szTemp = (String)params.get("faRepID");
					if(szTemp != null) {
						fAction.setFaRepId(Integer.parseInt(szTemp));
					}
				}
			}
		}

		return fAction;
	}

	/**
	 * Give this String (the rule data) and the rule id, update the rule
	 * string of the rule's condition
	 *
	 * @param ruleString
	 * @param ruleId
	 * @throws SQLException
	 */
	public static void updateRule(String ruleString, int ruleId) throws SQLException  {

		// Does the same condition lookup as updateDirectoryAnalysisRule, but writes a
		// caller-supplied rule string, bound as a parameter and not escaped.
		StringBuffer sqlString = new StringBuffer();
		Criterion criterion = null;
		Condition condition = null;

		List lstCriteria = getCriteriaForRuleId(ruleId);
		// More than one criterion returns without writing. No criterion at all makes the get(0)
		// below throw.
		if(lstCriteria.size() > 1) {
			LOG.info("Error in FA rule!. More than 1 criteria present!");
			return;
		}

		criterion = (Criterion) lstCriteria.get(0);

		//since no. of criteria is just 1, get this list and read the condition
		List lstConditions = getConditionsForCriterionId(criterion.getCriterionId());
		// Extra conditions are only logged, and the first one is updated.
		if(lstConditions.size() > 1) {
			LOG.info("Error in FA rule! More than 1 condition present");
		}
		condition = (Condition)lstConditions.get(0);
		int conditionId = condition.getConditionId();
		String strConditionId = Integer.toString(conditionId);
		sqlString.append("UPDATE ").append("sys_condition_values").append(" SET ")
		.append("value").append(" = ?").append(" WHERE ")
		.append("conditionId").append(" = ").append(strConditionId)
		.append(" AND ").append("param").append(" = '").append("rule").append("'");

		if (LOG.isDebugEnabled()) {
			LOG.debug("About to execute query " + sqlString.toString());
		}
		JdbcTemplate jdbcTemplate = new JdbcTemplate(
				(DataSource) SpringApplicationContext.getBean("dataSource"));
		jdbcTemplate.update(sqlString.toString(), new Object[] { ruleString });
	}

	/**
	 * Copies the file information from the ent_rules_files table
	 * to the ent_rules_fileactions table
	 *
	 * @param deviceId
	 * @param ruleId
	 * @param fileIdent
	 * @param time
	 *
	 * Also updates the ent_rules_files table to indicate the file is in process
	 *
	 */
	public static synchronized void copyFileRuleAction(int deviceId, int ruleId,
			final String fileIdent, final long time) {

		// Selects the ent_rules_files rows for one device, rule and file identity. Only fileIdent
		// is bound as a parameter; the two ids are inlined.
		String sqlString = "SELECT DeviceId,os,ruleId,dkFileSystemId,absLink,Time,FileName,"
			+ "sizeBytes,relLink,tlDirName,lastAccessDate,lastModifiedDate,"
			+ "creationDate,dkCommonName,dkFileTypeName,dkDomain,addToFS,ProxyDeviceId "
			+ "FROM ent_rules_files where "
			+ "DeviceId" + " = " + deviceId + " AND "
			+ "ruleId" + " = " + ruleId + " AND "
			+ "fileIdent" + "= ?";

		if(LOG.isDebugEnabled()) {
			LOG.debug("About to execute query " + sqlString);
		}

		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// The row mapper is used for its side effects: it runs three writes for each matching row
		// and returns null. The result list is discarded.
		jdbcTemplate.query(sqlString, new Object[] { fileIdent },
				new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				// A separate template is used for the writes made inside the query callback.
				JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
				String insert="";

				// The device id and column 4 are kept in locals because the sys_dk_to_device
				// insert needs them too.
				int DeviceId = rs.getInt(1);
				int DkId = rs.getInt(4);



				// Copies the 18 selected columns in order. It then adds actionResult 1,
				// actionStartTime set to the caller's time, and the bound fileIdent.
				insert = "INSERT INTO "
					+ "ent_rules_fileactions" + " ( "
					+ "DeviceId"
					+ "," + "os"
					+ "," + "ruleId"
					+ "," + "dkFileSystemId"
					+ "," + "absLink"
					+ "," + "Time"
					+ ", " + "FileName"
					+ "," + "sizeBytes"
					+ "," + "relLink"
					+ "," + "tlDirName"
					+ "," + "lastAccessDate"
					+ "," + "lastModifiedDate"
					+ "," + "creationDate"
					+ "," + "dkCommonName"
					+ "," + "dkFileTypeName"
					+ "," + "dkDomain"
					+ "," + "addToFS"
					+ "," + "ProxyDeviceId"
					+ "," + "actionResult"
					+ "," + "actionStartTime"
					+ "," + "fileIdent"
					+ ") values ("
					+ DeviceId
					+ ", '" + ReplaceString.replaceSpclSQLChars(rs.getString(2)) + "', "
					+ rs.getInt(3) + ", "
					+ DkId
					+ ", '" + ReplaceString.replaceSpclSQLChars(rs.getString(5)) + "', "
					+ rs.getLong(6) + ", '" + ReplaceString.replaceSpclSQLChars(rs.getString(7))
					+ "', " + rs.getLong(8)
					+ ", '" + ReplaceString.replaceSpclSQLChars(rs.getString(9))
					+ "', '" + ReplaceString.replaceSpclSQLChars(rs.getString(10))
					+ "', " + rs.getLong(11) + ", "
					+ rs.getLong(12) + ", "
					+ rs.getLong(13) + ", '"
					+ ReplaceString.replaceSpclSQLChars(rs.getString(14)) + "', '"
					+ ReplaceString.replaceSpclSQLChars(rs.getString(15)) + "', '"
					+ ReplaceString.replaceSpclSQLChars(rs.getString(16))+ "', "
					+ rs.getInt(17) + ", "
					+ rs.getInt(18) + ", "
					+ 1 // actionResult
					+"," + time
					+", ?)";

				if(LOG.isDebugEnabled()) {
					LOG.debug("insert = " + insert);
				}

				// insert into ent_rules_fileactions
				if(insert.length() > 0) {
					jdbcTemplate.update(insert, new Object[] { fileIdent });
				}

				// insert into sys_dk_to_device
				insert = "INSERT INTO "
					+ "sys_dk_to_device" + " values ("
					+ DeviceId
					+ "," + 4
					+ "," + DkId
					+ "," + time
					+ ") ON DUPLICATE KEY UPDATE "
					+ "lastCollect" + " = " + time;
				jdbcTemplate.update(insert);

				// update ent_rules_files
				insert = "UPDATE ent_rules_files"
					+ " set actionResult = " + 1
					+ ", showCheckbox = " + 0
					+ ", actionStartTime = " + time
					+ " where "
					+ "DeviceId"
					+ " = "
					+ deviceId
					+ " AND "
					+ "ruleId"
					+ " = "
					+ ruleId
					+ " AND "
					+ "fileIdent"
					+ " = "
					+ "?";
				jdbcTemplate.update(insert, new Object[] { fileIdent });
				// Returning null leaves a null entry per row in the discarded result list.
				return null;
			}
		});

	}
	
	/**
	 * Types 2, 5 and 7 carry a remote destination. Types 1, 3, 4 and 6 carry only the type, so the
	 * destination arguments are ignored. Any other type returns null.
	 */
	public static FileAction createDirectoryAction(int nActionType, 
			String destIp, 
			String destShare, 
			String destExport, 
			String destPath){
			
			FileAction fActionRetVal = null;
			switch(nActionType){
				case 1:
				fActionRetVal = new FileAction(1);
				break;
				
			case 2:	
			fActionRetVal = new FileAction(destIp, destShare,
							 destExport, destPath, 2);
			break;
			
			case 3:
			fActionRetVal = new FileAction(3);
			break;
			
			case 4:
			fActionRetVal = new FileAction(4);
			break;
			
			case 5:	
			fActionRetVal = new FileAction(destIp, destShare,
							 destExport, destPath, 5);
			break;
			
			case 6:
			fActionRetVal = new FileAction(6);
			break;
			
			case 7:	
			fActionRetVal = new FileAction(destIp, destShare,
							 destExport, destPath, 7);
			break;
			}
			
			return fActionRetVal;
	}

	/**
	 * Every consequence gets action "directory" and a type name. Local types add fstype local_fs.
	 * Remote types add the destination fields, fstype remote_share and the replication id as text.
	 * Delete adds neither fstype nor destination. A null action or a type outside 1–7 returns
	 * null.
	 */
	private static Consequence createConsequenceFromFileAction(FileAction fAction) {
		Consequence conseq = null;

		//now add the consequences to the rule
		if ( fAction != null) {
			// now add id's to the values map
			Map mParams = new HashMap();
			int nActionType = fAction.getActionType();
			mParams.put("action", "directory");

			if (nActionType == 3) {
				mParams.put("type", "delete");
				conseq = new com.melnoto.domain.rule.Consequence(mParams);
			}
			else if (nActionType == 1) {
				mParams.put("type", "moveLocal");
				mParams.put("fstype", "local_fs");
				conseq = new com.melnoto.domain.rule.Consequence(mParams);
			}
			else if (nActionType == 2) {
				mParams.put("type", "moveRemote");
				mParams.put("exportName", fAction.getDestExportName());
				mParams.put("ipaddress", fAction.getDestIpAddress());
				mParams.put("shareName", fAction.getDestShareName());
				mParams.put("path", fAction.getDestPath());
				mParams.put("fstype", "remote_share");
				// Stored as text and read back by getAction with Integer.parseInt. For example, id
				// 12 becomes "12".
				mParams.put("faRepID", Integer.toString(fAction.getFaRepId()));
				conseq = new com.melnoto.domain.rule.Consequence(mParams);
			}
			else if (nActionType == 4) {
				mParams.put("type", "copyLocal");
				mParams.put("fstype", "local_fs");
				conseq = new com.melnoto.domain.rule.Consequence(mParams);
			}
			else if (nActionType == 5) {
				mParams.put("type", "copyRemote");
				mParams.put("exportName", fAction.getDestExportName());
				mParams.put("ipaddress", fAction.getDestIpAddress());
				mParams.put("shareName", fAction.getDestShareName());
				mParams.put("path", fAction.getDestPath());
				mParams.put("fstype", "remote_share");
				mParams.put("faRepID", Integer.toString(fAction.getFaRepId()));
				conseq = new com.melnoto.domain.rule.Consequence(mParams);
			}
			else if (nActionType == 6) {
				mParams.put("type", "compressMoveLocal");
				mParams.put("fstype", "local_fs");
				conseq = new com.melnoto.domain.rule.Consequence(mParams);
			}
			else if (nActionType == 7) {
				mParams.put("type", "compressMoveRemote");
				mParams.put("exportName", fAction.getDestExportName());
				mParams.put("ipaddress", fAction.getDestIpAddress());
				mParams.put("shareName", fAction.getDestShareName());
				mParams.put("path", fAction.getDestPath());
				mParams.put("fstype", "remote_share");
				mParams.put("faRepID", Integer.toString(fAction.getFaRepId()));
				conseq = new com.melnoto.domain.rule.Consequence(mParams);
			}
		}

		return conseq;
	}
	
    /**
    * Returns a list of DirectoryAnalysisRuleInfo objects sorted by
    * rule name, ignoring case.
	*/
        public static List getDirectoryAnalysisRules() {
		List directoryAnalysisRules = new ArrayList();
		// Only rules with a positive id are listed; rows with id 0 or below are skipped.
		String sqlString = "select * from directory_rules where ruleId > " + 0;

		if (LOG.isDebugEnabled()) {
		    LOG.debug("About to execute query " + sqlString);
		}

		JdbcTemplate jdbcTemplate = SpringApplicationContext
		    .createJdbcTemplate();
		// Uses the same positional mapping as getDirectoryAnalysisRule, so it has the same
		// dependence on column order.
		List results = jdbcTemplate.query(sqlString, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					int ruleId = rs.getInt(1);
					String ruleName = rs.getString(2);
					String limitType = rs.getString(3);
					long limitSize = rs.getLong(4);
					long DirCount = rs.getLong(5);
					long FileCount = rs.getLong(6);
					long TotalSize = rs.getLong(7);
					long CurDirFileCount = rs.getLong(8);
					long CurDirFileSize = rs.getLong(9);
					long AgeAccessTime = rs.getLong(10);
					long AgeModifiedTime = rs.getLong(11);
					long Percentage = rs.getLong(12);
					long PercentageCurrent = rs.getLong(13);
					String pattern = rs.getString(14);
					long CurDirAgeAccessTime = rs.getLong(15);
					long CurDirAgeModifiedTime = rs.getLong(16);
					return new DirectoryAnalysisRuleInfo(ruleId, ruleName, limitType,
							limitSize, DirCount, FileCount, TotalSize, CurDirFileCount,
							CurDirFileSize, AgeAccessTime, AgeModifiedTime,
							CurDirAgeAccessTime,CurDirAgeModifiedTime,
							Percentage, PercentageCurrent,pattern);
				}
			});

		Iterator resultsIter = results.iterator();
		while (resultsIter.hasNext()) {
		    directoryAnalysisRules
			.add((DirectoryAnalysisRuleInfo) resultsIter.next());
		}
		
		// sort
      Collections.sort(directoryAnalysisRules, new Comparator(){
	   // Orders names ignoring case, so "alpha" comes before "Beta". A null rule name makes the
	   // sort throw NullPointerException.
	   public int compare(Object o1,Object o2){
		 // Compare case insensitive
	    	 DirectoryAnalysisRuleInfo ruleA = (DirectoryAnalysisRuleInfo) o1; 
	    	 DirectoryAnalysisRuleInfo ruleB = (DirectoryAnalysisRuleInfo) o2;
	    	 String ruleNameA = ruleA.getRuleName();  
	    	 String ruleNameB = ruleB.getRuleName();
	         return ruleNameA.compareToIgnoreCase(ruleNameB);
  	 }});
		// Returns a new list. It is empty when no positive-id rows exist.
		return directoryAnalysisRules;
	}		
}
