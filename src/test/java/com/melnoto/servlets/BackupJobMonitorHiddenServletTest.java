/*
 * Sets the shared BackupMonitorRefreshTime to 5000 and runs BackupJobMonitorHiddenServlet with no,
 * an older and an equal refreshTime parameter, expecting refresh true only for the older one and
 * the stored time echoed back. The previous value is saved in setUp and restored in tearDown so
 * other tests see it unchanged.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.support.BackupFixture;
import com.melnoto.support.WebAppContext;
import com.melnoto.utils.BackupMonitorRefreshTime;

/**
 * The hidden frame of the backup job monitor tells the page to reload when the backup data changed
 * since the time it last saw.
 */
public class BackupJobMonitorHiddenServletTest {

	private long saved;

	@Before
	public void setUp() {
		// Called for its effect of setting up the shared web context before the refresh time is
		// read.
		WebAppContext.servletContext();
		saved = BackupMonitorRefreshTime.getRefreshTime();
	}

	@After
	public void tearDown() {
		BackupMonitorRefreshTime.setRefreshTime(saved);
	}

	@Test
	public void asksForARefreshOnlyWhenTheBackupDataChanged() throws Exception {
		BackupMonitorRefreshTime.setRefreshTime(5000);
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = BackupFixture.get(new BackupJobMonitorHiddenServlet(), response);
		assertEquals("/jsp/BackupJobMonitorHidden.jsp", response.getForwardedUrl());
		// No refreshTime parameter gives no refresh.
		assertEquals("false", request.getAttribute("refresh"));
		assertEquals("5000", request.getAttribute("refreshTime"));

		request = BackupFixture.get(new BackupJobMonitorHiddenServlet(), new MockHttpServletResponse(), "refreshTime", "4000");
		// 4000 is older than the stored 5000, so the page must reload; the answer still carries
		// 5000.
		assertEquals("true", request.getAttribute("refresh"));
		assertEquals("5000", request.getAttribute("refreshTime"));

		request = BackupFixture.get(new BackupJobMonitorHiddenServlet(), new MockHttpServletResponse(), "refreshTime", "5000");
		// An equal time gives no refresh, so only a stored time later than the page's counts as a
		// change.
		assertEquals("false", request.getAttribute("refresh"));
	}
}
