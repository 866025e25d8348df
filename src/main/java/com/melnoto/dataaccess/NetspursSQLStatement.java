package com.melnoto.dataaccess;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * A SQL statement that prepares itself on a given connection.
 */
public interface NetspursSQLStatement
{
    public PreparedStatement[] getPreparedStatement(Connection conn) throws Exception;
}
