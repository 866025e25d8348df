package com.melnoto.profiler.managers;

import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;

/**
 * Gives the controllers the server settings.
 */
public class ServerSetupManager {

	private ServerSetupDao serverSetupDao;

	public void setServerSetupDao(ServerSetupDao serverSetupDao) {
		this.serverSetupDao = serverSetupDao;
	}

	/**
	 * @return the value of the server setup parameter, "" when it is not set
	 */
	public String getSSPValue(String name) {
		ServerSetup ss = serverSetupDao.findById(name);
		return (ss == null || ss.getValue() == null) ? "" : ss.getValue();
	}
}
