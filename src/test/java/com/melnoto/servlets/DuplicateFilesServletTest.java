/*
 * Inserts two devices, a file-system name and three file rows, two of them sharing the name
 * testsame.doc. It then calls DuplicateFilesServlet twice: without parameters for the summary of
 * names found more than once, and with fileName for the copies of one name. The fixed device ids
 * 915701 and 915702 let tearDown, which setUp also calls first, remove these rows.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.enterpriseReports.DuplicateFilesSummaryTemplate;
import com.melnoto.domain.enterpriseReports.DuplicateFilesTemplate;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Duplicate files: the files found more than once on the analysed file systems, then the copies
 * of one file.
 */
public class DuplicateFilesServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	private int fsId;

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (915701, 'test-dup1', 'Windows'), (915702, 'test-dup2', 'Windows')");
		jdbc.update("INSERT INTO sys_dk_values (dkTypeId, dkValue) VALUES (1, 'test-fs')");
		// MAX picks the newest id should more than one 'test-fs' row exist.
		fsId = jdbc.queryForInt("SELECT MAX(dkId) FROM sys_dk_values WHERE dkValue = 'test-fs'");
		// The placeholders are, in order, DeviceId, dkFileSystemId, absLink, FileName and
		// sizeBytes.
		String insert = "INSERT INTO ent_rules_files (DeviceId, os, ruleId, dkFileSystemId, absLink, Time, FileName, sizeBytes, tlDirName, addToFS)"
				+ " VALUES (?, 'Windows', -1, ?, ?, 1, ?, ?, 'docs', 1)";
		jdbc.update(insert, 915701, fsId, "C:\\docs\\testsame.doc", "testsame.doc", 1000);
		jdbc.update(insert, 915702, fsId, "D:\\docs\\testsame.doc", "testsame.doc", 3000);
		jdbc.update(insert, 915702, fsId, "D:\\docs\\testonce.doc", "testonce.doc", 500);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_rules_files WHERE DeviceId IN (915701, 915702)");
		jdbc.update("DELETE FROM sys_dk_values WHERE dkValue = 'test-fs'");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (915701, 915702)");
	}

	private MockHttpServletRequest service(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DuplicateFilesServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		DuplicateFilesServlet servlet = new DuplicateFilesServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		return request;
	}

	@Test
	public void listsDuplicatesThenTheirCopies() throws Exception {
		MockHttpServletRequest summary = service();
		// Without parameters the servlet forwards to the summary sorted by dupCount, descending.
		assertEquals("/jsp/DuplicateFiles.jsp?sortField=dupCount&sortDirection=DESC", summary.getAttribute("forwardedUrl"));
		int found = 0;
		for (Object o : (List) summary.getAttribute("summaries")) {
			DuplicateFilesSummaryTemplate t = (DuplicateFilesSummaryTemplate) o;
			// Other rows in the database can also produce summaries, so only names starting with
			// "test" are checked. testonce.doc occurs once and must not appear, which leaves
			// exactly one match.
			if (t.getFileName().startsWith("test")) {
				assertEquals("testsame.doc", t.getFileName());
				assertEquals(2, t.getDupCount());
				// Equals the sum of the two copies' sizeBytes, 1000 + 3000.
				assertEquals(4000, t.getDupSizeMB());
				found++;
			}
		}
		assertEquals(1, found);

		// The file name is passed with <<DOT>> in place of its dot.
		List copies = (List) service("fileName", "testsame<<DOT>>doc").getAttribute("summaries");
		assertEquals(2, copies.size());
		// The copy on test-dup2, the 3000-byte one, is expected first, and it carries the
		// file-system name inserted in setUp.
		assertEquals("test-dup2", ((DuplicateFilesTemplate) copies.get(0)).getHostName());
		assertEquals("test-fs", ((DuplicateFilesTemplate) copies.get(0)).getFileSystem());
	}
}
