/*
 * Keeps the scripts table and the uploaded script files in step through static methods that each
 * create a JdbcTemplate from SpringApplicationContext. Reads map each row to a Script carrying id,
 * name, description, file name and user id. addScriptElement and editScriptElement first query for
 * a clashing name or file and throw DuplicateException before writing. deleteScriptFile finds the
 * file name through getScriptElement, so it needs the row to still exist, and
 * isScriptAttachedtoRule reports a script still used by a rule consequence by throwing.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.dto.Script;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.PathUtils;
import com.melnoto.utils.ReplaceString;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ScriptMetaData implements DbNames{
	
	/**
	 * Query debug output goes to the "profiler" log rather than a per-class logger.
	 */
	private static final Log LOG = LogFactory.getLog("profiler");
	
	public static List getScriptList(){
		String sql = "SELECT * FROM " + SCRIPTS_TABLE;
		if (LOG.isDebugEnabled())
			LOG.debug("Query " + sql);
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		List l_ScriptList = jdbcTemplate.query(sql, new RowMapper() {

				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					Script script = new Script(rs.getInt(SCRIPT_ID),rs.getString(SCRIPT_NAME),rs.getString(SCRIPT_DESCRIPTION),rs.getString(SCRIPT_FILENAME),rs.getInt(USER_ID));
					return script;
				}
		});
	
		return l_ScriptList;	
	}
	
	/**
	 * Yields null when no row has this id, otherwise the first mapped row.
	 */
	public static Script getScriptElement(int scriptid){
		
		String sql = "SELECT * FROM " + SCRIPTS_TABLE + " WHERE " + SCRIPT_ID + " = " + scriptid;
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		Script script = null;
		List results = jdbcTemplate.query(sql, new RowMapper() {

				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return new Script(rs.getInt(SCRIPT_ID),rs.getString(SCRIPT_NAME),rs.getString(SCRIPT_DESCRIPTION),rs.getString(SCRIPT_FILENAME),rs.getInt(USER_ID));
				}
		});

		if(!results.isEmpty())
		{
			script = (Script)results.get(0);
		}
		return script;	
	}
	
	public static boolean addScriptElement(Script l_script) throws DuplicateException{
		// The name is inlined after ReplaceString.replaceSpclSQLChars while the file name is bound
		// as a parameter; one row matching either column counts as a duplicate.
		String sql = "SELECT * FROM " + SCRIPTS_TABLE + " WHERE " + SCRIPT_NAME + " = '" + ReplaceString.replaceSpclSQLChars(l_script.getScriptName()) 
						+ "' OR " + SCRIPT_FILENAME + " = ?";
	
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// An absent or empty file name is reported as a DuplicateException with "File not Found"
		// before any query runs.
		if(l_script.getFileName() == null || l_script.getFileName().equalsIgnoreCase(""))
			throw new DuplicateException("File not Found");
		List<Map<String, Object>> results = jdbcTemplate.queryForList(sql, new Object[] {l_script.getFileName()});

		if(!results.isEmpty())
		{		
			throw new DuplicateException("ScriptName or File Already exists ");
		}
		
		// The last updated time is the current time in milliseconds since the epoch and the user
		// id is inlined as a number; String.valueOf turns a null description into the text "null".
		sql = "INSERT INTO " + SCRIPTS_TABLE + "(" + SCRIPT_NAME + "," + SCRIPT_DESCRIPTION + "," + SCRIPT_FILENAME + "," + USER_ID + "," + LAST_UPDATED_TIME
		+ ") VALUES ('" + ReplaceString.replaceSpclSQLChars(l_script.getScriptName()) + "',?,?"
		+ "," + l_script.getUserId() + "," + System.currentTimeMillis() + ")";
		if(LOG.isDebugEnabled())
			LOG.debug("about to execute query " + sql);
		jdbcTemplate.update(sql, new Object[] {String.valueOf(l_script.getDescription()), l_script.getFileName()});			
		
		return true;
	}
	
	/**
	 * Removes every row whose id equals ScriptId or whose name equals scriptName, so one call can
	 * remove two different rows; it returns true and does not touch the uploaded file.
	 */
	public static boolean deleteScriptElement(int ScriptId,String scriptName) throws Exception{
		
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		String sql = "DELETE FROM " + SCRIPTS_TABLE + " WHERE " + SCRIPT_ID + " = " + ScriptId + " OR " + SCRIPT_NAME + " = ?";
		jdbcTemplate.update(sql, new Object[] {String.valueOf(scriptName)});					
		
		return true;
	}
	
	public static boolean editScriptElement(int scriptId,Script script) throws DuplicateException{
		
		// Looks for another script with the requested name; excluding scriptId lets a script keep
		// its own name.
		String sql = "SELECT * FROM " + SCRIPTS_TABLE + " WHERE " + SCRIPT_NAME + " = '" + ReplaceString.replaceSpclSQLChars(script.getScriptName()) + "' AND "
		+ SCRIPT_ID + " != " + scriptId;
		
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		List<Map<String, Object>> results = jdbcTemplate.queryForList(sql);

		if(!results.isEmpty())
		{		
			throw new DuplicateException("Script Name Already exists");
			
		}
		
		// Only name and description change; file name and user id are kept.
		sql = "UPDATE " + SCRIPTS_TABLE + " SET " + SCRIPT_NAME + " = '" + ReplaceString.replaceSpclSQLChars(script.getScriptName()) + "', " + SCRIPT_DESCRIPTION + " = ?" + 
				" WHERE " + SCRIPT_ID + " = " + scriptId;
		if(LOG.isDebugEnabled())
			LOG.debug("About to execute " + sql);
		jdbcTemplate.update(sql, new Object[] {String.valueOf(script.getDescription())});
		
		return true;
	}
	
	/**
	 * The path is the real path, then "upload", a separator and the stored file name; a file that
	 * does not exist is skipped, and the delete result is not checked, so true comes back either
	 * way.
	 */
	public static boolean deleteScriptFile(int scriptid) throws Exception{
		String filePath = PathUtils.getRealPath() + "upload" + File.separator + getScriptElement(scriptid).getFileName();
		File file = new File(filePath);
        
        if (file.exists())
        	file.delete();
        
		return true;
	}
	
	/**
	 * Never returns true: it returns false when no rule uses the script and otherwise throws
	 * SQLException, so callers must read the exception as the attached case.
	 */
	public static boolean isScriptAttachedtoRule(int scriptid) throws SQLException{
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// consequences of type 'script' whose command is the file of the given script
		String query = " SELECT " + CONSEQUENCE_ID +
		" FROM " + CONSEQUENCE_VALUES_TABLE +
		" WHERE " + CONSEQUENCE_ID + " in " +
		" ( " + "SELECT DISTINCT " + CONSEQUENCE_ID +
				" FROM " + CONSEQUENCE_VALUES_TABLE + 
				" WHERE " + PARAM + " = '" + "script" + "' " + ") " +
				" AND " + PARAM + " = '" + "command" + "'" +
				" AND " + VALUE + " in " +
				" ( SELECT " + SCRIPT_FILENAME +
					" FROM " + SCRIPTS_TABLE + 
					" WHERE " + SCRIPT_ID + " = " + scriptid + ")";
		if (LOG.isDebugEnabled())
			LOG.debug("About to execute " + query);
		// The subquery picks consequences that have a 'script' param; among them, rows whose
		// 'command' value equals this script's file name mark the script as attached.
		List results = jdbcTemplate.queryForList(query,String.class);
		if(!results.isEmpty())
		{		
			throw new SQLException("Selected script is used in the RULES section ");
			
		}
	return false;			
	}
	
}
