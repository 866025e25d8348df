/*
 * Builds a policy, a device with two file systems, and a sp_agent_values row tying the device to
 * the policy. It then runs FileActionAssignmentServlet three times. fileActionAssign lists the
 * available volumes. fileActionSave assigns one and forwards to the PolicyServlet edit page.
 * Reopening shows one assigned volume and one still available. tearDown deletes dependent rows
 * before the device and policy, and the test calls it first because there is no @Before.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.FileActionAssignment;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * Assigning the volumes of a policy's hosts to its file actions.
 */
public class FileActionAssignmentServletTest {

	/**
	 * Fixed policy id used by the inserts, the requests and tearDown.
	 */
	private static final int POLICY = 9020;
	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM sys_policy_fileactions WHERE policyId = ?", POLICY);
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE DeviceId IN (SELECT deviceId FROM devices WHERE DeviceHostName = 'test-fa-volumes')");
		jdbc.update("DELETE FROM sp_agent_values WHERE policyId = ?", POLICY);
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-fa-volumes'");
		jdbc.update("DELETE FROM sys_policy WHERE policyId = ?", POLICY);
	}

	/**
	 * Params are name/value pairs. The call asserts no include and the exact expected forward,
	 * then returns the request so the caller can read its attributes.
	 */
	private static MockHttpServletRequest run(String forward, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/FileActionAssignmentServlet");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		FileActionAssignmentServlet servlet = new FileActionAssignmentServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertNull(response.getIncludedUrl());
		assertEquals(forward, response.getForwardedUrl());
		return request;
	}

	@Test
	public void assignsAVolumeOfAHostToThePolicy() throws Exception {
		tearDown();
		jdbc.update("INSERT INTO sys_policy (policyId, policyName, classId) VALUES (?, 'test fa policy', 1)", POLICY);
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress) VALUES ('test-fa-volumes', '127.0.0.10')");
		// The device id is generated by the database, so it is read back by host name.
		int deviceId = jdbc.queryForInt("SELECT deviceId FROM devices WHERE DeviceHostName = 'test-fa-volumes'");
		jdbc.update("INSERT INTO sp_agent_values (policyId, deviceId, paramId, policyValue) VALUES (?, ?, 201, '15')", POLICY, deviceId);
		// Two volumes, D: and E:, so the first listing offers two available names.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType) VALUES (?, 'D:', 'FS'), (?, 'E:', 'FS')", deviceId, deviceId);
		String policy = String.valueOf(POLICY);

		MockHttpServletRequest request = run("/jsp/FileActionAssignment.jsp?volumeType=0", "state", "fileActionAssign", "policyId", policy);
		assertEquals(2, ((List) request.getAttribute("availableNames")).size());

		// The assigned value is the device id, volume and share IP, then the pattern, joined by
		// "|". The pattern ".*\\.tmp|x" comes back whole, so only the first three separators split
		// fields.
		run("/PolicyServlet?state=editPolicy&policyId=" + POLICY, "state", "fileActionSave", "policyId", policy, "volumeType", "0",
				"assignedNames", deviceId + "|D:|127.0.0.10|.*\\.tmp|x");
		request = run("/jsp/FileActionAssignment.jsp?volumeType=0", "state", "fileActionAssign", "policyId", policy);
		List assigned = (List) request.getAttribute("assignedNames");
		assertEquals(1, assigned.size());
		assertEquals(".*\\.tmp|x", ((FileActionAssignment) assigned.get(0)).getDirectoryPattern());
		assertEquals("127.0.0.10", ((FileActionAssignment) assigned.get(0)).getShareIp());
		// D: is now assigned, leaving only E: available.
		assertEquals(1, ((List) request.getAttribute("availableNames")).size());
	}
}
