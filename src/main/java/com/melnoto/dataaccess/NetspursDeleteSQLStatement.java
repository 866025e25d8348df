/*
 * Builds a DELETE statement for one table, with an optional WHERE clause made from caller-supplied
 * text pieces, and prepares it on the given connection as a one-element array.
 */
package com.melnoto.dataaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Iterator;
import java.util.List;

public class NetspursDeleteSQLStatement implements NetspursSQLStatement
{
    private List cimClassesVector = null;

    private String tableName = null;
    private List filters = null;

    public NetspursDeleteSQLStatement(String table, List filtersv)
    {
	tableName = table;
	filters = filtersv;
    }

    public PreparedStatement[] getPreparedStatement(Connection conn)
	    throws Exception
    {
	PreparedStatement[] pstmts = new PreparedStatement[1];

	// Create the SQL Statement
	StringBuffer sqlString = new StringBuffer();
	sqlString.append("DELETE FROM " + tableName);
	// do filtering
	if (filters != null)
	{
	    // Filter pieces are copied verbatim with single spaces between them, so ["id=3", "OR",
	    // "id=4"] gives "DELETE FROM t WHERE id=3 OR id=4", and null filters leave no WHERE
	    // clause, which targets every row.
	    sqlString.append(" WHERE ");
	    Iterator fltrs = filters.iterator();
	    while (fltrs.hasNext())
	    {
		String element = (String) fltrs.next();
		sqlString.append(element);
		if (fltrs.hasNext())
		{
		    sqlString.append(" ");
		}
	    }
	}

	pstmts[0] = conn.prepareStatement(sqlString.toString());

	return pstmts;
    }
}
