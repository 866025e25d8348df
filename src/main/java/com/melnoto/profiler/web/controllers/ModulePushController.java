package com.melnoto.profiler.web.controllers;

import com.melnoto.profiler.managers.ModulePushManager;
import com.melnoto.profiler.web.command.ModulePushCommand;
import com.melnoto.servlets.ServerConstants;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.mvc.SimpleFormController;

/*
 *			Module push controller class. 
 *
 *      Controller for the Module push to the agent group.
 *      On submit, resulting agents are pushed in the RM
 */
public class ModulePushController extends SimpleFormController implements
		ServerConstants {
	private static final Log LOG = LogFactory.getLog("profiler");

	private ModulePushManager modulePushManager;

	public ModulePushManager getModulePushManager() {
		return modulePushManager;
	}

	public void setModulePushManager(ModulePushManager modulePushManager) {
		this.modulePushManager = modulePushManager;
	}

	/**
	 * Builds the form: every module, no selected modules, the group filter list, every RM agent,
	 * filter "All", grouping "Groups" and an empty push name.
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {

		if (LOG.isInfoEnabled()) {
			LOG.info("Inside ModulePushController::formBackingObject");
		}

		List moduleList = null;
		List agentsPart = null; // list of all rm agents
		List groupList = null;
		List moduleIdsList = new ArrayList();
		ModulePushCommand mpcCmd = new ModulePushCommand();

		moduleList = modulePushManager.getAllModules();
		mpcCmd.setModuleList(moduleList);

		if (LOG.isInfoEnabled() && (mpcCmd.getModuleList() != null)
				&& (mpcCmd.getModuleList().size() >= 0)) {

			LOG.info("ModulePushController::formBackingObject moduleList size is "
					+ mpcCmd.getModuleList().size());
		}

		// The "all modules" list is the same list object that was just set as the module list.
		mpcCmd.setAgentSetupAllModules(mpcCmd.getModuleList());
		// no modules are selected initially; the jsp still gets an empty list
		mpcCmd.setAgentSetupSelModules(moduleIdsList);

		// "Groups" is used twice: as the key for loadFilterList and as the default device grouping
		// set below.
		String selGrpBy = "Groups";
		groupList = modulePushManager.loadFilterList(selGrpBy);

		if (LOG.isDebugEnabled()) {
			if (groupList != null && groupList.size() > 0) {
				LOG.debug("filterList size from manager.loadFilterList is "
						+ groupList.size()
						+ " and Values passed in are selGrpBy= " + selGrpBy);
			} else {
				LOG
						.debug("filterList size from manager.loadFilterList is null");
			}
		}

		mpcCmd.setSelGrpBy(selGrpBy);
		mpcCmd.setFilterList(groupList);
		/*
		 * get the list of all rm agents
		 */
		agentsPart = modulePushManager.getRmAgents();
		mpcCmd.setAgentSetupAllAgents(agentsPart);

		mpcCmd.setFilter("All");
		mpcCmd.setGrpDevicesBy(selGrpBy); // Groups is the default grouping

		// push name chosen by the user, empty by default
		mpcCmd.setPushName("");

		if (LOG.isInfoEnabled()) {
			LOG.info("ModulePushController::formBackingObject returning the mpcCmd command object to jsp"
					+ " filter is: " + mpcCmd.getFilter());
		}

		return mpcCmd;
	}

	/*
	 * The submit action on the ModulePush submit/ok button is requesting push
	 * out of the modules for the selected agents
	 */
	protected void doSubmitAction(Object command) throws Exception {

		if (LOG.isDebugEnabled()) {
			LOG.debug("Inside ModulePushController::doSubmitAction");
		}

		ModulePushCommand mpcCmd = (ModulePushCommand) command;
		// The selected agents must be non-null, because their size is logged below.
		List agentsArray = mpcCmd.getAgentSetupSelAgents();
		List modulesArray = mpcCmd.getAgentSetupSelModules();
		String pushName = mpcCmd.getPushName();

		// retrieving all devices based on the latest selected filter which in
		// turn is fetched from client on the jsp
		mpcCmd.setAllRmAgents(modulePushManager.getDevGrpPolicies(mpcCmd
				.getGrpDevicesBy(), mpcCmd.getFilter()));

		if (LOG.isInfoEnabled()) {
			LOG.info("Pushing out the agents for upgrade and the number of agents to push out: "
					+ agentsArray.size() + " filter: " + mpcCmd.getFilter());
		}

		// The full agent list was refreshed just above from the current grouping and filter. The
		// push sees both the selected ids and the full agent and module lists.
		modulePushManager.pushAgentList(agentsArray, modulesArray, mpcCmd
				.getAllRmAgents(), mpcCmd.getModuleList(), pushName);

	}

}
