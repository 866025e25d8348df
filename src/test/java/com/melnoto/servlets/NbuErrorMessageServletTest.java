/*
 * Checks that NbuErrorMessageServlet turns an exitCode parameter into the message and action
 * request attributes shown by NbuErrorMessage.jsp, with empty strings for a code it has no text
 * for.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.melnoto.support.BackupFixture;

/**
 * The explanation of a NetBackup status code.
 */
public class NbuErrorMessageServletTest {

	@Test
	public void explainsAKnownStatusCodeAndLeavesAnUnknownOneBlank() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// BackupFixture.get runs the servlet with the given name/value pairs and returns the
		// request, which carries the attributes.
		MockHttpServletRequest request = BackupFixture.get(new NbuErrorMessageServlet(), response, "exitCode", "96");
		assertEquals("/jsp/NbuErrorMessage.jsp", response.getForwardedUrl());
		assertEquals("unable to allocate new media for backup, storage unit has none available", request.getAttribute("message"));
		assertEquals("Add media to the volume pool of the storage unit.", request.getAttribute("action"));

		request = BackupFixture.get(new NbuErrorMessageServlet(), new MockHttpServletResponse(), "exitCode", "99999");
		// An unknown code yields empty strings rather than null.
		assertEquals("", request.getAttribute("message"));
		assertEquals("", request.getAttribute("action"));
	}
}
