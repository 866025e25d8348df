/*
 * Maps a user's numeric start-screen preference to a URL and to a display label. getStartupScreen
 * reads the code from the User alone, whereas the map and label methods offer only the screens
 * listed by ServerInfo.getStartUpScreens, keyed by the same codes.
 */
package com.melnoto.utils;

import com.melnoto.security.User;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebUserUtils {

	private static final Log LOG = LogFactory.getLog("profiler");

	/**
	 * get the startup screen that this user wants to go to when authenticating.
	 * 
	 * @param user
	 * @return String
	 */
	public static String getStartupScreen(User user) {

		String startUpScreen = "/MainConsole.do?actionName=showConsole";

		// Code 10 is tested apart from the chain below, which never matches 10, so it keeps the
		// Getting Started URL; any code outside 1 to 5, 7, 8 and 10, such as 0 or 6, keeps the
		// main console URL.
		if (user.getStartUpScreen() == 10) {
			startUpScreen = "/GettingStarted.do?actionName=main";
		}

		if (user.getStartUpScreen() == 1) {
			startUpScreen = "/EventMonitor.do?actionName=main";
		} else if (user.getStartUpScreen() == 2) {
			startUpScreen = "/ServerMonitor.do?actionName=main";
		} else if (user.getStartUpScreen() == 3) {
			startUpScreen = "/BackupMonitorServlet?state=frame";
		} else if (user.getStartUpScreen() == 4) {
			startUpScreen = "/EnterpriseBackupSummaryServlet?view=Server%20Groups";
		} else if (user.getStartUpScreen() == 8) {
			startUpScreen = "/jsp/QuantumMonitorFrame.jsp";
		} else if (user.getStartUpScreen() == 5) {
			startUpScreen = "/EnterpriseBackupSummaryServlet?view=Client%20Groups";
		} else if (user.getStartUpScreen() == 7
				&& user.getVirtualizationCenter() == 1) {
			startUpScreen = "/VCConsoleServlet?state=vmware";
		}

		return startUpScreen;
	}

	public static Map getStartupScreenMap() {
		List<String> startupScreens = Arrays.asList(ServerInfo
				.getStartUpScreens());
		if (LOG.isInfoEnabled()) {
			LOG.info("startup screens: " + startupScreens);
		}

		// Insertion order is fixed here as 10, 0, 1, 2, 3, 4, 5, 7, 8, whatever order the list
		// has, and a screen is included only on an exact, case-sensitive label match.
		Map map = new LinkedHashMap();
		if (startupScreens
				.contains("Getting Started"))
			map.put(new Integer(10),
					"Getting Started");

		if (startupScreens.contains("Main Console"))
			map.put(new Integer(0),
					"Main Console");

		if (startupScreens
				.contains("Event Monitor"))
			map.put(new Integer(1),
					"Event Monitor");

		if (startupScreens
				.contains("Server Monitor"))
			map.put(new Integer(2),
					"Server Monitor");

		if (startupScreens
				.contains("Backup Monitor"))
			map.put(new Integer(3),
					"Backup Monitor");

		if (startupScreens
				.contains("Backup Server Summary"))
			map.put(new Integer(4),
					"Backup Server Summary");

		if (startupScreens
				.contains("Backup Client Summary"))
			map.put(new Integer(5),
					"Backup Client Summary");

		if (startupScreens
				.contains("Virtualization Dashboard"))
			map.put(new Integer(7),
					"Virtualization Dashboard");

		if (startupScreens
				.contains("Quantum Monitor"))
			map.put(new Integer(8),
					"Quantum Monitor");

		return map;
	}

	public static String getStartupScreenString(int selectedStartupScreen) {

		if (LOG.isInfoEnabled()) {
			LOG.info("selectedStartupScreen id: " + selectedStartupScreen);
		}

		String screen = "Main Console";

		// The map is rebuilt on each call; a code absent from it, such as 7 when the
		// virtualization dashboard is not listed, falls back to "Main Console".
		Map startupScreens = getStartupScreenMap();
		if (startupScreens.get(new Integer(selectedStartupScreen)) != null) {
			screen = (String) startupScreens.get(new Integer(
					selectedStartupScreen));
		}

		if (LOG.isInfoEnabled()) {
			LOG.info("selectedStartupScreen: " + screen);
		}
		return screen;
	}
}
