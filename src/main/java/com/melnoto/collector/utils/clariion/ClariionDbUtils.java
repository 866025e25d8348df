package com.melnoto.collector.utils.clariion;

import com.melnoto.utils.NumberFormatter;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClariionDbUtils
{
	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Builds an INSERT statement with the values written inline.
	 * 
	 * @param insertFields -
	 *           a map in which key is the name of mysql field and value is the
	 *           value of the field
	 * 
	 * @return String sql insert statement
	 */
	public String buildSQLInsertStatement(String className,String parserClassName,
			String LOG_SOURCE,String table, Map insertFields) throws IllegalStateException,
			NoSuchFieldException, IllegalAccessException, ClassNotFoundException
	{	
		Class objClass = null;
		Class parserClass = null;
		try {
			objClass = Class.forName(className);	
			parserClass = Class.forName(parserClassName);
		}catch (ClassNotFoundException cnfe){
			LOG.error(cnfe.getMessage());
		}

		int cnt = 0;
		// Both passes iterate this same key set, so columns and values stay aligned only while the
		// map is unchanged between them.
		Set keys = insertFields.keySet();
		Iterator fieldsIter = keys.iterator();
		StringBuffer stmt = new StringBuffer("insert into ");
		stmt.append(table);
		stmt.append(" (");

		while (fieldsIter.hasNext())
		{
			if (cnt != 0)
			{
				stmt.append(",");
			}
			stmt.append((String) fieldsIter.next());
			cnt++;
		}
		
		// print the values
		stmt.append(") values (");
		cnt = 0;
		fieldsIter = keys.iterator();
		while (fieldsIter.hasNext())
		{
			if (cnt != 0)
			{
				stmt.append(",");
			}
			cnt++;
			
			String field = (String)fieldsIter.next();
			//get the field information from the class. 
			Field f = null;
			//TODO: is there a better way to do this
			if (field.equalsIgnoreCase("deviceId")){
				f = parserClass.getSuperclass().getDeclaredField(field);
			}else if (field.equalsIgnoreCase("ClarId") ||
					  field.equalsIgnoreCase("time")){
				f = parserClass.getDeclaredField(field);
			}else{
				f = objClass.getDeclaredField(field);
			}
			// The declared field type, not the map value's class, picks the branch, so each value
			// must be the matching wrapper or the cast throws ClassCastException.
			Class type = f.getType();
			
			if (type == long.class)
			{
				long longValue = ((Long) insertFields.get(field)).longValue();

				// long, float and double values below zero abort the whole statement; int values
				// are not checked.
				if (longValue < 0)
				{
					throw new IllegalStateException("Negative value " + longValue
							+ " for " + f.getName());
				}
				stmt.append(longValue);
			} else if (type == float.class)
			{
				float floatValue = ((Float) insertFields.get(field)).floatValue();
				if (floatValue < 0)
				{
					throw new IllegalStateException("Negative value " + floatValue
							+ " for " + f.getName());
				}
				stmt.append(NumberFormatter.processFloat(floatValue));
			} else if (type == int.class)
			{
				int intValue = ((Integer) insertFields.get(field)).intValue();
				stmt.append(intValue);
			} else if (type == double.class)
			{
				double doubleValue = 
					((Double) insertFields.get(field)).doubleValue();
				if (doubleValue < 0)
				{
					throw new IllegalStateException("Negative value " + doubleValue
							+ " for " + f.getName());
				}
				stmt.append(doubleValue);
			} else if (type == String.class)
			{
				// A null value is written as the quoted text 'null', not as SQL NULL.
				String stringValue = (String) insertFields.get(field);
				stmt.append("'");
				// escape backslashes and quotes so the value stays inside the literal
				stmt.append(stringValue == null ? null
						: stringValue.replace("\\", "\\\\").replace("'", "''"));
				stmt.append("'");
			} else if (type == boolean.class)
			{
				// Booleans are written as 1 or 0.
				if (((Boolean) insertFields.get(field)).booleanValue())
				{
					stmt.append(1);
				} else
				{
					stmt.append(0);
				}
			} else
			{
				// Boxed field types such as Long or Integer also land here, since only primitives
				// and String are handled.
				throw new IllegalStateException("Unknown Data Type: " + type);
			}
		}
		stmt.append(")");
		return stmt.toString();
	}
}
