/*
 * Tests NasSharesServlet on a NAS device 990971 and a child device 990972 linked by
 * parentDeviceId, with one share on the parent and two on the child. run() posts the given
 * name/value pairs as user 1 and asserts the forward to NasShares.jsp for device 990971, so every
 * call here passes that device. The test covers listing the shares of a device and its children,
 * filtering by regular expression and by share type, and saving the preselected share.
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
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * The shares of a NAS device and its child devices, filtered and marked as preselected.
 */
public class NasSharesServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void data() {
		// clean is also the @After method; calling it first removes rows a failed run left behind.
		clean();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990971, 'test-nas', 'NetApp')");
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS, parentDeviceId) VALUES (990972, 'test-vfiler', 'VFiler', 990971)");
		jdbc.update("INSERT INTO nas_shares (DeviceID, ShareName, SharePath, ShareType) VALUES (990971, 'testhome', '/vol/home', 'CIFS'),"
				+ " (990972, 'testdata', '/vol/data', 'NFS'), (990972, 'TestLogs', '/vol/logs', 'CIFS')");
	}

	@After
	public void clean() {
		// Shares are removed before their devices.
		jdbc.update("DELETE FROM nas_shares WHERE DeviceID IN (990971, 990972)");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (990971, 990972)");
	}

	private MockHttpServletRequest run(String... params) throws Exception {
		NasSharesServlet servlet = new NasSharesServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/NasSharesServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals("/jsp/NasShares.jsp?selectedNasDevice=990971", response.getForwardedUrl());
		return request;
	}

	@Test
	public void preselectsShares() throws Exception {
		// All three shares come back: the child's two are included through the parent.
		List<?> shares = (List<?>) run("selectedNasDevice", "990971").getAttribute("availableShares");
		assertEquals(3, shares.size());
		// Supplying caseSensitive, even with no value, makes ^Test match only TestLogs; without
		// it, ^test matches all three names.
		assertEquals(1, ((List<?>) run("selectedNasDevice", "990971", "regExp", "^Test", "caseSensitive", "").getAttribute("availableShares")).size());
		assertEquals(3, ((List<?>) run("selectedNasDevice", "990971", "regExp", "^test").getAttribute("availableShares")).size());

		// Each selShares value is deviceId|shareName|sharePath|shareType. Only TestLogs is sent,
		// along with the device and type the save applies to.
		run("state", "saveShares", "selectedNasDeviceForSave", "990971", "shareTypeForSave", "CIFS", "selShares", "990972|TestLogs|/vol/logs|CIFS",
				"selectedNasDevice", "990971");
		assertEquals("[TestLogs]", jdbc.queryForList("SELECT ShareName FROM nas_shares WHERE DeviceID IN (990971, 990972) AND preselected = 1", String.class)
				.toString());
		// The CIFS filter leaves testhome and TestLogs, with TestLogs second and marked
		// preselected.
		List<?> cifs = (List<?>) run("selectedNasDevice", "990971", "shareType", "CIFS").getAttribute("availableShares");
		assertEquals(2, cifs.size());
		assertEquals("TestLogs", ((Map<?, ?>) cifs.get(1)).get("shareName"));
		assertEquals(1, ((Number) ((Map<?, ?>) cifs.get(1)).get("preselected")).intValue());
	}
}
