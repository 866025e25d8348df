/*
 * Checks DatabaseAdmin, which is driven by a state parameter: refreshTableList, the default table
 * list, tableDetails, createScrollArea and getScrollRows. request builds a GET with a session user
 * and name, value parameter pairs; service initialises a new servlet on every call and requires
 * that it forward rather than include. The first test chains the states in the order it relies on,
 * the list refreshed before it is read and the scroll area created before its rows are fetched;
 * the second shows that a user with isAdmin 5 is turned away.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.ColumnInfo;
import com.melnoto.domain.ScrollArea;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.security.User;
import com.melnoto.support.WebAppContext;

/**
 * The database admin pages: only a root administrator opens them; the database's tables with their
 * sizes, a table's columns, and the rows a query returns.
 */
public class DatabaseAdminTest {

	private MockHttpServletRequest request(User user, String... params) {
		WebAppContext.servletContext();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DatabaseAdmin");
		request.getSession().setAttribute("sessionCurrentUser", user);
		for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		return request;
	}

	private MockHttpServletResponse service(MockHttpServletRequest request) throws Exception {
		MockServletConfig config = new MockServletConfig(WebAppContext.servletContext());
		DatabaseAdmin servlet = new DatabaseAdmin();
		servlet.init(config);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		return response;
	}

	@Test
	public void listsTheTablesAndShowsATableAndAQuery() throws Exception {
		User admin = SecurityMetaData.getUser(1);
		// Refreshes the table list first; this response itself is not checked.
		service(request(admin, "state", "refreshTableList"));
		MockHttpServletRequest list = request(admin);
		assertEquals("/jsp/DatabaseList.jsp?dbHost=127.0.0.1&dbName=profiler", service(list).getForwardedUrl());
		ScrollArea tables = (ScrollArea) list.getAttribute("tableInfoScrollArea");
		boolean users = false;
		// Each row's data is compared with the table name, so users must be among the listed
		// tables.
		for (int row = 0; row < tables.absTable.getNumRows(); row++) users |= "users".equals(tables.absTable.getRowData(row));
		assertTrue(users);

		MockHttpServletRequest details = request(admin, "state", "tableDetails", "tableName", "users");
		assertTrue(service(details).getForwardedUrl().startsWith("/jsp/DBAdminTableDetails.jsp"));
		// The first column of the users table is expected to be userId.
		assertEquals("userId", ((ColumnInfo) ((List) details.getAttribute("columnInfoList")).get(0)).columnName);

		// The query area is registered under ID_TABLE_QUERY, and the servlet is expected to answer
		// with the text 1.
		MockHttpServletResponse created = service(request(admin, "state", "createScrollArea", "type", "queryTable", "scrollAreaID", "ID_TABLE_QUERY",
				"param", "SELECT loginName FROM users WHERE userId = 1", "height", "100", "width", "400", "bSortColumns", "true",
				"bShowPageNav", "true", "bShowSearchBox", "false", "bGotoPageNumber", "false", "bConvertTime", "false"));
		assertEquals("1", created.getContentAsString());
		// first 0 and count 10 ask for the first page of the area created above, whose cell 0,0
		// should hold user 1's loginName.
		MockHttpServletRequest rows = request(admin, "state", "getScrollRows", "scrollAreaID", "ID_TABLE_QUERY", "first", "0", "count", "10",
				"pageNum", "1", "numPages", "1");
		assertEquals("/jsp/EmitScrollArea.jsp", service(rows).getForwardedUrl());
		assertEquals("admin", ((ScrollArea) rows.getAttribute("scrollArea")).absTable.getValue(0, 0));
	}

	@Test
	public void onlyARootAdministratorGetsIn() throws Exception {
		User user = new User();
		// A User built here with isAdmin 5 and nothing else set is enough to be refused.
		user.setIsAdmin(5);
		assertEquals("/jsp/UnauthorizedAccess.jsp", service(request(user)).getForwardedUrl());
	}
}
