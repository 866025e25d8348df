/*
 * Seeds TSM server 111131 with two FS nodes and one DB node and drives BackupAssociationServlet
 * through BackupFixture.get, each call expected to forward to the TSM association page. The state
 * parameter picks the action: none loads no nodes, show lists nodes and associations, add links
 * valDB to valFS, delete removes an association. The server's rows in both tables are cleared
 * before and after each test.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.support.BackupFixture;
import com.melnoto.support.WebAppContext;

/**
 * The TSM association setup: which file system node each database node of a TSM server belongs to.
 */
public class BackupAssociationServletTest {

	/**
	 * Device id as a parameter string; setUp and tearDown use the same number as a literal.
	 */
	private static final String TSM = "111131";
	private JdbcTemplate jdbc;

	@Before
	public void setUp() {
		jdbc = WebAppContext.jdbc();
		tearDown();
		jdbc.update("INSERT INTO tsm_nodes (DeviceId, nodeName, nodeType) VALUES (111131, 'test-fs1', 'FS'), (111131, 'test-fs2', 'FS'), (111131, 'test-db', 'DB')");
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM tsm_nodes WHERE DeviceId = 111131");
		jdbc.update("DELETE FROM tsm_node_associations WHERE DeviceId = 111131");
	}

	private MockHttpServletRequest post(String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new BackupAssociationServlet(), response, params);
		assertEquals("/jsp/TSMAssociation.jsp", response.getForwardedUrl());
		return request;
	}

	@Test
	public void associatesADatabaseNodeWithOneFileSystemNodeAndDeletesIt() throws Exception {
		// Without a state the servlet sets no node list.
		assertNull(post("DeviceId", TSM).getAttribute("TSMNodes"));

		MockHttpServletRequest request = post("DeviceId", TSM, "state", "show");
		assertEquals(3, ((List) request.getAttribute("TSMNodes")).size());
		assertEquals(0, ((Map) request.getAttribute("TSMAssociationMap")).size());

		post("DeviceId", TSM, "state", "add", "valFS", "test-fs1", "valDB", "test-db");
		request = post("DeviceId", TSM, "state", "add", "valFS", "test-fs2", "valDB", "test-db");
		// The second add for the same DB node replaces the first, leaving test-db mapped to
		// test-fs2 only.
		assertEquals("{test-db=test-fs2}", request.getAttribute("TSMAssociationMap").toString());

		// Delete takes valDB as the FS name and DB name joined by a bar, here test-fs2|test-db.
		request = post("DeviceId", TSM, "state", "delete", "valDB", "test-fs2|test-db");
		assertEquals(0, ((Map) request.getAttribute("TSMAssociationMap")).size());
	}
}
