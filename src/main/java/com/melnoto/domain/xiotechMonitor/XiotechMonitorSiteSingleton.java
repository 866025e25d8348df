package com.melnoto.domain.xiotechMonitor;

/**
 * Holds the one configured site, read from the database on first use and replaced when it is saved.
 */
public class XiotechMonitorSiteSingleton {

	private static XiotechMonitorSite site;

	/**
	 * @return the configured site, or null when none is saved
	 */
	public static synchronized XiotechMonitorSite getSite() {
		if (site == null) {
			site = XiotechMonitorMetaData.getSite();
		}
		return site;
	}

	static synchronized void setSite(XiotechMonitorSite newSite) {
		site = newSite;
	}
}
