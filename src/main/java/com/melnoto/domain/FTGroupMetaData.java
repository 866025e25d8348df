/*
 * Maintains file type groups: file_type_groups names the groups and file_type_assignment maps each
 * file type to a GroupId. GroupId 1 is the pool that editGroup and deleteGroup return file types
 * to and that getAvailFileTypes lists from. Adding a group inserts it, reads back its id by name
 * and then moves the chosen file types into it. addNewFileType adds an unknown type to
 * sys_dk_values under dkTypeId 3 and gives it an assignment row in group 1. addGroup and
 * addNewFileType are synchronized on the class, so their check-then-insert steps do not interleave
 * with each other inside this JVM.
 */
package com.melnoto.domain;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.profiler.domain.SysDkValues;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class FTGroupMetaData implements DbNames, DeviceGroupConstants, ServerConstants
{
	private static final Log logger = LogFactory.getLog("profiler");

	public static synchronized int addGroup( String groupName, String [] selFileTypes )
		throws DuplicateException
	{
		// "Unassigned" is refused in any letter case, before the database is touched.
		if( groupName.equalsIgnoreCase( "Unassigned" ))
			throw new DuplicateException( "Please select another Group Name.");

		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));

	    String sqlString = "";
	    int groupId = -1;

	    sqlString = "select GroupName from file_type_groups where GroupName = ?";
		logger.debug("About to execute query : " + sqlString);

		@SuppressWarnings("unchecked")
		List results = jdbcTemplate.queryForList(sqlString, new Object[] { groupName }, String.class );

		// Only the first matching row is checked, and it throws only when the stored name equals
		// the given one ignoring case; otherwise the insert goes ahead.
		if( !results.isEmpty() )
		{
			String grpName = (String)results.get( 0 );
	
			if( grpName.equalsIgnoreCase( groupName ))
			{
				throw new DuplicateException( "Group Name already Exists");
			}
		}

	    // UserDefined is fixed at 1, the flag getFTGroups filters on, so groups added here show up
	    // there.
	    sqlString = "insert into file_type_groups(GroupName , UserDefined) values (?,1" + ")";
		logger.debug("About to execute query " + sqlString);
	    jdbcTemplate.update(sqlString, new Object[] { groupName });

	    // The new id is read back by name; if no row comes back, groupId stays -1 and the file
	    // types below are set to GroupId -1.
	    sqlString = "select GroupId from file_type_groups where GroupName = ?";
		logger.debug("About to execute query " + sqlString);
		results = jdbcTemplate.queryForList( sqlString, new Object[] { groupName }, Integer.class );

		if( !results.isEmpty() )
			groupId = (Integer)results.get( 0 );

		if( selFileTypes != null )
		{
	    	for( int i=0; i<selFileTypes.length; i++ )
	    	{
        		// Each file type is moved by name; a name with no assignment row updates nothing.
        		sqlString = "update file_type_assignment set GroupId = " + groupId +
				" where " + "fileType" + " = ?";
        		logger.debug("About to execute query : " + sqlString);
        		jdbcTemplate.update(sqlString, new Object[] { selFileTypes[i] });
	    	}
		} // if

		logger.debug("Group Added");
	    return groupId;
	}

	public static void editGroup( int grpId, String [] selFileTypes )
	{
	    JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
	    // Every file type now in grpId first goes back to group 1, then only the selected ones are
	    // moved in, so the selection replaces the group's contents. E.g. group 5 holding a and b
	    // with selection b and c ends with b and c in group 5 and a in group 1.
	    String sqlString = "update file_type_assignment set GroupId = 1 where GroupId = " + grpId;
		logger.debug("About to execute query : " + sqlString);
		jdbcTemplate.update(sqlString);

	    // Update the groupId 
	    if(selFileTypes != null)
	    {
			for(int i=0; i<selFileTypes.length; i++)
			{
				sqlString = "update file_type_assignment set GroupId = " + grpId +
					" where "+ "fileType" + " = ?";
				logger.debug("About to execute query " + sqlString.toString());
				jdbcTemplate.update(sqlString, new Object[] { selFileTypes[i] });
			}
		}
	}

	public static void deleteGroup( String deleteGroupId )
	{
	    JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
	
	    // handle the group
	    String sqlString = "delete from file_type_groups where GroupId = " +  Integer.parseInt( deleteGroupId );
		// deleteGroupId must parse as an int; otherwise NumberFormatException is thrown before any
		// SQL runs.
		logger.debug("About to execute query " + sqlString);
	    jdbcTemplate.update(sqlString);

	    // Update the file types 
	    sqlString = "update file_type_assignment set GroupId = 1 where GroupId = " + Integer.parseInt( deleteGroupId );
		logger.debug("About to execute query " + sqlString);
	    // The group's file types fall back to group 1, the same pool editGroup uses.
	    jdbcTemplate.update(sqlString);
	}

	@SuppressWarnings("unchecked")
	public static int getGroupForFT( String fileTypeName )
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
 	
		// 0 is returned when the file type has no assignment row.
		int groupId = 0;
		
    	String sqlString = "select GroupId from file_type_assignment where fileType = ?";
		logger.debug("About to execute query " + sqlString.toString());
		List results = jdbcTemplate.queryForList( sqlString, new Object[] { fileTypeName }, Integer.class );

		Iterator iter = results.iterator();

		// If several rows match, the loop leaves the last row's GroupId.
		while(iter.hasNext())
		{
			groupId = (Integer)iter.next();
		}		
		
		return groupId;
	}

	@SuppressWarnings("unchecked")
	public static String getFTGroupName( int groupId )
	{
    	// Stays null when groupId has no row; with several rows, the last name read wins.
    	String groupName = null;

    	JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));

    	String sqlString = "select GroupName from file_type_groups where GroupId = " + groupId;
		logger.debug("About to execute query " + sqlString);

		List results = jdbcTemplate.queryForList(sqlString, String.class);
		Iterator iter = results.iterator();
		
		while(iter.hasNext())
		{
			groupName = (String) iter.next();
		}
		return groupName;
	}

	@SuppressWarnings("unchecked")
	public static List getFTGroups()
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
		// Only rows with UserDefined = 1 are returned, the flag addGroup sets.
		String sqlString = "select * from file_type_groups where UserDefined = 1;";
		logger.debug("About to execute query " + sqlString);
	
		List ftGroups = jdbcTemplate.query( sqlString, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				
				// Columns are read by position, so GroupId must be the first column of
				// file_type_groups and GroupName the second.
				int groupId = rs.getInt(1);
                String grpName = rs.getString(2);
                Group grp = new Group( groupId, grpName );
                return grp;
			}} );

		// Sorted in Java by name ignoring case, e.g. "audio", "Docs", "video"; a null group name
		// makes compareToIgnoreCase throw.
		Collections.sort(ftGroups, new Comparator() {
	        @Override
	        public int compare(Object a, Object b)
	        {
	        	Group grpA = (Group)a;
	        	Group grpB = (Group)b;
	
	        	String grpNameA = grpA.getGroupName();
	        	String grpNameB = grpB.getGroupName();
	            
	            return grpNameA.compareToIgnoreCase( grpNameB );
	        }
	    } );

		return ftGroups;
	}

	@SuppressWarnings("unchecked")
	public static List getAvailFileTypes( String regExp, final boolean caseSensitive )
	{
	    JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
	    String sqlString = "";
	    String filter = "";
	    Object[] args = new Object[0];

	    // null, the literal string "null" and "" all mean no filter, which lists every distinct
	    // file type in group 1.
	    if(( regExp != null ) && (! regExp.equals( "null" )) && (! regExp.equals( "" )))
	    {
			String binary = "";

			if( caseSensitive )
			{
				// BINARY makes REGEXP compare case-sensitively; without it the column's collation
				// decides. E.g. "^Mp" can match "mp3" only when caseSensitive is false.
				binary = "BINARY";
			}

	    	filter = " AND " + "fileType" + " REGEXP " + binary + " ? ";
	    	args = new Object[] { regExp };
	    }

	    sqlString = "select distinct " + "fileType" + 
			" from file_type_assignment where GroupId=1" + filter;

		logger.debug("About to execute query " + sqlString);
		 
		// Without a filter, args is empty, matching a statement that has no placeholder.
		return jdbcTemplate.queryForList( sqlString, args, String.class );
	}

	@SuppressWarnings("unchecked")
	public static List getFileTypesForGroup(String groupId)
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
		String sqlString = "select "+ "fileType" +" from file_type_assignment where GroupId=?";
		logger.debug("About to execute query " + sqlString);
		
		// groupId is bound as a string and the database converts it when comparing with GroupId.
		return jdbcTemplate.queryForList(sqlString, new Object[] { groupId }, String.class);
	}

	@SuppressWarnings("unchecked")
	public static synchronized String addNewFileType( String newFileType, boolean includeGroupInfo )
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
	
		String groupName = null;
	    int SysDkId = 0;
	    int unassignedId = 0;
	    String queryString = "";
	
	    // If the file type already has an assignment row, its group's name is taken and nothing is
	    // written.
	    queryString = "select groupName from file_type_groups ftg inner join file_type_assignment fta on ftg.groupId = fta.groupId" + 
						" where fileType = ?";
		
		List results = jdbcTemplate.queryForList( queryString, new Object[] { newFileType }, String.class );
		
		if( !results.isEmpty() )
		{
			groupName = (String)results.get( 0 );
		}
		else
		{
			// A file type that is new here always goes into group 1.
			unassignedId = 1;
	
			String selectQuery = "select *" +
				" from sys_dk_values where dkTypeId=3" +
				" and dkValue = ?";
		
			// An existing sys_dk_values row with dkTypeId 3 and this value is reused; only when
			// none exists is one inserted.
			results = jdbcTemplate.query( selectQuery, new Object[] { newFileType }, new SysDkValuesRowMapper() );
			
			if( results.isEmpty() )
			{
				queryString = "insert into sys_dk_values(dkTypeId,dkValue)"+
					" values(3,?)";
	
				jdbcTemplate.update( queryString, new Object[] { newFileType } );
	
				// Re-reads the row to get the dkId the database assigned; if it is still missing,
				// SysDkId stays 0.
				results = jdbcTemplate.query( selectQuery, new Object[] { newFileType }, new SysDkValuesRowMapper() );
				
				if( !results.isEmpty() )
				{
					SysDkValues sdk = (SysDkValues)results.get(0);
					SysDkId = sdk.getDkId();
				}
	
				// Values are given without column names, in the order group id, file type, dkId,
				// so they rely on the table's column order.
				queryString = "insert into file_type_assignment values " +
					"("+unassignedId+",?,"+SysDkId+")";
	
				logger.debug("insert = " + queryString);
				jdbcTemplate.update(queryString, new Object[] { newFileType });
			}
			else
			{
				SysDkValues sdk = (SysDkValues)results.get(0);
				SysDkId = sdk.getDkId();
				
				queryString = "insert into file_type_assignment values " +
					"("+unassignedId+",?,"+SysDkId+")";
				
				logger.debug("Available Insert = " + queryString);
				jdbcTemplate.update(queryString, new Object[] { newFileType });
			}
		} // if( !results.isEmpty() )

		// A message comes back only when the type already existed; the empty string means it was
		// just added. includeGroupInfo only adds the group name to the message.
		if((groupName != null) && includeGroupInfo )
		{
			return "File Type " + newFileType + " already exists in the " + groupName + " Group!";
		}
		else if( groupName != null )
		{
			return "File Type " + newFileType + " already exists!";
		}
	
		return "";
	}	// addNewFileType
	
	
	
	/**
	 * Maps one sys_dk_values row by column name; both lookups in addNewFileType use it.
	 */
	static class SysDkValuesRowMapper implements RowMapper
	{
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			SysDkValues sdk = new SysDkValues();
			sdk.setDkId(new Integer(rs.getInt("dkId")));
			sdk.setDkTypeId(rs.getInt("dkTypeId"));
			sdk.setDkValue(rs.getString("dkValue"));
			return sdk;
		}
	};
}
