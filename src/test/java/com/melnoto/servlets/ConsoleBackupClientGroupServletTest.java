/*
 * Checks the client group console against the fixture group and its two clients. The clients
 * helper always sends GroupId, checks the forward URL and the full client list, and returns only
 * the clients left after the filters passed in. The test then shows how the failed filter, the
 * backup type and an earlier cycle narrow that list.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.domain.BackupClientTemplate;
import com.melnoto.support.BackupFixture;

/**
 * The console of a backup client group: the backups of its clients in the group's window.
 */
public class ConsoleBackupClientGroupServletTest {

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
	 * Puts GroupId and the fixture's group id before the given name, value pairs. clientList
	 * always holds both clients, whatever the filters; only clients is narrowed by them.
	 */
	private List clients(String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "GroupId";
		all[1] = String.valueOf(fixture.groupId);
		System.arraycopy(params, 0, all, 2, params.length);
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new ConsoleBackupClientGroupServlet(), response, all);
		assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/ConsoleBackupClientGroup.jsp?startTime="));
		// The group name is URL-encoded in UTF-8 before it is compared, because the forward URL
		// carries it in encoded form.
		assertTrue(response.getForwardedUrl().endsWith("&groupName=" + java.net.URLEncoder.encode(BackupFixture.GROUP, "UTF-8")));
		assertEquals(2, ((List) request.getAttribute("clientList")).size());
		return (List) request.getAttribute("clients");
	}

	@Test
	public void listsTheBackupsOfTheGroupsClients() throws Exception {
		List clients = clients();
		assertEquals(2, clients.size());
		assertEquals("test-client1", ((BackupClientTemplate) clients.get(0)).getClientName());

		// filter 1 keeps only the failed client, test-client2.
		List failed = clients("filter", "1");
		assertEquals(1, failed.size());
		assertEquals("test-client2", ((BackupClientTemplate) failed.get(0)).getClientName());
		// No Incremental backups exist for these clients, and cycle 1 selects an earlier cycle
		// with no backups, so both give an empty list.
		assertEquals(0, clients("selectedBUType", "Incremental").size());
		assertEquals(0, clients("cycle", "1").size());
	}
}
