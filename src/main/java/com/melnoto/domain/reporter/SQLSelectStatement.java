/*
 * Assembles SELECT statement text from a base table, a list of selected fields and any number of
 * join clauses. It keeps two registries, possibleTables and possibleFields, used to resolve table
 * aliases. The constructor registers the base table and each new JoinTable registers its joined
 * table, so every join should be added before toString is called. toString writes the field list,
 * then FROM with the base table, then each join in the order it was added.
 */
package com.melnoto.domain.reporter;

import com.melnoto.domain.Field;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLSelectStatement
{
	Table table;
	List joinTables = new ArrayList();
	List fields = new ArrayList();
	/**
	 * Registries of every table and field this statement can resolve, as opposed to fields, which
	 * holds only what is selected.
	 */
	List possibleFields;
	List possibleTables;
	List groupBys = new ArrayList();
	List orderBys = new ArrayList();
	List filters = new ArrayList();
	
	public static final int JOIN_TYPE_INNER = 0;
	public static final int JOIN_TYPE_LEFT = 1;
	public static final int JOIN_TYPE_RIGHT = 2;
	/**
	 * Indexed by the JOIN_TYPE constants: 0 gives INNER, 1 LEFT and 2 RIGHT. Any other join type
	 * throws ArrayIndexOutOfBoundsException when the join is rendered.
	 */
	public static final String joinTypes[] = { "INNER", "LEFT", "RIGHT" };
	
	public SQLSelectStatement( Table table )
	{
		possibleFields = new ArrayList();
		possibleTables = new ArrayList();
		this.table = table;
		// The base table's fields become resolvable but not selected; selection needs addField or
		// addFields.
		possibleFields.addAll( table.getFields() );
		possibleTables.add( table );
	}
	
	public void addJoinTable( Table table, int joinType, Map joinFields )
	{
		joinTables.add( new JoinTable( table, joinType, joinFields ) );
	}
	
	public void addField( Field field )
	{
		this.fields.add( field );
	}
	
	public void addFields( List fields )
	{
		this.fields.addAll( fields );
	}
	
	/**
	 * Linear search returning the first match, or null. Since the base table is registered first,
	 * its fields win over joined fields with the same id.
	 */
	public Field getFieldFromPossible( int fieldId )
	{
		Iterator iter = possibleFields.iterator();
		while( iter.hasNext() )
		{
			Field f = ( Field )iter.next();
			if( f.getFieldId() == fieldId )
			{
				return f;
			}
		}
		return null;
	}
	
	public Table getTableFromPossible( int tableId )
	{
		Iterator iter = possibleTables.iterator();
		while( iter.hasNext() )
		{
			Table t = ( Table )iter.next();
			if( t.getTableId() == tableId )
			{
				return t;
			}
		}
		return null;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer( "SELECT " );
		sb.append( getFieldsForQuery() );
		sb.append( "FROM " + table.getTableName() + " " + table.getAlias() + " " );
		sb.append( getJoinTablesForQuery() );
		return sb.toString();
	}
	
	private String getFieldsForQuery()
	{
		StringBuffer sb = new StringBuffer();
		Iterator fieldIter = fields.iterator();
		while( fieldIter.hasNext() )
		{
			Field field = ( Field )fieldIter.next();
			// Every selected field is qualified with the alias of its own table, or the base table's if its table is not registered.
			Table ft = getTableFromPossible( field.getTableId() );
			sb.append( field.getFieldForQuery( ( ft != null ? ft : table ).getAlias() ) );
			// The separator goes only between fields, so an empty field list renders as an empty
			// string.
			if( fieldIter.hasNext() )
			{
				sb.append( ", " );
			}
		}
		return sb.toString();
	}
	
	private String getJoinTablesForQuery()
	{
		StringBuffer sb = new StringBuffer();
		Iterator joinIter = joinTables.iterator();
		while( joinIter.hasNext() )
		{
			JoinTable jt = ( JoinTable )joinIter.next();
			sb.append( jt.toString() );
		}
		return sb.toString();
	}
	
	public class JoinTable
	{
		Table table;
		int joinType;
		Map joinFields;
		
		public JoinTable( Table table, int joinType, Map joinFields )
		{
			this.table = table;
			this.joinType = joinType;
			this.joinFields = joinFields;
			// JoinTable is an inner class, so constructing one registers its table and fields in
			// the enclosing statement even if it is never passed to addJoinTable.
			possibleTables.add( table );
			possibleFields.addAll( table.getFields() );
		}
		
		public Table getTable()
		{
			return table;
		}
		
		public String getJoinType()
		{
			return joinTypes[ joinType ];
		}
		
		public Map getJoinFields()
		{
			return joinFields;
		}
		
		public String toString()
		{
			// Example: joinType 1 with table name orders and alias o starts the clause as "LEFT
			// JOIN orders o ON ".
			StringBuffer sb = new StringBuffer( joinTypes[ joinType ] + " JOIN " + table.getTableName() + " " + table.getAlias() + " ON " );
			
			Set keys = joinFields.keySet();
			Iterator fldIter = keys.iterator();
			boolean firstCondition = true;
			while( fldIter.hasNext() )
			{
				String fieldId = ( String )fldIter.next();
				// A key whose id is not a registered field is skipped without adding AND, and a
				// non-numeric key throws NumberFormatException.
				Field f1 = getFieldFromPossible( Integer.parseInt( fieldId ) );
				if( f1 != null )
				{
					Table t1 = getTableFromPossible( f1.getTableId() );
					Field f2 = ( Field )joinFields.get( fieldId );
					// The right-hand field's table must already be registered as the base table or
					// a joined table, or t2 is null when its alias is read.
					Table t2 = getTableFromPossible( f2.getTableId() );
					// AND goes only between conditions, whose order follows the key order of the
					// supplied map.
					if( !firstCondition )
					{
						sb.append( "AND " );
					}
					firstCondition = false;
					sb.append( f1.getFieldForQuery( t1.getAlias() ) + " = " + f2.getFieldForQuery( t2.getAlias() ) );
				}
			}
			
			return sb.toString();
		}
	}
	
}
