/*
 * Inserts a device with six file systems, /testfs1 to /testfs6, using UsedMB 100 to 600. It then
 * requests HostStorageServlet through ConsoleHostFrameServletTest.get with the device id. Every
 * call must forward with rowsPerPage=5. The tests cover paging in the asked order, listing a local
 * share, and an unknown storage kind.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melnoto.domain.DiskUsageByFileSystemTemplate;
import com.melnoto.support.WebAppContext;

/**
 * The storage of a device, five rows a page, by the kind of storage asked for.
 */
public class HostStorageServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Generated DeviceId of the test host, read back in setUp and sent as DeviceId on every
	 * request.
	 */
	private int host;

	@Before
	public void setUp() {
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-storage-host', '127.0.0.1', 'Linux', 1, 0)");
		host = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-storage-host'");
		// UsedMB is i × 100, so /testfs6 at 600 is the largest and /testfs1 at 100 the smallest.
		for (int i = 1; i <= 6; i++) {
			jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, ?, 'FS', 0, ?, 1000, 1)",
					host, "/testfs" + i, i * 100);
		}
	}

	@After
	public void tearDown() {
		// Removes every /testfs row and the share one test adds, then the device.
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId LIKE '/testfs%' OR FileSystemId = 'test-share'");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName = 'test-storage-host'");
	}

	/**
	 * Adds DeviceId, passes the extra name/value params on, and asserts the forward before
	 * returning the request.
	 */
	private MockHttpServletRequest get(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/HostStorageServlet");
		request.addParameter("DeviceId", String.valueOf(host));
		assertEquals("/jsp/HostStorage.jsp?rowsPerPage=5", ConsoleHostFrameServletTest.get(new HostStorageServlet(), request, params).getForwardedUrl());
		return request;
	}

	@Test
	public void pagesTheFileSystemsInTheOrderAsked() throws Exception {
		MockHttpServletRequest request = get("state", "FileSystem ID", "orderBy", "UsedMB", "orderDir", "DESC", "category", "Storage");
		List fs = (List) request.getAttribute("fileSystems");
		// Six rows sorted by UsedMB descending: page 1 holds five, /testfs6 down to /testfs2.
		assertEquals(5, fs.size());
		assertEquals("/testfs6", ((DiskUsageByFileSystemTemplate) fs.get(0)).getFileSystemId());
		assertTrue(request.getAttribute("tabMenu").toString().length() > 0);

		// Page 2 holds the remaining row, /testfs1.
		fs = (List) get("state", "FileSystem ID", "orderBy", "UsedMB", "orderDir", "DESC", "pageNum", "2").getAttribute("fileSystems");
		assertEquals(1, fs.size());
		assertEquals("/testfs1", ((DiskUsageByFileSystemTemplate) fs.get(0)).getFileSystemId());
	}

	@Test
	public void listsTheLocalSharesWithTheirSizes() throws Exception {
		// A row of spType 'Share', as opposed to the 'FS' rows from setUp.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, 'test-share', 'Share', 0, 300, 800, 1)", host);
		// The "localshare" state lists only the share, with its total and used MB.
		List shares = (List) get("state", "localshare").getAttribute("fileSystems");
		DiskUsageByFileSystemTemplate share = (DiskUsageByFileSystemTemplate) shares.get(0);
		assertEquals(1, shares.size());
		assertEquals("test-share", share.getFileSystemId());
		assertEquals(800.0, share.getTotalMb(), 0.001);
		assertEquals(300.0, share.getUsedMb(), 0.001);
	}

	@Test
	public void anUnknownKindOfStorageListsNothing() throws Exception {
		// An unknown kind lists nothing but still gets the "Device Storage" page title.
		MockHttpServletRequest request = get("state", "Tape");
		assertTrue(((List) request.getAttribute("fileSystems")).isEmpty());
		assertEquals("Device Storage", request.getAttribute("pageTitle").toString());
	}
}
