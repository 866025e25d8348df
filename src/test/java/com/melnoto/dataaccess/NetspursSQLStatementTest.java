/*
 * Builds insert, update and delete statements from column, value and filter lists and runs the
 * first PreparedStatement of each on a connection from the dataSource bean. The results are read
 * back with JdbcTemplate. All rows use deviceId 345003, which tearDown deletes.
 */
package com.melnoto.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.support.WebAppContext;

/**
 * The insert, update and delete statements built from column, value and filter lists, run on a
 * connection of the application's data source.
 */
public class NetspursSQLStatementTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM sys_agent_modstatus WHERE deviceId = 345003");
	}

	/**
	 * Runs only the first statement returned, closes it, and always closes the connection; it
	 * returns the affected row count.
	 */
	private static int run(NetspursSQLStatement statement) throws Exception {
		Connection conn = ((DataSource) SpringApplicationContext.getBean("dataSource")).getConnection();
		try {
			PreparedStatement ps = statement.getPreparedStatement(conn)[0];
			int rows = ps.executeUpdate();
			ps.close();
			return rows;
		} finally {
			conn.close();
		}
	}

	@Test
	public void insertsUpdatesAndDeletesWithBoundValues() throws Exception {
		String table = "sys_agent_modstatus";
		// The apostrophe is bound as a value, so it needs no escaping. The null status is read
		// back below as an empty string.
		run(new NetspursInsertSQLStatement(table, Arrays.asList("deviceId", "name", "status", "time", "versionId"),
				Arrays.asList(Integer.valueOf(345003), "test it's", null, Long.valueOf(1700000000000L), "1.0")));
		// Three of the five columns, so the omitted status and versionId are left to the table.
		run(new NetspursInsertSQLStatement(table, Arrays.asList("deviceId", "name", "time"),
				Arrays.asList(Integer.valueOf(345003), "test other", Long.valueOf(5))));
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM sys_agent_modstatus WHERE deviceId = 345003 AND name = 'test it''s'");
		assertEquals("", row.get("status"));
		assertEquals(1700000000000L, ((Number) row.get("time")).longValue());

		// Filter elements are joined with "AND" as an element of its own, and exactly one row
		// matches.
		assertEquals(1, run(new NetspursUpdateSQLStatement(table, Arrays.asList("status", "type"), Arrays.asList("down", Integer.valueOf(3)),
				Arrays.asList("deviceId = 345003", "AND", "name = 'test other'"))));
		assertEquals("down", jdbc.queryForObject("SELECT status FROM sys_agent_modstatus WHERE deviceId = 345003 AND type = 3", String.class));

		assertEquals(1, run(new NetspursDeleteSQLStatement(table, Arrays.asList("deviceId = 345003", "AND", "type = 3"))));
		// Deleting the type 3 row leaves only "test it's".
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM sys_agent_modstatus WHERE deviceId = 345003"));

		Connection conn = ((DataSource) SpringApplicationContext.getBean("dataSource")).getConnection();
		try {
			// A null column list gives null instead of a statement array.
			assertNull(new NetspursInsertSQLStatement(table, null, Arrays.asList("x")).getPreparedStatement(conn));
			// Two values for one column also give null.
			assertNull(new NetspursUpdateSQLStatement(table, Arrays.asList("status"), Arrays.asList("a", "b"), null).getPreparedStatement(conn));
		} finally {
			conn.close();
		}
	}
}
