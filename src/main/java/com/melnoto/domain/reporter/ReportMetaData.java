/*
 * Static lookups that read the reporter_tables and reporter_table_fields metadata tables and turn
 * their rows into Table and Field objects. Each method gets a fresh JdbcTemplate from
 * SpringApplicationContext and maps each row into a HashMap keyed by column name. The maps are
 * then converted into domain objects. getTable issues two queries, one for the table row and one
 * through getFieldsForTable for its fields. main uses these lookups to assemble SQLSelectStatement
 * objects with a join.
 */
package com.melnoto.domain.reporter;

import com.melnoto.dataaccess.DbNames;
import com.melnoto.domain.Field;
import com.melnoto.servlets.ServerConstants;
import com.melnoto.spring.SpringApplicationContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ReportMetaData implements DbNames, ServerConstants
{

	private static final Log LOG = LogFactory.getLog( "profiler" );
	
	/**
	 * Builds a select over table 2 with all its fields, inner-joined to table 1 on field id 1 =
	 * field 5. It then starts a second statement over table 1 that selects table 2's fields.
	 * Neither statement is rendered or executed here.
	 */
	public static void main( String[] args )
	{
		try
		{
			Table table = getTable( 2 );
			SQLSelectStatement stmt = new SQLSelectStatement( table );
			stmt.addFields( table.getFields() );
			// Keys must be numeric strings, because JoinTable.toString parses each key with
			// Integer.parseInt to find the left-hand field. Values are the Field objects for the
			// right-hand side of each condition.
			Map joinFields = new HashMap();
			joinFields.put( "1", getField( 5 ) );
			// Join type 0 is SQLSelectStatement.JOIN_TYPE_INNER.
			stmt.addJoinTable( getTable( 1 ), 0, joinFields );
			

			stmt = new SQLSelectStatement( getTable( 1 ) );
			stmt.addFields( table.getFields() );
		}
		catch( Exception e )
		{
			LOG.error( e.getMessage(), e );
		}
		
	}
	
	public static Table getTable( int tableId )
	{
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		// The id is an int, so concatenating it yields a plain number in the WHERE clause.
		String query = "SELECT tableName, alias FROM reporter_tables WHERE tableId = " + tableId;
		List results = jdbcTemplate.query( query, new RowMapper()
		{
			public Object mapRow( ResultSet rs, int rowNum ) throws SQLException
			{
				Map columnMap = new HashMap();
				columnMap.put( "tableName", rs.getString( "tableName" ) );
				columnMap.put( "alias", rs.getString( "alias" ) );
				return columnMap;
			}
		});
		
		// The fields are loaded before checking whether the table row exists, so this second query
		// runs even when the method ends up returning null.
		List fields = getFieldsForTable( tableId );
		
		Iterator resultsIter = results.iterator();
		// The loop returns on its first pass. Only the first matching row is used, and null comes
		// back when there is none.
		while( resultsIter.hasNext() )
		{
			Map columnMap = ( Map )resultsIter.next();
			return new Table( tableId, ( String )columnMap.get( "tableName" ), ( String )columnMap.get( "alias" ), fields );
		}
		return null;
	}
	
	
	/**
	 * Returns one Field per matching row, in result order. The list is empty, never null, when the
	 * table has no fields.
	 */
	public static List getFieldsForTable( int tableId )
	{
		List fields = new ArrayList();
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		String query = "SELECT fieldId, actualName, displayName, type FROM reporter_table_fields WHERE tableId = " + tableId;
		List results = jdbcTemplate.query( query, new RowMapper()
		{
			public Object mapRow( ResultSet rs, int rowNum ) throws SQLException
			{
				Map columnMap = new HashMap();
				// rs.getInt returns 0 for SQL NULL, so a missing fieldId or type becomes 0 here.
				columnMap.put( "fieldId", new Integer( rs.getInt( "fieldId" ) ) );
				columnMap.put( "actualName", rs.getString( "actualName" ) );
				columnMap.put( "displayName", rs.getString( "displayName" ) );
				columnMap.put( "type", new Integer( rs.getInt( "type" ) ) );
				return columnMap;
			}
		});

		Iterator resultsIter = results.iterator();
		while( resultsIter.hasNext() )
		{
			Map columnMap = ( Map )resultsIter.next();
			int fieldId = ( ( Integer )columnMap.get( "fieldId" ) ).intValue();
			String actualName = ( String )columnMap.get( "actualName" );
			String displayName = ( String )columnMap.get( "displayName" );
			int type = ( ( Integer )columnMap.get( "type" ) ).intValue();
			
			fields.add( new Field( fieldId, tableId, actualName, displayName, type ) );
		}
		return fields;
	}
	
	/**
	 * The fieldId in the result comes from the argument and the tableId from the row. Only the
	 * first row is used, and null is returned when none match.
	 */
	public static Field getField( int fieldId )
	{
		JdbcTemplate jdbcTemplate = SpringApplicationContext.createJdbcTemplate();
		String query = "SELECT tableId, actualName, displayName, type FROM reporter_table_fields WHERE fieldId = " + fieldId;
		List results = jdbcTemplate.query( query, new RowMapper()
		{
			public Object mapRow( ResultSet rs, int rowNum ) throws SQLException
			{
				Map columnMap = new HashMap();
				columnMap.put( "tableId", new Integer( rs.getInt( "tableId" ) ) );
				columnMap.put( "actualName", rs.getString( "actualName" ) );
				columnMap.put( "displayName", rs.getString( "displayName" ) );
				columnMap.put( "type", new Integer( rs.getInt( "type" ) ) );
				return columnMap;
			}
		});
		
		Iterator resultsIter = results.iterator();
		while( resultsIter.hasNext() )
		{
			Map columnMap = ( Map )resultsIter.next();
			int tableId = ( ( Integer )columnMap.get( "tableId" ) ).intValue();
			String actualName = ( String )columnMap.get( "actualName" );
			String displayName = ( String )columnMap.get( "displayName" );
			int type = ( ( Integer )columnMap.get( "type" ) ).intValue();
			
			return new Field( fieldId, tableId, actualName, displayName, type );
		}
		return null;
	}
	
}
