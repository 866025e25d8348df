package com.melnoto.domain;

import com.melnoto.profiler.dao.ServerSetupDao;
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
		return manager().getSSPValue(name);
	}

	/**
	 * @return the value typed by the setting's data type (Integer or String), null when not set
	 */
	public Object getServerSetupParameterValue(String name) {
		return manager().getServerSetupParameterValue(name);
	}

	public static void updateServerSetupParameter(ServerSetupParameter ssp) {
		((ServerSetupDao) SpringApplicationContext.getBean("serverSetupDao")).saveValue(ssp.getSsName(), ssp.getSsValue());
	}

	private static ServerSetupManager manager() {
		return (ServerSetupManager) SpringApplicationContext.getBean("serverSetupManager");
	}
}
