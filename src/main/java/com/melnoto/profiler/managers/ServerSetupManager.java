package com.melnoto.profiler.managers;

import com.melnoto.profiler.dao.ServerSetupDao;
import com.melnoto.profiler.domain.ServerSetup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

	/**
	 * @return the value typed by the setting's data type (Integer or String), null when not set
	 */
	public Object getServerSetupParameterValue(String name) {
		ServerSetup ss = serverSetupDao.findById(name);
		return ss == null ? null : ss.getTypedValue();
	}

	/**
	 * @return the settings of the server setup page by section, sections in page order
	 */
	public Map<String, List<ServerSetup>> findAdministrationPageParameters() {
		Map<String, List<ServerSetup>> sections = new LinkedHashMap<String, List<ServerSetup>>();
		for (ServerSetup ss : serverSetupDao.findAdministrationPageParameters()) {
			if (!sections.containsKey(ss.getSection())) {
				sections.put(ss.getSection(), new ArrayList<ServerSetup>());
			}
			sections.get(ss.getSection()).add(ss);
		}
		return sections;
	}

	public void updateSSPValue(ServerSetup ss) {
		serverSetupDao.saveValue(ss.getName(), ss.getValue());
	}
}
