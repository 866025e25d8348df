package com.melnoto.utils;

/**
 * The time the cached tree of devices and groups last changed. Sessions that refreshed their tree
 * before it are told to refresh it again.
 */
public class TreeRefreshTime {

	private static long refreshTime = System.currentTimeMillis();

	public static synchronized long getRefreshTime() {
		return refreshTime;
	}

	public static synchronized void setRefreshTime(long time) {
		refreshTime = time;
	}
}
