/*
 * Tests ServerLogServlet's form and its download state, reading the zip from the mock response
 * body. service runs each request through a newly initialized servlet with user 1 in the session.
 * One test initializes PathUtils and the Log4J listener on the test context, logs a line to the
 * profiler logger and finds that line in WebServer.log inside the zip. The other test checks the
 * form's component list, then builds a temporary webapp root with log files and checks which
 * entries the Current and All choices put in the zip.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.LogFactory;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.profiler.web.listeners.Log4JContextListener;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.PathUtils;

/**
 * The server log download: the form lists the components; the zip holds the chosen components'
 * current log files, or all of their log files, and the pack list.
 */
public class ServerLogServletTest {

	/**
	 * The servlet config always uses the shared test context. The second test gives the request
	 * its own servlet context, rooted at a temporary folder.
	 */
	private MockHttpServletResponse service(MockHttpServletRequest request) throws Exception {
		ServerLogServlet servlet = new ServerLogServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		return response;
	}

	/**
	 * Names are sorted so the comparison does not depend on write order. Uppercase sorts before
	 * lowercase, so WebServer.log, WebServer.log.1 and packlist.txt come out in that order.
	 */
	private static List<String> entries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) names.add(e.getName());
		Collections.sort(names);
		return names;
	}

	@Test
	public void zipsTheLogTheProgramWrites() throws Exception {
		// Both listeners are started with the test servlet context as at application start, and
		// the line is logged before the download is requested.
		ServletContextEvent start = new ServletContextEvent(WebAppContext.servletContext());
		new PathUtils().contextInitialized(start);
		new Log4JContextListener().contextInitialized(start);
		LogFactory.getLog("profiler").error("test server log line");
		MockHttpServletRequest download = new MockHttpServletRequest(WebAppContext.servletContext(), "POST", "/app/ServerLogServlet");
		download.addParameter("state", "download");
		download.addParameter("fileTypes", "Current");
		download.addParameter("selLogs", "WebServer");
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(service(download).getContentAsByteArray()));
		// With Current and WebServer chosen, WebServer.log is the first entry, and only that
		// entry's content is read.
		assertEquals("WebServer.log", zip.getNextEntry().getName());
		assertTrue(IOUtils.toString(zip).contains("test server log line"));
	}

	@Test
	public void zipsTheChosenComponentsLogFiles() throws Exception {
		MockHttpServletRequest form = new MockHttpServletRequest("GET", "/app/ServerLogServlet");
		assertEquals("/jsp/ServerLog.jsp", service(form).getForwardedUrl());
		// The form offers five components.
		assertEquals(5, ((List) form.getAttribute("components")).size());

		// The temporary root holds logs/WebServer.log, a numbered WebServer.log.1 and a
		// Poller.log. It is deleted before the files are written and again in finally.
		File root = new File(System.getProperty("java.io.tmpdir"), "testserverlog");
		FileUtils.deleteDirectory(root);
		FileUtils.writeStringToFile(new File(root, "logs/WebServer.log"), "now");
		FileUtils.writeStringToFile(new File(root, "logs/WebServer.log.1"), "before");
		FileUtils.writeStringToFile(new File(root, "logs/Poller.log"), "poller");
		try {
			// A file: base path with a file-system resource loader makes the mock context resolve
			// resources from the temporary root.
			MockServletContext webapp = new MockServletContext("file:" + root.getAbsolutePath(), new FileSystemResourceLoader());
			for (String choice : new String[] { "Current", "All" }) {
				MockHttpServletRequest download = new MockHttpServletRequest(webapp, "POST", "/app/ServerLogServlet");
				download.addParameter("state", "download");
				download.addParameter("fileTypes", choice);
				download.addParameter("selLogs", "WebServer");
				MockHttpServletResponse zip = service(download);
				assertEquals("application/zip", zip.getContentType());
				List<String> expected = new ArrayList<String>();
				expected.add("WebServer.log");
				// Current yields WebServer.log and packlist.txt, and All adds WebServer.log.1.
				// Poller.log appears in neither, because only WebServer is selected.
				if (choice.equals("All")) expected.add("WebServer.log.1");
				expected.add("packlist.txt");
				assertEquals(expected, entries(zip.getContentAsByteArray()));
			}
		} finally {
			FileUtils.deleteDirectory(root);
		}
	}
}
