/*
 * Seeds a storage device, plus a host with two file-system rows, then posts a saveAllocation
 * request to SANStorageAllocationServlet. It checks both the stored allocation and the lists the
 * servlet puts on the request for its page. The fixture ids 990961 (storage device) and 990962
 * (file-system host) scope every insert and delete. clean runs both before and after each test, so
 * rows left by an interrupted run don't collide with the fixed-id inserts.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.domain.Device;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * File systems of hosts allocated to a SAN storage device.
 */
public class SANStorageAllocationServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Records whether data() inserted the agent type row itself. clean deletes type 1001 only in
	 * that case and leaves a row that existed before the test in place.
	 */
	private boolean addedType;

	@Before
	public void data() {
		clean();
		// INSERT IGNORE reports 0 affected rows when type 1001 already exists, which makes
		// addedType false.
		addedType = jdbc.update("INSERT IGNORE INTO agent_types (AgentTypeId, AgentName) VALUES (1001, 'Storage Array EMC VNX/CLARiiON')") > 0;
		// The storage device's HostOS is copied from whatever agent name is stored under 1001,
		// whether inserted just now or already present, so the device always matches that type's
		// name.
		String os = jdbc.queryForObject("SELECT AgentName FROM agent_types WHERE AgentTypeId = 1001", String.class);
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, HostOS) VALUES (990961, 'test-san', ?), (990962, 'test-fshost', 'Linux')", os);
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType) VALUES (990962, '/testa', 'FS'), (990962, '/testb', 'FS')");
	}

	@After
	public void clean() {
		jdbc.update("DELETE FROM san_storage_allocation WHERE SanDeviceId = 990961");
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE DeviceId = 990962");
		jdbc.update("DELETE FROM devices WHERE deviceId IN (990961, 990962)");
		if (addedType)
			jdbc.update("DELETE FROM agent_types WHERE AgentTypeId = 1001");
	}

	@Test
	public void allocatesFileSystemsToTheSanDevice() throws Exception {
		SANStorageAllocationServlet servlet = new SANStorageAllocationServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/SANStorageAllocationServlet");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		request.addParameter("DeviceId", "990961");
		request.addParameter("sanStorageDevs", "990961");
		request.addParameter("state", "saveAllocation");
		// The selection pairs the host device id and the file-system id with a hyphen,
		// 990962-/testa. The stored FileSystemId holds only the /testa part, as the query below
		// checks.
		request.addParameter("selectedFileSystemId", "990962-/testa");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		// The exception attribute is the assertion message, so a failure shows the servlet's error
		// rather than only a non-null include URL.
		assertNull(String.valueOf(request.getAttribute("exception")), response.getIncludedUrl());
		assertEquals("/jsp/SANStorageAllocation.jsp", response.getForwardedUrl());
		assertEquals("/testa", jdbc.queryForObject("SELECT FileSystemId FROM san_storage_allocation WHERE SanDeviceId = 990961", String.class));
		// After saving, /testa is listed as selected and /testb, never chosen, as still available,
		// both in the same host-id, hyphen, path form.
		assertTrue(((List<?>) request.getAttribute("selectedFileSystemId")).contains("990962-/testa"));
		assertTrue(((List<?>) request.getAttribute("availableFileSystemId")).contains("990962-/testb"));
		// sanStorageDevices holds Device objects. The loop ORs an id match over all of them, so
		// the device's position in the list does not matter.
		boolean listed = false;
		for (Object d : (List<?>) request.getAttribute("sanStorageDevices"))
			listed |= ((Device) d).getDeviceId() == 990961;
		assertTrue(listed);
	}
}
