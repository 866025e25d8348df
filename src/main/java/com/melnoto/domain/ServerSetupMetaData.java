package com.melnoto.domain;

import com.melnoto.profiler.managers.ServerSetupManager;
import com.melnoto.spring.SpringApplicationContext;

/**
 * Static access to the server settings for code outside the Spring beans.
 */
public class ServerSetupMetaData {

	/**
	 * @return the value of the server setup parameter, "" when it is not set
	 */
	public static String getSSPValue(String name) {
		return ((ServerSetupManager) SpringApplicationContext.getBean("serverSetupManager")).getSSPValue(name);
	}
}
