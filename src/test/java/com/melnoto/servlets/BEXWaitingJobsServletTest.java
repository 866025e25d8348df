/*
 * Runs BEXWaitingJobsServlet for the BackupFixture server after marking that device Backup Exec
 * and pointing it at the agent's port. link runs the servlet, checks the forward to the tab menu
 * and returns the link attribute, a path under PathUtils' output folder; published reads that file
 * back. One test serves a jobs page from the agent and checks the published copy; the other serves
 * none and checks the fallback text and the included page.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import standins.AgentStandIn;
import com.melnoto.support.BackupFixture;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * The Backup Exec waiting jobs page: the agent's waiting jobs file, published in the output folder
 * and shown in the server's tab menu.
 */
public class BEXWaitingJobsServletTest {

	/**
	 * Path the servlet is expected to request from the agent for the waiting jobs page.
	 */
	private static final String JOBS = "/systemic/mod.sys.backup.Backup_1.0/data/bexWaitingJobs.html";
	private final BackupFixture fixture = new BackupFixture();
	private AgentStandIn agent;
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	@Before
	public void setUp() throws Exception {
		fixture.insert();
		agent = new AgentStandIn();
		// Points the device row at the agent's port so the servlet's request reaches it.
		fixture.jdbc.update("UPDATE devices SET HostOS = 'Backup Exec', RMAgentport = ? WHERE DeviceId = ?", agent.port(), BackupFixture.SERVER);
	}

	@After
	public void tearDown() {
		agent.stop();
		fixture.delete();
	}

	private String link() throws Exception {
		MockHttpServletRequest request = BackupFixture.get(new BEXWaitingJobsServlet(), response, "DeviceId", String.valueOf(BackupFixture.SERVER));
		assertEquals("/jsp/TabMenu.jsp", response.getForwardedUrl());
		return (String) request.getAttribute("link");
	}

	private static String published(String link) throws Exception {
		return new String(Files.readAllBytes(new File(PathUtils.getOutputPath() + link).toPath()), "UTF-8");
	}

	private String page() throws Exception {
		return published(link());
	}

	@Test
	public void publishesTheWaitingJobsTheAgentReports() throws Exception {
		agent.page(JOBS, "<table><tr><td>test nightly job</td></tr></table>\n");
		// The first link's file is read after a second run with new content, so a match on the
		// nightly job shows each run publishes to its own file rather than overwriting the first.
		String first = link();
		agent.page(JOBS, "<table><tr><td>test weekly job</td></tr></table>\n");
		link();
		String published = published(first);
		assertTrue(published, published.startsWith("<table><tr><td>test nightly job</td></tr></table>"));
		// The published page adds script after the agent's table.
		assertTrue(published.contains("var columnNames"));
		// The agent's first recorded request is a GET for the jobs path.
		assertTrue(agent.requests.get(0).startsWith("GET " + JOBS));
	}

	@Test
	public void tellsToCheckTheAgentWhenItHasNoWaitingJobsFile() throws Exception {
		String published = page();
		// With no jobs page on the agent, the published page tells the user to check the agent and
		// contains test-nbu.
		assertTrue(published, published.contains("check that the agent on the server is running"));
		assertTrue(published.contains("test-nbu"));
		assertTrue("the container serves the page it includes, else the include fails before the page is closed",
				new File(WebAppContext.servletContext().getRealPath(response.getIncludedUrl())).isFile());
	}
}
