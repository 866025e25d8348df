/*
 * Exercises ConsoleServlet for single devices and for a group, and for some devices follows its
 * forward into the next profiler servlet or into the report it writes. setUp first runs tearDown
 * to clear leftovers, then creates one Linux host with two file systems in the current disk usage
 * table and a group that holds that host; most tests add further devices through device(). The get
 * helper logs in user 1, services a GET and copies the forwarded and included URLs onto the
 * request as attributes, so each test inspects one object. Tests that need the device's own
 * console pass frameFlag=true; without it the servlet forwards to the frame servlet.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;

import com.melnoto.chart.GenericPieChartableObject;
import com.melnoto.domain.Device;
import com.melnoto.domain.DiskUsageByFileSystemTemplate;
import com.melnoto.domain.DiskUsageTemplate;
import com.melnoto.domain.PerformanceTemplate;
import com.melnoto.domain.enterpriseReports.EnterpriseReportResults;
import com.melnoto.security.SecurityMetaData;
import com.melnoto.support.WebAppContext;
import com.melnoto.tags.EventsByOsTag;
import com.melnoto.utils.PathUtils;

/**
 * The console of a device or a group: it routes by the device's OS and role and gathers what the
 * chosen console shows from the collected data.
 */
public class ConsoleServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * Set in setUp; JUnit builds a new instance for each test, so neither id carries over between
	 * tests.
	 */
	private int hostId;
	private int groupId;

	@Before
	public void setUp() {
		// Clearing first means rows left by an aborted earlier run can't give the by-name lookups
		// in device() and the group query a second row.
		tearDown();
		hostId = device("test-console-host", "Linux");
		// Two file systems of 1000 MB each: /testa with 900 used and /testb with 100 used, so the
		// host totals 1000 MB used and 1000 free, and /testa is the one the first test expects at
		// the top of topTen.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, '/testa', 'FS', 100, 900, 1000, 1)", hostId);
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, FreeMB, UsedMB, TotalMB, Time) VALUES (?, '/testb', 'FS', 900, 100, 1000, 1)", hostId);
		jdbc.update("INSERT INTO groups (groupName) VALUES ('test Console Group')");
		groupId = jdbc.queryForInt("SELECT groupId FROM groups WHERE groupName = 'test Console Group'");
		jdbc.update("INSERT INTO devicetogroups (DeviceId, GroupId) VALUES (?, ?)", hostId, groupId);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId LIKE '/test%'");
		jdbc.update("DELETE FROM trapsinfo WHERE description = 'testc event'");
		// Child rows go before devices because they are found through a subquery on devices; once
		// the devices are deleted that subquery matches nothing.
		jdbc.update("DELETE FROM qntm_status_perf_dxi WHERE DeviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-console-%')");
		// Group links go before the group for the same reason: they are found by the group's name.
		jdbc.update("DELETE FROM devicetogroups WHERE GroupId IN (SELECT groupId FROM groups WHERE groupName = 'test Console Group')");
		jdbc.update("DELETE FROM groups WHERE groupName = 'test Console Group'");
		for (String table : new String[] { "quantum_status", "hp_cluster_asset", "ent_nas_shares_usage_current" }) {
			jdbc.update("DELETE FROM " + table + " WHERE DeviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName LIKE 'test-console-%')");
		}
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-console-%'");
		// test-group has no leading slash, so the /test% delete above misses it.
		jdbc.update("DELETE FROM ent_host_disk_usage_current WHERE FileSystemId = 'test-group'");
		// The wider test-% pattern catches test-san and test-xiotech, which lack the test-console-
		// prefix and so escape the earlier deletes.
		jdbc.update("DELETE FROM devices WHERE DeviceHostName LIKE 'test-%'");
	}

	/**
	 * Inserts an active device with LastCollectTime 1 and reads its id back by name, so each name
	 * can be used only once per test.
	 */
	private int device(String name, String os) {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire, LastCollectTime) VALUES (?, '127.0.0.1', ?, 1, 0, 1)", name, os);
		return jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = ?", name);
	}

	/**
	 * Asserts nothing itself, because one test expects an include of /error.do; both URLs are kept
	 * on the request as forwardedUrl and includedUrl for the test to check.
	 */
	private MockHttpServletRequest get(String... params) throws Exception {
		ConsoleServlet servlet = new ConsoleServlet();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleServlet");
		request.setContextPath("/app");
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.getSession().setAttribute("sessionCurrentUser", SecurityMetaData.getUser(1));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		request.setAttribute("forwardedUrl", response.getForwardedUrl());
		request.setAttribute("includedUrl", response.getIncludedUrl());
		return request;
	}

	@Test
	public void showsTheHostConsoleWithItsDiskUsage() throws Exception {
		MockHttpServletRequest request = get("DeviceId", String.valueOf(hostId), "frameFlag", "true");
		assertNull(request.getAttribute("includedUrl"));
		assertEquals("/jsp/ConsoleHost.jsp", request.getAttribute("forwardedUrl"));
		DiskUsageTemplate usage = (DiskUsageTemplate) request.getAttribute("diskUsage");
		// Sums over both file systems: 900 + 100 used and 100 + 900 free.
		assertEquals(1000.0, usage.getUsedMb(), 0.001);
		assertEquals(1000.0, usage.getFreeMb(), 0.001);
		assertEquals(2, usage.getFileSystems());
		List topTen = (List) request.getAttribute("topTen");
		assertEquals("/testa", ((DiskUsageByFileSystemTemplate) topTen.get(0)).getFileSystemId());
		assertEquals("test-console-host", request.getAttribute("hostname"));
	}

	@Test
	public void withoutTheFrameFlagADeviceGoesToItsFrame() throws Exception {
		// Without frameFlag even a known device is forwarded to the frame servlet rather than to
		// its console page.
		assertEquals("/ConsoleHostFrameServlet", get("DeviceId", String.valueOf(hostId)).getAttribute("forwardedUrl"));
	}

	@Test
	public void showsTheConsoleOfAGroupWithItsDevices() throws Exception {
		MockHttpServletRequest request = get("GroupId", String.valueOf(groupId));
		assertNull(request.getAttribute("includedUrl"));
		assertEquals("/jsp/Console.jsp?hasBuClients=false", request.getAttribute("forwardedUrl"));
		List devices = (List) request.getAttribute("devices");
		assertEquals(1, devices.size());
		assertEquals(hostId, ((Device) devices.get(0)).getDeviceId());
	}

	@Test
	public void countsTheEventsOfAGroupByOs() throws Exception {
		jdbc.update("INSERT INTO trapsinfo (deviceId, severity, description, firstTimeStamp, lastTimeStamp) VALUES (?, 2, 'testc event', ?, ?)",
				hostId, System.currentTimeMillis(), System.currentTimeMillis());
		MockHttpServletRequest request = get("GroupId", String.valueOf(groupId));
		// The tag runs by hand against a mock page context built on the console's request, so its
		// table lands in the page context's response and divBuffer3 among its attributes.
		MockPageContext pageContext = new MockPageContext(WebAppContext.servletContext(), request, new MockHttpServletResponse());
		EventsByOsTag tag = new EventsByOsTag();
		tag.setPageContext(pageContext);
		tag.setEvents((List) request.getAttribute("events"));
		tag.doStartTag();
		String table = ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString();
		// The Linux row must show a count link of 1 for the single event inserted above.
		assertTrue(table, table.contains("> Linux </td>") && table.contains("return false;\" name=\"Linux\" href=\"javascript:void(0)\">1</a>"));
		assertTrue(pageContext.getAttribute("divBuffer3").toString().contains("testc event"));
	}

	@Test
	public void aDxiGetsItsCapacityAndDeduplicationTrend() throws Exception {
		int dxi = device("test-console-dxi", "Quantum DXi6500");
		// Time is one hour back; 5368709120 bytes is 5 × 1024³, so the used capacity trend is
		// expected to read 5.0 GB, while DedupPercent 42 is expected unchanged.
		long hourAgo = System.currentTimeMillis() - 3600000L;
		jdbc.update("INSERT INTO qntm_status_perf_dxi (DeviceId, Time, ElementType, UsedSpaceInBytes, DedupPercent) VALUES (?, ?, 'Storage', 5368709120, 42)", dxi, hourAgo);
		MockHttpServletRequest request = get("DeviceId", String.valueOf(dxi), "frameFlag", "true");
		assertEquals("/jsp/ConsoleQuantumDXi.jsp?DeviceId=" + dxi, request.getAttribute("forwardedUrl"));
		assertEquals(5.0, ((Number) ((PerformanceTemplate) request.getAttribute("usedCapacityInGB")).getValues().get(0)).doubleValue(), 0.001);
		assertEquals(42.0, ((Number) ((PerformanceTemplate) request.getAttribute("dedupPercent")).getValues().get(0)).doubleValue(), 0.001);
	}

	@Test
	public void genericSanAndXiotechOpenTheirOwnConsoles() throws Exception {
		int san = device("test-san", "Generic SAN");
		jdbc.update("UPDATE devices SET Parameters = '500' WHERE DeviceId = ?", san);
		// UsedMB 0 of TotalMB 1536; 1536 / 1024 gives the 1.5 Allocated GB label the chart is
		// expected to carry.
		jdbc.update("INSERT INTO ent_host_disk_usage_current (DeviceId, FileSystemId, spType, UsedMB, TotalMB, Time) VALUES (?, 'test-group', 'SANGroup', 0, 1536, 1)", san);
		MockHttpServletRequest request = get("DeviceId", String.valueOf(san), "frameFlag", "true");
		assertEquals("/jsp/ConsoleGenericSAN.jsp?DeviceId=" + san, request.getAttribute("forwardedUrl"));
		assertEquals("1.5 Allocated GB", ((GenericPieChartableObject) request.getAttribute("chartObj")).getSeries()[0]);
		int xiotech = device("test-xiotech", "Xiotech");
		assertEquals("/jsp/ConsoleXiotech.jsp?DeviceId=" + xiotech, get("DeviceId", String.valueOf(xiotech), "frameFlag", "true").getAttribute("forwardedUrl"));
	}

	@Test
	public void aDeviceThatNoLongerExistsShowsTheErrorPage() throws Exception {
		MockHttpServletRequest request = get("DeviceId", "-13", "frameFlag", "true");
		// A missing device comes back as an include of /error.do with the exception left on the
		// request, not as a forward.
		assertEquals("/error.do", request.getAttribute("includedUrl"));
		assertTrue(((Exception) request.getAttribute("exception")).getMessage().contains("no longer exists"));
	}

	/** Services the servlet the console forwarded to, with the forward's parameters before the console's own, as the container does. */
	private MockHttpServletRequest follow(MockHttpServletRequest console) throws Exception {
		String url = (String) console.getAttribute("forwardedUrl");
		// The servlet class is named by the text between the leading slash and the ?, so the
		// forwarded URL must have a query string; without one indexOf returns -1 and substring
		// throws.
		AbstractProfilerServlet servlet = (AbstractProfilerServlet) Class.forName("com.melnoto.servlets." + url.substring(1, url.indexOf('?'))).newInstance();
		servlet.init(new MockServletConfig(WebAppContext.servletContext()));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", url);
		// Sharing the session carries the logged-in user over to the followed servlet.
		request.setSession(console.getSession());
		// Each pair is split at its first =, so a value may itself contain =; nothing is
		// URL-decoded.
		for (String param : url.substring(url.indexOf('?') + 1).split("&")) {
			request.addParameter(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
		}
		// addParameter appends, so a name held by both requests keeps both values and getParameter
		// returns the forward's.
		for (Object name : console.getParameterMap().keySet()) {
			request.addParameter((String) name, console.getParameterValues((String) name));
		}
		servlet.service(request, new MockHttpServletResponse());
		return request;
	}

	/** The text of the framed report the followed console wrote, one space between cells. */
	private String report(int deviceId) throws Exception {
		// The followed servlet leaves the report's file name in the link attribute, relative to
		// PathUtils.getOutputPath().
		File file = new File(PathUtils.getOutputPath(), (String) follow(get("DeviceId", String.valueOf(deviceId), "frameFlag", "true")).getAttribute("link"));
		// The pattern also swallows whitespace on both sides of each run of tags, so padding
		// inside cells can't break the spaced matches below.
		String text = FileUtils.readFileToString(file).replaceAll("(\\s*<[^>]+>\\s*)+", " ");
		// The file is removed once read; the result of delete is not checked.
		file.delete();
		return text;
	}

	@Test
	public void quantumHpNodeAndNasConsolesShowTheirTemplatesRows() throws Exception {
		long hourAgo = System.currentTimeMillis() - 3600000L;
		int px720 = device("test-console-px720", "Quantum PX720");
		int i2000 = device("test-console-i2000", "Quantum Scalar i2000");
		// One multi-row insert gives each Quantum device a status row one hour old.
		jdbc.update("INSERT INTO quantum_status (DeviceId, Time, model, serialNumber, softwareRevision, status) VALUES (?, ?, 'PX720', 'test-sn1', '5.1', 1),"
				+ " (?, ?, 'i2000', 'test-sn2', '6.2', 2)", px720, hourAgo, i2000, hourAgo);
		assertTrue(report(px720).contains(" PX720 test-sn1 5.1 1 "));
		assertTrue(report(i2000).contains(" i2000 test-sn2 6.2 2 "));
		int cluster = device("test-console-cluster", "HP P4000 Series");
		int node = device("test-console-node", "HP P4000 Series Node");
		// The node's Parameters is set to the cluster's DeviceId; the node's report is then
		// expected to show the cluster's name.
		jdbc.update("UPDATE devices SET Parameters = ? WHERE DeviceId = ?", String.valueOf(cluster), node);
		jdbc.update("INSERT INTO hp_cluster_asset (DeviceId, Time, ClusterName, StorageNodeCount, VolumeCount) VALUES (?, ?, 'test-cluster', 3, 7)", cluster, hourAgo);
		assertTrue(report(node).contains(" test-cluster "));
		int nas = device("test-console-nas", "Generic NAS");
		// 2097152 bytes is 2 × 1024², which the results row is expected to show as 2.0000.
		jdbc.update("INSERT INTO ent_nas_shares_usage_current (DeviceId, Time, FileSystemId, sharePath, SizeBytes, FileTypeCount) VALUES (?, 1, 'test-share', '/test', 2097152, 42)", nas);
		// For the NAS the followed servlet leaves its rows on the request as results instead of
		// writing a report.
		EnterpriseReportResults shares = (EnterpriseReportResults) follow(get("DeviceId", String.valueOf(nas), "frameFlag", "true")).getAttribute("results");
		assertEquals("[[test-console-nas, test-share, /test, 2.0000, 42]]", shares.getRows().toString());
	}
}
