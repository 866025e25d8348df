package com.melnoto.utils;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs SQL exceptions with their SQL state and vendor code, and wraps them for callers.
 */
public class SQlExceptionLogger {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * Logs the given exception and returns it wrapped in a MySQLException.
	 */
	public static MySQLException log(SQLException e) {
		LOG.error("SQLState: " + e.getSQLState() + " ErrorCode: " + e.getErrorCode() + " " + e.getMessage(), e);
		return new MySQLException(e);
	}

	/**
	 * A database error raised while the profiler worked on MySQL tables.
	 */
	public static class MySQLException extends Exception {
		private static final long serialVersionUID = 1L;

		public MySQLException(SQLException cause) {
			super(cause.getMessage(), cause);
		}
	}
}
