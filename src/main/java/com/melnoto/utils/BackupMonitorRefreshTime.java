package com.melnoto.utils;

/**
 * Utility for getting and setting the backup monitor refresh time.
 */
public class BackupMonitorRefreshTime {

	private static final String COLUMN = "backup_monitor_refresh_time";

	/**
	 * get the time the backup monitors were last asked to refresh.
	 */
	public static long getRefreshTime() {
		return MonitorRefreshTime.getRefreshTime(COLUMN);
	}

	/**
	 * set the time for refreshing the backup monitors.
	 */
	public static void setRefreshTime(long time) {
		MonitorRefreshTime.setRefreshTime(time, COLUMN);
	}
}
