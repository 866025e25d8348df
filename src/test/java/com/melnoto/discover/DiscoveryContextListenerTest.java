/*
 * Seeds host_discovery_config with include and exclude entries, turns on hostDiscoveryConfig, and
 * starts the listener. The test waits for the HostDiscovery_ thread to sleep, then stops it. It
 * checks that host_discovery holds only the included loopback addresses that are not excluded.
 * tearDown turns discovery off and deletes the 127.0.0.x rows.
 */
package com.melnoto.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.melnoto.support.WebAppContext;

/**
 * Host discovery as the application starts it: with hostDiscoveryConfig 1 the listener starts a
 * thread that pings the configured addresses and ranges with the system's ping, skipping the
 * excluded ones, and stores the live addresses in host_discovery.
 */
public class DiscoveryContextListenerTest {

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void setUp() {
		// Clears leftovers from an earlier failed run before seeding.
		tearDown();
		// "a -> b" is an inclusive range, and include 0 marks exclusions. Including 61 to 64 and
		// 80, then excluding 62 and 64 to 70, leaves 61, 63 and 80.
		jdbc.update("INSERT INTO host_discovery_config (ipAddress, include) VALUES ('127.0.0.61 -> 127.0.0.64', 1), ('127.0.0.80', 1),"
				+ " ('127.0.0.62', 0), ('127.0.0.64 -> 127.0.0.70', 0)");
		jdbc.update("UPDATE server_setup SET ssValue = '1' WHERE ssName = 'hostDiscoveryConfig'");
	}

	@After
	public void tearDown() {
		jdbc.update("UPDATE server_setup SET ssValue = '0' WHERE ssName = 'hostDiscoveryConfig'");
		jdbc.update("DELETE FROM host_discovery_config WHERE ipAddress LIKE '127.0.0.%'");
		jdbc.update("DELETE FROM host_discovery WHERE ipAddress LIKE '127.0.0.%'");
	}

	@Test
	public void pingsTheIncludedAddressesThatAreNotExcluded() throws Exception {
		new DiscoveryContextListener().contextInitialized(new ServletContextEvent(WebAppContext.servletContext()));
		Thread discovery = null;
		// Polls up to 300 times at 100 ms, about 30 seconds, until the discovery thread is in
		// TIMED_WAITING. That state is taken as the pass having finished and gone to sleep.
		for (int i = 0; i < 300 && (discovery == null || discovery.getState() != Thread.State.TIMED_WAITING); i++) {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().startsWith("HostDiscovery_"))
					discovery = t;
			Thread.sleep(100);
		}
		assertNotNull(discovery);
		// Interrupting stops the sleeping thread, and join waits up to 5 seconds for it to end.
		discovery.interrupt();
		discovery.join(5000);
		// Ordered as strings; all three sort the same as their numbers would.
		assertEquals(Arrays.asList("127.0.0.61", "127.0.0.63", "127.0.0.80"), jdbc.queryForList(
				"SELECT ipAddress FROM host_discovery WHERE ipAddress LIKE '127.0.0.%' ORDER BY ipAddress", String.class));
	}
}
