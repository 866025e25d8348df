/*
 * Seeds one network switch with two MIB-II system rows and summary performance rows under a fixed
 * device id. It checks that /ConsoleNetworkSwitch.do, through the shared console() helper, shows
 * the newest system row, the default event limit and two rendered traffic charts. It also calls
 * NetworkSwitchManager directly for the last 24 hours, which must return only the Hourly values,
 * in time order. Rows are removed by device id before setup and after each test.
 */
package com.melnoto.profiler.web.controllers;

import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.assertChart;
import static com.melnoto.profiler.web.controllers.ConsoleEquallogicPsSeriesControllerTest.console;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.ModelAndView;

import com.melnoto.domain.NetworkSwitchNetworkInfoTemplate;
import com.melnoto.domain.reportScheduling.TimePeriodConstants;
import com.melnoto.domain.reportScheduling.TimePeriodMetaData;
import com.melnoto.profiler.domain.Mib2System;
import com.melnoto.profiler.managers.NetworkSwitchManager;
import com.melnoto.spring.SpringApplicationContext;
import com.melnoto.support.WebAppContext;

/**
 * The network switch console shows the switch's MIB-II system group and its traffic.
 */
public class ConsoleNetworkSwitchControllerTest {

	private static final int DEVICE = 991241;
	private static final String[] TABLES = {"mib2_system", "switch_sum_perf", "devices"};

	private final JdbcTemplate jdbc = WebAppContext.jdbc();

	@Before
	public void networkSwitch() {
		clean();
		long now = System.currentTimeMillis();
		jdbc.update("INSERT INTO devices (deviceId, DeviceHostName, DeviceIPAddress, HostOS) VALUES (?, 'test-switch', '127.12.1.41', 'Network Switch')", DEVICE);
		// The 'old' row is one day older, so the console must show 'test-sw', uptime 4200 and
		// location 'rack 12'.
		jdbc.update("INSERT INTO mib2_system (DeviceId, Time, SysName, SysDescr, SysUpTime, SysLocation) VALUES (?, ?, 'old', 'old', 1, 'old'), (?, ?, 'test-sw', 'switch OS 12', 4200, 'rack 12')",
				DEVICE, now - 86400000L, DEVICE, now);
		// The two Hourly rows, two hours and one hour back, form the 24-hour series [10, 20] and
		// [1000, 2000]; the 'Raw' row one minute back carries 99 and must be left out.
		jdbc.update("INSERT INTO switch_sum_perf (DeviceId, Time, SummaryUnit, NetworkMbPerSec, NetworkPacketsPerSec) VALUES (?, ?, 'Hourly', 10, 1000), (?, ?, 'Hourly', 20, 2000), (?, ?, 'Raw', 99, 99)",
				DEVICE, now - 7200000L, DEVICE, now - 3600000L, DEVICE, now - 60000L);
	}

	@After
	public void clean() {
		for (String table : TABLES)
			jdbc.update("DELETE FROM " + table + " WHERE DeviceId = ?", DEVICE);
	}

	@Test
	public void showsTheSwitchConsole() throws Exception {
		ModelAndView mav = console("/ConsoleNetworkSwitch.do", "DeviceId", String.valueOf(DEVICE));
		assertEquals("ConsoleNetworkSwitch", mav.getViewName());
		Map model = mav.getModel();
		Mib2System system = (Mib2System) model.get("consoleStatusInfo");
		assertEquals("test-sw", system.getSysName());
		assertEquals(4200L, system.getSysUpTime());
		assertEquals("rack 12", system.getSysLocation());
		assertEquals("50", model.get("eventLimit"));
		assertChart(model.get("networkMbPerSecImagePath"));
		assertChart(model.get("networkPacketsPerSecImagePath"));
	}

	@Test
	public void chartsTheHourlySummariesInTimeOrder() {
		NetworkSwitchManager manager = (NetworkSwitchManager) SpringApplicationContext.getBean("networkSwitchManager");
		NetworkSwitchNetworkInfoTemplate info = manager.getNetworkInfo(new Integer(DEVICE), TimePeriodMetaData.getTimePeriod(TimePeriodConstants.TP_LAST_24_HOURS));
		assertEquals("[10.0, 20.0]", info.getNetworkMbPerSecValues().toString());
		assertEquals("[1000.0, 2000.0]", info.getNetworkPacketsPerSecValues().toString());
		// One time value per Hourly row, matching the two values in each series.
		assertEquals(2, info.getTimeValues().size());
	}
}
