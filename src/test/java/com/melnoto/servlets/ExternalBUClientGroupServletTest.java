/*
 * Runs ExternalBUClientGroupServlet through BackupFixture against backup rows that the fixture
 * inserts before each test and deletes after it. Each call checks the forwarded JSP URL and the
 * request attributes the servlet sets. The clients helper keeps only client names starting with
 * "test-", so rows already in the database cannot disturb the order checks. The tests cover the
 * defaults, then sorting, filtering and going back cycles.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.BackupClientTemplate;
import com.melnoto.support.BackupFixture;

/**
 * The external backup client list: the backups of every client of a backup client group in a
 * backup window (cycle days back), filtered and sorted.
 */
public class ExternalBUClientGroupServletTest {

	private final BackupFixture fixture = new BackupFixture();

	@Before
	public void setUp() {
		fixture.insert();
	}

	@After
	public void tearDown() {
		fixture.delete();
	}

	/**
	 * Passes params as name/value pairs and asserts the forward prefix. It then returns the
	 * fixture's client names from the "clients" attribute, in the servlet's order.
	 */
	private List<String> clients(String... params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new ExternalBUClientGroupServlet(), response, params);
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/ExternalBUClientGroup.jsp?startTime="));
		List<String> names = new ArrayList<String>();
		for (Object o : (List) request.getAttribute("clients")) {
			String name = ((BackupClientTemplate) o).getClientName();
			if (name.startsWith("test-")) {
				names.add(name);
			}
		}
		return names;
	}

	@Test
	public void listsTheBackupsOfTheGroupedClients() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new ExternalBUClientGroupServlet(), response);
		// The end time is only known when the request runs, so its digits are stripped. The start
		// time must equal the fixture's cycle start exactly.
		assertEquals("/jsp/ExternalBUClientGroup.jsp?startTime=" + fixture.cycleStart + "&endTime=", response.getForwardedUrl().replaceAll("endTime=\\d+", "endTime="));
		assertEquals("clientStartTime", request.getAttribute("sortField"));
		assertEquals("0", request.getAttribute("filter"));
		// With no sortField the servlet sorts by clientStartTime and uses filter "0"; these are
		// the defaults asserted above.
		assertEquals("[test-client1, test-client2]", clients("sortField", "clientName").toString());
	}

	@Test
	public void filtersSortsAndGoesBackCycles() throws Exception {
		assertEquals("[test-client2, test-client1]", clients("sortField", "clientName", "sortDirection", "DESC").toString());
		// Filter "1" leaves only test-client2 of the two fixture clients.
		assertEquals("[test-client2]", clients("filter", "1").toString());
		// Cycle "1" moves the window one cycle back, where the fixture has no backups, so nothing
		// is listed.
		assertEquals("[]", clients("cycle", "1").toString());
	}
}
