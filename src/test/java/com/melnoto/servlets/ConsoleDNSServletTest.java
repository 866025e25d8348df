/*
 * Checks the DNS console for one server and the DNS monitor for all servers, both read from
 * dns_monitor checks. setUp clears any leftover rows and then records two checks for test-dns, one
 * and two minutes ago; the later check has a failed name-server lookup. The console reports that
 * latest check, a summary of the checks in one period and the failed checks as outages. The
 * monitor lists the DNS servers and can sort them by response time.
 */
package com.melnoto.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melnoto.domain.DNSMonitorTemplate;
import com.melnoto.domain.DNSSummaryTemplate;
import com.melnoto.support.WebAppContext;

/**
 * The DNS console of one server and the DNS monitor of all: latest check, availability per period
 * and outages, from the checks in dns_monitor.
 */
public class ConsoleDNSServletTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();
	/**
	 * The DeviceId of test-dns, which is read back after the insert because the database assigns
	 * it.
	 */
	private int dns;

	@Before
	public void setUp() {
		// Also removes test-dns-slow, which only the sorting test creates, so a run that was cut
		// short cannot leave it behind.
		tearDown();
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-dns', '127.0.0.1', 'DNS', 1, 0)");
		dns = jdbc.queryForInt("SELECT DeviceId FROM devices WHERE DeviceHostName = 'test-dns'");
		long now = System.currentTimeMillis();
		// The two checks are one minute apart and both lie within the last hour. Only the second
		// has nsSuccessful 0.
		jdbc.update("INSERT INTO dns_monitor (DeviceId, Time, nsSuccessful, pingSuccessful, portScanSuccessful, responseTime) VALUES (?, ?, 1, 1, 1, 20)", dns, now - 120000);
		jdbc.update("INSERT INTO dns_monitor (DeviceId, Time, nsSuccessful, pingSuccessful, portScanSuccessful, responseTime) VALUES (?, ?, 0, 1, 1, 40)", dns, now - 60000);
	}

	@After
	public void tearDown() {
		jdbc.update("DELETE FROM dns_monitor WHERE DeviceId IN (SELECT DeviceId FROM devices WHERE DeviceHostName IN ('test-dns', 'test-dns-slow'))");
		jdbc.update("DELETE FROM devices WHERE DeviceHostName IN ('test-dns', 'test-dns-slow')");
	}

	@Test
	public void showsTheLatestCheckTheAvailabilityAndTheOutagesOfAServer() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/ConsoleDNSServlet");
		assertEquals("/jsp/ConsoleDNS.jsp?timePeriodIndex=43",
				ConsoleHostFrameServletTest.get(new ConsoleDNSServlet(), request, "DeviceId", String.valueOf(dns)).getForwardedUrl());
		// The latest check is the later one, so its failed lookup is what the console shows.
		assertFalse(((DNSMonitorTemplate) request.getAttribute("monitorTemp")).isNsSuccessful());
		DNSSummaryTemplate lastHour = (DNSSummaryTemplate) request.getAttribute("summaryTemp");
		assertEquals(2, lastHour.getChecks());
		assertEquals(1, lastHour.getFailures());
		// Two checks with one failure give an uptime of 1 / 2 = 50%.
		assertEquals(50.0, lastHour.getUpTimePercent(), 0.001);
		assertEquals(6, ((List) request.getAttribute("overallSummaries")).size());
		List outages = (List) request.getAttribute("outages");
		assertEquals(1, outages.size());
		// The single outage is the failed check, which had a response time of 40.
		assertEquals(40, ((DNSMonitorTemplate) outages.get(0)).getResponseTime());
	}

	@Test
	public void theMonitorListsTheDnsServersOfTheUser() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DNSMonitorServlet");
		// No parameters are sent, so the URL shows the defaults: sort by host name ascending, with
		// filter All.
		assertEquals("/jsp/DNSMonitor.jsp?sortField=hostName&sortDirection=ASC&filter=All",
				ConsoleHostFrameServletTest.get(new DNSMonitorServlet(), request).getForwardedUrl());
		boolean found = false;
		for (Object t : (List) request.getAttribute("templates")) {
			// The monitor can list other DNS servers too, so the test only checks that test-dns is
			// among them.
			found |= ((DNSMonitorTemplate) t).getDeviceId() == dns;
		}
		assertTrue(found);
		assertTrue(((DNSSummaryTemplate) ((List) request.getAttribute("overallSummaries")).get(0)).getChecks() >= 2);
	}

	@Test
	public void theMonitorSortsTheSlowestResponseFirstWhenDescending() throws Exception {
		jdbc.update("INSERT INTO devices (DeviceHostName, DeviceIPAddress, HostOS, Active, Retire) VALUES ('test-dns-slow', '127.0.0.1', 'DNS', 1, 0)");
		// Inserts one successful check with a response time of 900 for the slow host, through
		// INSERT ... SELECT, so its new DeviceId need not be read first.
		jdbc.update("INSERT INTO dns_monitor (DeviceId, Time, nsSuccessful, pingSuccessful, portScanSuccessful, responseTime)"
				+ " SELECT DeviceId, ?, 1, 1, 1, 900 FROM devices WHERE DeviceHostName = 'test-dns-slow'", System.currentTimeMillis() - 60000);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/DNSMonitorServlet");
		ConsoleHostFrameServletTest.get(new DNSMonitorServlet(), request, "sortField", "responseTime", "sortDirection", "DESC");
		List hosts = new ArrayList();
		for (Object t : (List) request.getAttribute("templates")) {
			hosts.add(((DNSMonitorTemplate) t).getHostName());
		}
		int slow = hosts.indexOf("test-dns-slow");
		// Sorted by response time, descending, the slow host (900) must come before test-dns,
		// whose latest check took 40. indexOf gives −1 for a missing host, so slow >= 0 also
		// checks that it is listed.
		assertTrue(hosts.toString(), slow >= 0 && slow < hosts.indexOf("test-dns"));
	}
}
