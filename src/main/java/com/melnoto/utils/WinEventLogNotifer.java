/*
 * Reports a failed login on Windows by running the event-log notifier executable from the bin
 * directory with the product name, event id 1 and the user name; on other systems nothing runs,
 * and the report always returns true.
 */
package com.melnoto.utils;

import com.melnoto.servlets.ServerConstants;
import com.melnoto.utils.os.OSUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WinEventLogNotifer {

	private static final Log LOG = LogFactory.getLog("profiler");

	private static final int EVENTTYPE_INVALID_LOGIN = 1;
	/**
	 * Fixed when the class loads, so it captures whatever realPath holds at that moment.
	 */
	private static final String EVENT_LOG_NOTIFIER = PathUtils.getBinPath()
			+ "ttEventLogNotifier.exe";

	public static boolean reportInvalidLoginAttempt(String User) {
		return reportWindowsEvent(EVENTTYPE_INVALID_LOGIN, User);
	}

	private static boolean reportWindowsEvent(int eventID, String message) {
		try {
			if (OSUtils.isOSType("win")) {
				String[] params = {ServerConstants.PRODUCT_NAME,
						Integer.toString(eventID), message};
				ExternalCommand mount = new ExternalCommand(
						EVENT_LOG_NOTIFIER, params, null);
				mount.startExec();
			}
		} catch (Exception e) {
			LOG.error("Unable to report Windows Event!", e);
		}

		return true;
	}

}
