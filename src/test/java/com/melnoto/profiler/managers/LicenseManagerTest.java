/*
 * Enables Orion integration and reads the licence page's counts. It then adds two SRM licensed
 * arrays and two array devices with disks, reads the page again, and checks the differences and
 * the per-array allocation report. Comparing differences keeps any other data in these tables from
 * affecting the result.
 */
package com.melnoto.profiler.managers;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.Controller;

import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;

/**
 * With an Orion server integrated, the licence page splits the storage arrays' disks into those the
 * Orion SRM licence covers, those this server monitors (STM) and those both know (shared); with no
 * storage licence installed the STM disks are not licensed.
 */
public class LicenseManagerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM orion_integration_config WHERE id = 'Orion'");
		jdbc.update("DELETE FROM orion_srm_licensed_arrays WHERE serialNumber LIKE 'test%'");
		jdbc.update("DELETE FROM sp_agent_values WHERE deviceId IN (345061, 345062)");
		jdbc.update("DELETE FROM storage_array_disks WHERE deviceId IN (345061, 345062)");
		jdbc.update("DELETE FROM devices WHERE DeviceId IN (345061, 345062)");
	}

	private static Map<?, ?> licencePage() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/LicenseManager.do");
		request.addParameter("actionName", "showLicenseManager");
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		return ((Controller) WebAppContext.web().getBean("/LicenseManager.do")).handleRequest(request, new MockHttpServletResponse()).getModel();
	}

	private static int count(Map<?, ?> page, String key) {
		// Casts to Integer; a missing key gives a NullPointerException.
		return ((Integer) page.get(key)).intValue();
	}

	@Test
	public void allocatesTheArraysDisksToSrmStmOrBoth() throws Exception {
		// There is no @Before, so leftovers from an aborted run are removed here first.
		tearDown();
		jdbc.update("INSERT INTO orion_integration_config (id, orionHostnameOrSwisUrl, orionLoginName) VALUES ('Orion', 'https://127.0.0.1:1', 'admin')");
		// The baseline is taken with integration already on, so only the test arrays and devices
		// change the counts.
		Map<?, ?> before = licencePage();

		jdbc.update("INSERT INTO orion_srm_licensed_arrays (serialNumber, identifier, name, diskCount) VALUES ('testSN1', 'test-id-1', 'test srm only', 10),"
				+ " ('testSN2', 'test-id-2', 'test shared srm', 20)");
		jdbc.update("INSERT INTO devices (DeviceId, DeviceHostName, HostOS) VALUES (345061, 'test-stm-array', 'Storage Array EMC VNX/CLARiiON'), (345062, 'test-shared-array', 'Storage Array EMC VNX/CLARiiON')");
		// Device 345062 carries test-id-2, the identifier of SRM array testSN2, which pairs them;
		// 345061's test-id-9 matches no SRM array.
		jdbc.update("INSERT INTO sp_agent_values (policyId, deviceId, paramId, deviceValue) VALUES (0, 345061, 3108, 'test-id-9'), (0, 345062, 3108, 'test-id-2')");
		// Three disks go to the STM-only device and two to the shared one.
		jdbc.update("INSERT INTO storage_array_disks (deviceId, diskId) VALUES (345061, 'd1'), (345061, 'd2'), (345061, 'd3'), (345062, 'd1'), (345062, 'd2')");
		Map<?, ?> page = licencePage();

		assertEquals(Boolean.TRUE, page.get("isIntegrated"));
		// srm rises by 10, testSN1's diskCount, not by testSN2's 20; the shared count comes from
		// 345062's two disk rows and the STM count from 345061's three.
		assertEquals(10, count(page, "srmDiskCount") - count(before, "srmDiskCount"));
		assertEquals(3, count(page, "stmDiskCount") - count(before, "stmDiskCount"));
		assertEquals(2, count(page, "sharedDiskCount") - count(before, "sharedDiskCount"));
		assertEquals(Boolean.TRUE, page.get("hasStorageArrays"));

		Map<?, ?> report = (Map<?, ?>) page.get("licenseAllocationReport");
		assertEquals(Boolean.FALSE, report.get("stmDisksLicensed"));
		Map<Object, Object> allocation = new HashMap<Object, Object>();
		for (Object row : (List<?>) report.get("arrays"))
			allocation.put(((Map<?, ?>) row).get("arrayName"), ((Map<?, ?>) row).get("allocation") + " " + ((Map<?, ?>) row).get("diskCount"));
		assertEquals("SRM 10", allocation.get("test srm only"));
		assertEquals("STM 3", allocation.get("test-stm-array"));
		assertEquals("Shared 2", allocation.get("test-shared-array"));
		// The shared array is reported under its device's name, so no row carries the SRM array's
		// name.
		assertEquals(null, allocation.get("test shared srm"));
	}
}
