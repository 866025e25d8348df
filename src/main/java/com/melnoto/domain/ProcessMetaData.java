/*
 * Stores, edits, lists and removes process definitions in the processes list table through Spring
 * JDBC. Each static method fetches the "dataSource" bean and builds its own JdbcTemplate, so no
 * state is shared between calls. addProcess refuses a name already used for the same os before it
 * inserts, and saveEditProcess changes only the description. loadProcess and getProcess turn rows
 * into Process objects through ProcessRowMapper.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ProcessMetaData implements DbNames,DeviceGroupConstants {

	public static void addProcess(Process pro) throws DuplicateException
	{
		DataSource jds = (DataSource)SpringApplicationContext.getBean("dataSource");
		JdbcTemplate jdbcTemplate = new JdbcTemplate(jds);
		
		String select = "select * from processes_list where os = ?";
		// Collects the third column of every row with the same os as a string, and the loop below
		// compares each one with the new name ignoring case, so with "Cron" stored a new "cron"
		// for that os is refused.
		List results = jdbcTemplate.query(select, new Object[] {pro.getOs()}, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(3);
			}
		});
		
		Iterator iter = results.iterator();
		while(iter.hasNext())
		{
			String proName = (String)iter.next();
			if(proName.equalsIgnoreCase(pro.getProcessName()))
			{
				throw new DuplicateException("Process Name already Exists");
			}
		}
		
		// Reached only when no name matched; the id column is not set by this insert, and
		// String.valueOf turns a null os or name into the text "null".
		String insert = "insert into processes_list(os,processName,description) values (?,?,?)" ;
		jdbcTemplate.update(insert, new Object[] {String.valueOf(pro.getOs()), String.valueOf(pro.getProcessName()), pro.getDescription()});
	}
	
	public static void saveEditProcess(Process pro)
	{
		DataSource jds = (DataSource)SpringApplicationContext.getBean("dataSource");
		JdbcTemplate jdbcTemplate = new JdbcTemplate(jds);
		
		String update = "update " +
						PROCESS_LIST_TABLE+
						" set description = ?" +
						" where "+
						PROCESS_ID+
						" = ?";
		// Name and os stay unchanged; a processId that matches no row updates nothing and raises
		// no error.
		jdbcTemplate.update(update, new Object[] {String.valueOf(pro.getDescription()), String.valueOf(pro.getProcessId())});
	}
	
	public static List loadProcess()
	{
		DataSource jds = (DataSource)SpringApplicationContext.getBean("dataSource");
		JdbcTemplate jdbcTemplate = new JdbcTemplate(jds);
		// Rows come back ordered by os, so processes of one os sit next to each other in the list.
		String queryString = "select * from "+PROCESS_LIST_TABLE+" order by os";
   		List processList = jdbcTemplate.query(queryString,new ProcessRowMapper());
   		return processList;
	}
	
	public static void deleteProcess(int processId)
	{
		DataSource jds = (DataSource)SpringApplicationContext.getBean("dataSource");
		JdbcTemplate jdbcTemplate = new JdbcTemplate(jds);
		String delete = "delete from processes_list where processId = '"+
						processId+
						"'";
		
		jdbcTemplate.update(delete);
	}
	
	public static Process getProcess(int processId)
	{
		DataSource jds = (DataSource)SpringApplicationContext.getBean("dataSource");
		JdbcTemplate jdbcTemplate = new JdbcTemplate(jds);
		Process pro = null;
		String queryString = "select * from processes_list where processId = '"+
							 processId+
							 "'";
		// Yields null when no row has this id, otherwise the first mapped row.
		List results = jdbcTemplate.query(queryString,new ProcessRowMapper());
		if(results.isEmpty() == false)
		{
			pro = (Process)results.get(0);
		}
		return pro;
	}
	
	
	/**
	 * Reads columns by name, so unlike the index-based mapper in addProcess it does not depend on
	 * column order.
	 */
	static class ProcessRowMapper implements RowMapper { 
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException { 
			
			
			int processId = rs.getInt("processId");
			String os = rs.getString("os");
			String processName = rs.getString("processName");
			String description = rs.getString("description");
			
			return new Process(processId, os, processName, description);
		} 
	} 
}
