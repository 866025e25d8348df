package com.melnoto.utils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Sets the level of the "profiler" log from the server setting stWebServerLogLevel:
 * 0 off, 1 fatal, 2 error, 3 warn, 4 info, 5 debug.
 */
public class ServerLogUtils {

	private static final Level[] LEVELS = { Level.OFF, Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG };

	public static void setLoggingLevel(String level) {
		Logger.getLogger("profiler").setLevel(LEVELS[Integer.parseInt(level.trim())]);
	}
}
