/*
 * Reads and writes FA repository records in the faRepository table, each call building a fresh
 * JdbcTemplate over the Spring "dataSource" bean. Add and update first look for another row with
 * the same name and throw DuplicateException before writing anything. Delete points referring
 * reporter schedules at -1, removes the row and then stamps TreeRefreshTime. Lookups by name or id
 * return 0 or null when no row matches.
 */
package com.melnoto.domain;

import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.utils.DuplicateException;
import com.melnoto.utils.TreeRefreshTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class FARepMetaData
{
	/**
	 * Logs go to the shared "profiler" category rather than one named after this class.
	 */
	private static final Log logger = LogFactory.getLog("profiler");
	
	@SuppressWarnings("unchecked")
	public static List getRepositoryList()
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
		
		String queryString = "select * from faRepository ORDER BY ipaddress";
		
		logger.debug("About to execute query --> " + queryString);

		// Rows come back in ipaddress order, one FARepository per row; an empty table gives an
		// empty list.
		List lstRetVal = jdbcTemplate.query(queryString, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
			{
				int id = rs.getInt("id");
				String name = rs.getString("name");
				String ipaddress = rs.getString("ipaddress");
				String shareName = rs.getString("shareName");
				String exportName = rs.getString("exportName");
				String path = rs.getString("path");
			
				FARepository rep = new FARepository( id, name, ipaddress,
								shareName, exportName, path );
			
				return rep;
			}
		});
		return lstRetVal;
	}

	@SuppressWarnings("unchecked")
	public static void addFARepository( FARepository faRepository ) throws NoSuchFieldException, IllegalAccessException, DuplicateException
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
		
		StringBuffer sqlString = new StringBuffer();

		sqlString.append("SELECT * FROM ").append("faRepository");
		sqlString.append(" WHERE ").append("name");
		sqlString.append(" = ?");

		logger.info("About to execute Query: " + sqlString.toString());
		// The name is bound as a parameter and matched exactly as the database compares it; any
		// row found means a clash.
		List<Map<String, Object>> results = jdbcTemplate.queryForList(sqlString.toString(),
				new Object[] { faRepository.getDisplayName() } );
		
		if( !results.isEmpty()  )
			throw new DuplicateException( " This FA repository has been defined already" );
		
		// Clearing the buffer keeps the insert text from being appended after the select text.
		sqlString.setLength( 0 );

		// id is left out of the column list, so its value comes from the database.
		sqlString.append("INSERT INTO faRepository (ipaddress, name, shareName, exportName, path)");
		sqlString.append(" VALUES (?, ?, ?, ?, ?)");

		logger.info("About to execute query " + sqlString.toString());
		jdbcTemplate.update(sqlString.toString(), new Object[] {
				faRepository.getIpAddress(),
				faRepository.getDisplayName(),
				faRepository.getShareName(),
				faRepository.getExportName(),
				faRepository.getPath() });
	}	// addFARepository

	@SuppressWarnings("unchecked")
	public static void updateFARepository( FARepository faRepository )
		throws NoSuchFieldException, IllegalAccessException, DuplicateException
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));
		
		StringBuffer sqlString = new StringBuffer();

		sqlString.append("SELECT * FROM ").append("faRepository");
		sqlString.append(" WHERE ").append("name");
		sqlString.append(" = ?");
		// Excluding the row's own id lets a repository keep its current name; only another row is
		// a clash. E.g. updating id 4 named "lab" passes when only id 4 holds "lab".
		sqlString.append(" AND ").append("id").append(" <> ").append(faRepository.getId());

		logger.info("About to execute Query: " + sqlString.toString());
		List<Map<String, Object>> results = jdbcTemplate.queryForList( sqlString.toString(),
				new Object[] { faRepository.getDisplayName() } );

		if( !results.isEmpty() )
			throw new DuplicateException( " This FA repository has been defined already" );
		
		sqlString.setLength( 0 );

		// REPLACE INTO writes the whole row keyed by id: an existing row with that id is replaced,
		// otherwise a new row is inserted with that id.
		sqlString.append("REPLACE INTO faRepository (id, ipaddress, name, shareName, exportName, path)");
		sqlString.append(" VALUES (?, ?, ?, ?, ?, ?)");
	    
		logger.info("About to execute query " + sqlString.toString());	    
	    jdbcTemplate.update(sqlString.toString(), new Object[] {
	    		new Integer( faRepository.getId() ),
	    		faRepository.getIpAddress(),
	    		faRepository.getDisplayName(),
	    		faRepository.getShareName(),
	    		faRepository.getExportName(),
	    		faRepository.getPath() });

	}

	public static void deleteFARepository( int repID ) throws SQLException 
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));

		String sqlString = null;

		int fkFarepositoryId = 0;
		
	    //The entry in reporter_schedules has to be
    	//updated not deleted 
    	//If there is already an entry for an FA then get
    	//its fkFarepositoryId
    	String queryString = 
			"select fkFarepositoryId from reporter_schedules" +
			" where fkFarepositoryId="+repID;

		logger.debug("About to execute query --> " + queryString);

		// Only whether any schedule refers to repID matters; the first value read is kept in
		// fkFarepositoryId.
		@SuppressWarnings("unchecked")
		List results = jdbcTemplate.queryForList(queryString, Integer.class);
		
		if(!results.isEmpty())
		{
			fkFarepositoryId = (int)(Integer)results.get(0);

			logger.debug("Found an entry referring to repID in reporter schedules.");

			//Set fkFarepositoryId of the referring schedules to -1
			String queryString1 = 
				"update reporter_schedules" +
				" set fkFarepositoryId=-1"+
				" where fkFarepositoryId="+repID;
			
			logger.debug("About to execute query --> " + queryString1);
			
			// Updates every schedule row that points at repID, not just the first one found, so
			// the schedules stay while their reference becomes -1.
			jdbcTemplate.update(queryString1);
		}


		// delete the entry
		sqlString = "delete from faRepository where id = " + repID;

		// The delete runs whether or not any schedule referred to repID; an id with no row deletes
		// nothing.
		logger.info("delete: " + sqlString);

		jdbcTemplate.update(sqlString);

		Date d = new Date();
		// Records the deletion time in epoch milliseconds; add and update do not make this call.
		TreeRefreshTime.setRefreshTime( d.getTime() );
	}

	public static int getFARepositoryID ( String repName  )
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));

		// 0 is returned when no repository has this name, so callers can't tell that apart from a
		// row whose id is 0.
		int nRet = 0;
		String queryString = "SELECT id FROM faRepository" +
			" WHERE name = ?";

		logger.debug("About to execute query --> " + queryString);
		List results = jdbcTemplate.queryForList(queryString, new Object[] { repName }, Integer.class);
		
		if(! results.isEmpty() )
		{
			// If several rows share the name, the first one returned is used.
			nRet = (int)(Integer)results.get(0);	
		}
		return nRet;
	}

	@SuppressWarnings("unchecked")
	public static FARepository getFARepository (final int repId )
	{
		JdbcTemplate jdbcTemplate = new JdbcTemplate( (DataSource)SpringApplicationContext.getBean("dataSource"));

		String queryString = "SELECT * FROM faRepository" +
			" WHERE id = " + Integer.toString (repId);

		logger.debug("About to execute query --> " + queryString);
		// repId is final so the mapper can pass it straight into FARepository instead of reading
		// the id column.
		List results = jdbcTemplate.query(queryString, new RowMapper(){
		    public Object mapRow (ResultSet rs, int rowNum) throws SQLException {
				String ipAddress = 	rs.getString( "ipaddress" );
			    String name = 		rs.getString( "name" );
			    String shareName = 	rs.getString( "shareName" );
			    String exportName = rs.getString( "exportName" );
			    String path = 		rs.getString( "path" );
	
			    return new FARepository( repId, name, ipAddress, 
												shareName, exportName, path );
	        }
		});
		
		// Stays null when no row has this id.
		FARepository retFARep = null;
		if(! results.isEmpty() )
		{
			retFARep = (FARepository) results.get(0);
		}
		return retFARep;

	}

}
